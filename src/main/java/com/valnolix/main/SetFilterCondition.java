/*
 * Lets the user build a set of filter conditions for a lottery matrix, save and reload them by
 * name, and pass them on to the result screen. onCreate reads a MatrixInfo from the "Info" bundle,
 * finds the condition controls and hides the ones that do not apply in simple-number mode. It then
 * calls bindConditionTypes to tag each control with its StatisticType and bindListeners to wire
 * the buttons. Controls add underscore-separated strings, led by a StatisticType name, to one list
 * through collectConditions. Saving joins that list with & into Condition.filterInfo,
 * loadCondition splits it back and routes each piece to its control, and the generate button
 * validates the list before starting MatrixResult2.
 */
package com.valnolix.main;

import app.lottery.BaseActivity;
import app.lottery.LotteryUtils;
import app.lottery.Combiner;
import app.lottery.PreferencesHelper;
import app.lottery.ViewUtils;

import app.lottery.types.BallColor;
import app.lottery.types.BetStyle;
import app.lottery.types.LotteryType;
import app.lottery.types.SelectionType;
import app.lottery.types.StatisticType;

import model.BallState;
import model.Condition;
import model.MatrixInfo;
import model.PickConfig;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.valnolix.controls.BottomActioinButtons;
import com.valnolix.controls.ConditionBox;
import com.valnolix.controls.Filter_Combination;
import com.valnolix.controls.Filter_NumLocation;
import com.valnolix.controls.Filter_OddEvenLocation;
import com.valnolix.controls.Filter_OddEvenRatio;
import com.valnolix.controls.Filter_Subarea;
import com.valnolix.controls.Filter_TailLocation;
import com.valnolix.controls.Filter_ZOT;
import com.valnolix.controls.MyButton;
import com.valnolix.controls.SingleValueBox;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * 设置过滤条件
 */
public class SetFilterCondition extends BaseActivity {
    PreferencesHelper dbHelper;
    /**
     * Handles every stored-condition operation on this screen: the name check and insert when
     * saving, the query when opening the manager dialog, and the delete from that dialog.
     */
    Combiner matrixFilter; // 条件的保存、查询和删除

    /**
     * Set by the save button just before the name dialog opens, and read later by that dialog's
     * confirm handler, so it holds the conditions as they were when save was pressed.
     */
    String lastResultsText = ""; // 以&拼接的条件字符串

    // 控件
    Spinner winNumCountSpinner; // 选号个数
    Spinner firstOddEvenSpinner, lastOddEvenSpinner; // 首位、末位奇偶选择
    CheckBox firstOddEvenCheckBox, lastOddEvenCheckBox; // 首位、末位奇偶是否启用
    TextView firstOddEvenHelp, lastOddEvenHelp; // 首位、末位奇偶的帮助文字
    EditText lastWinNumsInput; // 上期号码
    EditText saveNameInput; // 保存的条件名称

    MyButton resetButton, saveButton, managerButton, emptyLastNumsButton; // 重置、保存、管理、清空上期号码
    LinearLayout winCountBox, lastNumsBox;

    // 过滤条件控件
    ConditionBox cmBox, lmBox, sumBox, sumTailBox, avgBox, acBox, spanBox, dsBox, dxBox, ds2Box, dx2Box, joinCountBox, joinGroupBox, zhBox, zh2Box, sameTailGroupBox,
	    tailSumBox, maxNumBox, maxSpanBox, minSpanBox, tailCountBox, lastSameTailBox, lastSameTailCountBox;

    Filter_ZOT zotFilter;
    Filter_NumLocation numLocationFilter; // 号码位置
    Filter_Subarea subareaFilter; // 分区过滤条件
    SingleValueBox tailGroupInput; // 尾数组数
    Filter_OddEvenRatio oddEvenRatioFilter; // 奇偶比
    Filter_OddEvenLocation oddEvenLocationFilter; // 位置奇偶

    Filter_Combination combinationFilter; // 组合
    Filter_TailLocation tailLocationFilter; // 尾数位置

    BottomActioinButtons bottomActionButtons; // 底部操作按钮

    // 基本数据
    LotteryType lotteryType; // 当前彩种
    SelectionType matrixType;
    /**
     * Taken from config.optionCount in onCreate; it sizes the picked-number arrays, bounds the
     * ranges in updateRanges and is one of the two keys saved conditions are stored and queried
     * by.
     */
    int maxNumber; // 最大号码
    int primaryCount;
    int primaryLimit;
    int secondaryLimit;
    /**
     * Read from config.secondaryCount; it is the upper bound of the pick-count spinner and, with
     * maxNumber, the key saved conditions are filed and looked up under.
     */
    int typeNum; // 选号个数
    int[] mainCoreNums;
    int[] minorCoreNums;
    int maxMinorCount;
    String matrixTitle = ""; // 矩阵标题

    Bundle infoBundle; // 从上一界面传入的Bundle
    MatrixInfo matrixInfo; // 矩阵信息 - 从Bundle中获取
    PickConfig matrixConfig; // 矩阵配置
    ProgressDialog progressDialog; // 进度条
    Intent resultIntent; // 打开结果界面的意图对象

    /**
     * Filled from matrixFilter.queryConfigs each time the manager dialog opens; the adapter, the
     * load and delete handlers and conditionTexts all index into this same list.
     */
    ArrayList savedConditions; // 要显示在对话框中的条件列表
    ConditionListAdapter conditionAdapter; // 条件列表
    /**
     * Index into savedConditions of the entry chosen in the manager dialog; -1 means nothing
     * chosen, and each new ConditionListAdapter sets it to 0.
     */
    int selectedIndex = -1; // 已经选择的条件编号
    /**
     * True when matrixInfo.isDirectType() holds; in that mode several controls are hidden and
     * skipped by updateRanges, resetConditions and collectConditions.
     */
    boolean simpleMode; // 简单号码模式
    /**
     * Backs the last-draw number picker: slotLists holds the chosen numbers as strings and
     * pickedIndexes flags number k at index k-1.
     */
    BallState selectionState; // 上期号码的选择状态
    /**
     * Built in the manager dialog from describeCondition, one entry per savedConditions item at
     * the same index, and shown as each group's single child row.
     */
    String[] conditionTexts; // 要显示在对话框列表中的所有条件

    /**
     * 按选号个数和最大号码更新各条件的取值范围
     */
    private void updateRanges(int selectCount, int maxNumber) {

	// Smallest possible sum is 1+2+...+selectCount; for 5 picks that is 15.
	int minSum = 0;
	for (int i = 1; i <= selectCount; i++) {
	    minSum += i;
	}
	int maxSum = 0;
	// Largest sum adds the top selectCount numbers; for 5 of 35, n is 31 and 31+32+33+34+35 gives
	// 165.
	int n = maxNumber - selectCount + 1;
	for (int i = n; i <= maxNumber; i++) {
	    maxSum += i;
	}

	// In simple mode numbers may repeat, so the sum runs from 0 up to selectCount times maxNumber
	// instead of the distinct-number bounds.
	if (simpleMode) {
	    minSum = 0;
	}
	if (simpleMode) {
	    maxSum = selectCount * maxNumber;
	}
	// Average bounds follow from the sum bounds divided by the pick count; for 5 of 35 that is
	// 15/5 = 3 and 165/5 = 33.
	int avgmin = simpleMode ? 0 : (int) Math.ceil(minSum / selectCount);
	int avgmax = simpleMode ? maxNumber : (int) Math.ceil(maxSum / selectCount);

	// Distinct numbers span at least selectCount-1 (e.g. 1..5 spans 4) and at most maxNumber-1 (1
	// to 35 spans 34); simple mode widens this to 0..maxNumber.
	int spanMin = simpleMode ? 0 : (selectCount - 1);
	int spanMax = simpleMode ? maxNumber : (maxNumber - 1);

	// 和尾
	int tailSumMin = LotteryUtils.minTailSum(maxNumber, selectCount);
	// Tail-sum bounds come from LotteryUtils rather than being derived here.
	int tailSumMax = LotteryUtils.maxTailSum(maxNumber, selectCount);

	// AC值
	int ac = (int) LotteryUtils.lookupBinomial(selectCount, 2) - (selectCount - 1);

	// 最大、最小跨度的上限
	int others = maxNumber - (selectCount - 1);

	// 七星彩的和值、平均值、跨度上限
	if (lotteryType == LotteryType.M_QXC) {
	    // For the M_QXC type the sum, average and span ceilings computed above are replaced by the
	    // fixed values 68 and 14.
	    maxSum = 68;
	    avgmax = (int) Math.ceil(68 / selectCount);
	    spanMax = 14;
	}

	setConditionRange(avgBox, avgmin, avgmax); // 平均值
	setConditionRange(spanBox, spanMin, spanMax); // 跨度

	setConditionRange(dxBox, 0, selectCount);
	setConditionRange(dsBox, 0, selectCount);
	setConditionRange(zhBox, 0, selectCount);
	setConditionRange(dx2Box, 0, selectCount);
	setConditionRange(ds2Box, 0, selectCount);
	setConditionRange(zh2Box, 0, selectCount);

	setConditionRange(maxNumBox, selectCount, maxNumber); // 最大值
	setConditionRange(maxSpanBox, 1, others); // 最大跨度
	setConditionRange(minSpanBox, 1, others); // 最小跨度

	// 和值
	setConditionRange(sumBox, minSum, maxSum);
	setConditionRange(sumTailBox, 0, 9);
	// At most selectCount/2 groups of shared tails fit, since each group needs two numbers; 5
	// picks allow 2.
	setConditionRange(sameTailGroupBox, 0, selectCount / 2);
	setConditionRange(tailSumBox, tailSumMin, tailSumMax);

	setConditionRange(tailCountBox, 1, selectCount);

	// 只在非简单模式下显示的条件
	if (!simpleMode) {
	    // These boxes are hidden in simple mode, so their ranges are set only when they are shown.
	    setConditionRange(cmBox, 0, selectCount);
	    setConditionRange(lmBox, 0, selectCount);

	    setConditionRange(lastSameTailBox, 0, 9);
	    setConditionRange(lastSameTailCountBox, 0, selectCount);

	    setConditionRange(joinCountBox, 0, selectCount - 1);
	    setConditionRange(joinGroupBox, 0, selectCount / 2);

	    setConditionRange(acBox, 0, ac); // AC值
	}
    }

    private void releaseProgress() {

    }

    /**
     * 还原过滤条件
     */
    private void resetConditions() {

	// Resets only the boxes that are visible outside simple mode, matching the set
	// collectConditions reads.
	if (!simpleMode) {
	    cmBox.reset();
	    lmBox.reset();
	    acBox.reset();
	    lastSameTailBox.reset();
	    lastSameTailCountBox.reset();
	    joinCountBox.reset();
	    joinGroupBox.reset();
	}
	sumBox.reset();
	sumTailBox.reset();
	avgBox.reset();
	dsBox.reset();
	dxBox.reset();
	ds2Box.reset();
	dx2Box.reset();
	spanBox.reset();
	zhBox.reset();
	zh2Box.reset();
	sameTailGroupBox.reset();
	tailSumBox.reset();
	maxNumBox.reset();
	maxSpanBox.reset();
	minSpanBox.reset();
	tailCountBox.reset();

	firstOddEvenCheckBox.setChecked(false);
	lastOddEvenCheckBox.setChecked(false);
	zotFilter.clearInputs();
	oddEvenLocationFilter.resetSelection();
	oddEvenRatioFilter.resetSelection();
	tailLocationFilter.clearInputs();
	numLocationFilter.clearAll();
	subareaFilter.resetSelection();
	combinationFilter.clearAll();

	// Refills both odd/even spinners at index 0, then setupSpinnerItems refills them once more
	// with the same two items and index.
	setupOddEvenSpinner(firstOddEvenSpinner, 0);
	setupOddEvenSpinner(lastOddEvenSpinner, 0);
	setupSpinnerItems();
	// Clears the last-draw text as well, so a reset also drops any condition that depends on it.
	clearLastNums();
    }

    /**
     * 清空上期号码
     */
    private void clearLastNums() {

	// Emptying the text stops collectConditions from adding the LAST entry.
	lastWinNumsInput.setText("");

	// A fresh array of maxNumber zeros clears every marked ball in the picker, and clearing
	// slotLists removes the chosen numbers it shows.
	selectionState.pickedIndexes = new int[maxNumber];
	selectionState.slotLists.clear();
    }

    /**
     * 将条件项添加到目标列表中
     */
    private void collectConditions(ArrayList conditionList) {

	// The last-draw numbers go in first as "LAST_0_" plus the comma list, e.g. "LAST_0_3,7,12";
	// loadCondition reads them back from the third underscore field.
	String lastNumsText = lastWinNumsInput.getText().toString();
	if (lastNumsText.length() > 0) {
	    conditionList.add("LAST_0_" + lastNumsText);
	}

	sumBox.collect(conditionList); // 和值
	sumTailBox.collect(conditionList); // 和值尾数

	avgBox.collect(conditionList); // 平均值
	dsBox.collect(conditionList);
	dxBox.collect(conditionList);
	ds2Box.collect(conditionList);
	dx2Box.collect(conditionList);
	spanBox.collect(conditionList); // 跨度	
	zhBox.collect(conditionList);
	zh2Box.collect(conditionList);
	sameTailGroupBox.collect(conditionList); // 重尾组数
	tailSumBox.collect(conditionList); //和尾
	
	maxNumBox.collect(conditionList); // 最大值
	maxSpanBox.collect(conditionList); // 最大跨度
	minSpanBox.collect(conditionList); // 最小跨度
	tailCountBox.collect(conditionList); // 尾数个数

	// 首位奇偶
	if (firstOddEvenCheckBox.isChecked()) {

	    String evenOdd = (ViewUtils.getSelectedText(firstOddEvenSpinner, "").equals("奇")) ? "1" : "0";
	    // The value is written as a range with equal ends, e.g. "0-0", in the same "TYPE_0_range"
	    // shape the range boxes use.
	    String condition = String.format("%s_%s_%s", StatisticType.FIRSTODDEVEN, 0, evenOdd + "-" + evenOdd);
	    conditionList.add(condition);
	}

	// 末位奇偶
	if (lastOddEvenCheckBox.isChecked()) {
	    String evenOdd = (ViewUtils.getSelectedText(lastOddEvenSpinner, "").equals("奇")) ? "1" : "0";
	    String condition = String.format("%s_%s_%s", StatisticType.LASTODDEVEN, 0, evenOdd + "-" + evenOdd);
	    conditionList.add(condition);
	}

	zotFilter.collectFilter(conditionList);

	oddEvenRatioFilter.appendCondition(conditionList);
	oddEvenLocationFilter.appendCondition(conditionList);
	subareaFilter.appendCondition(conditionList);
	tailLocationFilter.collectFilter(conditionList);
	numLocationFilter.collect(conditionList); // 号码位置
	combinationFilter.collect(conditionList); // 组合

	// Boxes tied to the previous draw and AC are only collected outside simple mode, where they
	// are visible.
	if (!simpleMode) {
	    cmBox.collect(conditionList); // 重码
	    lmBox.collect(conditionList); // 邻码
	    acBox.collect(conditionList); // AC值
	    lastSameTailCountBox.collect(conditionList);
	    lastSameTailBox.collect(conditionList);
	    joinCountBox.collect(conditionList);
	    joinGroupBox.collect(conditionList);
	}
    }

    /**
     * 描述一个条件为字符串
     */
    private String describeCondition(Condition data) {

	// Turns stored filterInfo into one display line: each &-separated item becomes "TYPE:" plus a
	// word chosen by its second field plus its third field, joined with "|".
	StringBuilder sb = new StringBuilder();
	String origin = data.filterInfo;
	if (origin.length() > 0) {
	    String[] items = origin.split("&");
	    int n = items.length;
	    for (int i = 0; i < n; i++) {
		String[] parts = items[i].split("_");
		// Second field "0" is shown as 介于 (between) and any other value as 等于 (equals); LAST items
		// get no word, so "LAST_0_3,7,12" shows as "LAST:3,7,12". Each item needs at least three
		// underscore fields or parts[2] is out of bounds.
		String desc = String.format("%s:%s%s", parts[0], (parts[0].equals("LAST") ? "" : (parts[1].equals("0") ? "介于" : "等于")), parts[2]);
		sb.append(desc);
		if (i < n - 1) {
		    sb.append("|");
		}
	    }
	    return sb.toString();
	} else {
	    // An empty filterInfo is shown as 无 (none) instead of an empty line.
	    return "无";
	}
    }

    /**
     * 绑定事件，所有事件放到这个方法中处理
     */
    private void bindListeners() {
	// 样式初始化
	ViewUtils.styleOrangeButton(resetButton);
	ViewUtils.styleOrangeButton(saveButton);
	ViewUtils.styleOrangeButton(managerButton);
	ViewUtils.styleOrangeButton(emptyLastNumsButton);

	// 清空上期号码
	emptyLastNumsButton.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		clearLastNums();
	    }
	});

	// 重置
	resetButton.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		resetConditions();
	    }
	});

	// 保存对话框
	saveButton.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// Conditions are collected fresh on each press, so the dialog saves what the controls hold
		// right now.
		ArrayList conditionList = new ArrayList();
		collectConditions(conditionList);
		// Nothing is saved when no control produced a condition.
		if (conditionList.size() == 0) {
		    ViewUtils.showMessage(SetFilterCondition.this, "条件不能为空");
		    return;
		}

		lastResultsText = LotteryUtils.joinStrings("&", conditionList); // 拼接条件

		// ***********显示保存对话框***************
		LayoutInflater inflater = LayoutInflater.from(SetFilterCondition.this);
		View saveView = inflater.inflate(R.layout.matrix_win_analyse, null);
		LinearLayout tipContainer = (LinearLayout) saveView.findViewById(R.id.llTips); //获取提示容器

		// 提示
		TextView txtTip = ViewUtils.createTextView(SetFilterCondition.this);
		txtTip.setText("请为条件设一个好记的名字（默认用日期命名）"); // 设置文本和字号
		txtTip.setTextSize(14);
		tipContainer.addView(txtTip); // 添加到容器

		// 保存名称
		@SuppressWarnings("SimpleDateFormat")
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMddHHmmss"); // 时间日期显示格式
		// The name field is recreated on every press and kept in a field so the confirm handler
		// below can read it.
		saveNameInput = new EditText(SetFilterCondition.this);
		// The default name is the current time to the second, e.g. 20240101093000 for 09:30:00.
		saveNameInput.setText(dateFormatter.format(new Date())); // 默认名称为当前时间
		tipContainer.addView(saveNameInput); // 添加到容器

		AlertDialog.Builder builder = new AlertDialog.Builder(SetFilterCondition.this);
		builder.setTitle("保存条件"); // 标题
		builder.setView(saveView); // 放入容器view
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {

			String csName = saveNameInput.getText().toString();
			String message;
			// Names must be unique; a taken name is rejected with a message and nothing is stored.
			if (matrixFilter.hasConfig(csName)) {
			    message = "名称已存在，请换一个";
			} else {

			    @SuppressWarnings("SimpleDateFormat")
			    SimpleDateFormat logDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 时间日期显示格式
			    Condition data = new Condition();
			    data.name = csName; // 名字
			    // maxNum and n are the keys the manager dialog later queries by, so a condition
			    // shows up only for the same maximum number and pick count.
			    data.maxNum = maxNumber; // 最大号码
			    data.n = typeNum; // 选号个数
			    data.addDate = logDateFormat.format(new Date()); // 时间
			    data.filterInfo = lastResultsText; // 过滤条件(字符串方式)
			    if (matrixFilter.saveCondition(data)) {
				message = "已保存";
			    } else {
				message = "保存失败";
			    }
			}
			ViewUtils.showMessage(SetFilterCondition.this, message);
		    }
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    }
		});

		builder.show();
	    }
	});

	// 管理对话框
	managerButton.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {

		// 从数据库中取出当前类型的所有条件
		String max = "" + maxNumber;
		String num = "" + typeNum; // 选号个数
		// Both keys are passed as strings built from the current maximum number and pick count.
		savedConditions = matrixFilter.queryConfigs(max, num);
		// Returning here on an empty list is what lets ConditionListAdapter mark index 0 without
		// going out of bounds.
		if (savedConditions.size() == 0) {
		    ViewUtils.showMessage(SetFilterCondition.this, "当前矩阵类型未保存过条件");
		    return;
		}

		// 获取所有的条件
		conditionTexts = new String[savedConditions.size()];
		// Descriptions are computed once per dialog and kept in conditionTexts, which the adapter
		// reads by group position.
		for (int i = 0; i < savedConditions.size(); i++) {
		    conditionTexts[i] = describeCondition((Condition) savedConditions.get(i));
		}

		LayoutInflater inflater = LayoutInflater.from(SetFilterCondition.this);
		View view = inflater.inflate(R.layout.matrix_conditionlist, null);

		// 列表
		ExpandableListView list = (ExpandableListView) view.findViewById(R.id.lvCondition);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    @Override
		    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
			// Replacing the flag array clears every earlier mark, so exactly one entry is flagged
			// after a click.
			conditionAdapter.selectionFlags = new int[savedConditions.size()];
			conditionAdapter.selectionFlags[position] = 1;
			selectedIndex = position;
			conditionAdapter.notifyDataSetChanged();
		    }
		});
		// Creating the adapter selects the first entry and sets selectedIndex to 0, so loading
		// right away uses the first saved condition.
		conditionAdapter = new ConditionListAdapter(); // 条件列表适配器
		list.setAdapter(conditionAdapter); // 加载条件

		// ***********显示管理对话框***************
		AlertDialog.Builder builder = new AlertDialog.Builder(SetFilterCondition.this);
		builder.setTitle(String.format("条件管理(选%s型 最大号码%s)", typeNum, maxNumber)); // 标题
		builder.setView(view); // 放入容器view
		builder.setPositiveButton("加载条件", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {

			if (selectedIndex == -1) {
			    ViewUtils.showMessage(SetFilterCondition.this, "请选择一个条件");
			    return;
			}

			// Loading replaces the current control state with the stored one, since loadCondition
			// resets all controls first.
			Condition data = (Condition) savedConditions.get(selectedIndex);
			loadCondition(data); // 加载条件
		    }

		});

		builder.setNeutralButton("删除条件", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {

			if (selectedIndex == -1) {
			    ViewUtils.showMessage(SetFilterCondition.this, "请选择一个条件");
			    return;
			}

			// 显示提示对话框
			AlertDialog.Builder ab = new AlertDialog.Builder(SetFilterCondition.this);
			ab.setTitle("提示");
			ab.setMessage("您是否要删除选中条件？");

			ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {

				// The entry is read again when deletion is confirmed, so it uses whatever
				// selectedIndex holds at that moment.
				Condition csData = (Condition) savedConditions.get(selectedIndex);
				// Deletion goes by the stored id rather than by name.
				boolean deleted = matrixFilter.deleteConfig(csData.id);
				ViewUtils.showMessage(SetFilterCondition.this, deleted ? "已删除" : "删除失败");
			    }
			});
			ab.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    }
			});
			ab.show();
		    }
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    }
		});

		builder.show();
	    }
	});

	// 底部生成结果按钮
	bottomActionButtons = (BottomActioinButtons) findViewById(R.id.babAction);
	bottomActionButtons.generateButton.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {

		// 收集过滤条件
		matrixInfo.extraGroups = new ArrayList();
		collectConditions(matrixInfo.extraGroups);

		// 验证
		boolean valid = true;
		String invalidReason = ""; // 验证失败提示
		// Checks stop at the first failing line, and its message is the one shown.
		for (Object line : matrixInfo.extraGroups) {
		    String[] parts = ((String) line).split("_");

		    // 依赖上期号码的条件
		    if (parts[0].equals("LM") || parts[0].equals("CM") || parts[0].equals("LASTSAMETAIL") || parts[0].equals("LASTSAMETAILCOUNT")) {
			valid = lastWinNumsInput.getText().toString().length() > 0;
			if (!valid) {
			    invalidReason = "重码、邻码、重尾尾数、重尾个数的过滤必须填入上期的开奖号码！";
			    break;
			}
		    }

		    // 分区条件
		    if (parts[0].equals("SUBAREA")) {
			// Field 4 holds number ranges and field 5 value ranges, each separated by "|"; they
			// must pair one to one and no value range may be empty.
			String[] numberRanges = parts[4].split("\\|");
			String[] valueRanges = parts[5].split("\\|");
			//检查条件是否齐全
			for (int i = 0; i < valueRanges.length; i++) {
			    if (valueRanges[i].length() == 0) {
				valid = false;
				break;
			    }
			}

			// String.split drops trailing empty strings, so a missing final value range shows up
			// as a length mismatch rather than as an empty entry.
			if (numberRanges.length != valueRanges.length || !valid) {
			    valid = false;
			    invalidReason = "分区过滤条件号码范围和值范围不匹配，请检查！";
			    break;
			}
		    }

		}

		if (valid) {
		    // The last-draw text is split on commas into labelArray for the result screen.
		    matrixInfo.labelArray = lastWinNumsInput.getText().toString().split(","); // 上期号码

		    // 当前选号数
		    matrixInfo.maxSelect = ViewUtils.getSelectedInt(winNumCountSpinner, 5);
		    if (matrixInfo.config.styleType == BetStyle.WSJZ) {
			matrixInfo.maxSelect = matrixInfo.getRedBallCount();
		    }

		    // Putting matrixInfo back under "MatrixInfo" replaces the copy in the bundle that came
		    // with this screen's intent.
		    infoBundle.putSerializable("MatrixInfo", matrixInfo);

		    resultIntent = new Intent(SetFilterCondition.this, MatrixResult2.class); // 打开结果界面
		    resultIntent.putExtra("Info", infoBundle);
		    startActivity(resultIntent);
		} else {
		    ViewUtils.showMessage(SetFilterCondition.this, invalidReason);
		}
	    }

	});
    }

    /**
     * 给单个条件控件设置最大、最小值
     */
    private void setConditionRange(ConditionBox conditionBox, int minimum, int maximum) {

	// Start and end are both set before setup so the box is rebuilt with the new range.
	conditionBox.setRangeStart(minimum); // 取值范围 - 最小值
	conditionBox.setRangeEnd(maximum); // 取值范围 - 最大值
	conditionBox.setup(); //初始化参数
    }

    /**
     * 初始化进度条对话框
     */
    private void initProgressDialog() {

	progressDialog = new ProgressDialog(this); // 进度条
	// The back key closes the progress dialog and finishes the whole activity; returning false
	// leaves the key event unconsumed.
	progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	    @Override
	    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    dialog.dismiss(); // 关闭对话框
		    finish();
		}
		return false;
	    }
	});

	// 对话框关闭监听器
	progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	    @Override
	    public void onDismiss(DialogInterface dialog) {
		releaseProgress();
	    }
	});
    }

    /**
     * 条件类设置
     */
    private void bindConditionTypes() {

	// 设置各条件控件的统计类型
	cmBox.filter = StatisticType.CM; // 与上期号码重复个数
	lmBox.filter = StatisticType.LM; // 与上期号码邻号个数
	sumBox.filter = StatisticType.SUM; // 和值
	sumTailBox.filter = StatisticType.SUMTAIL; // 和值尾数
	avgBox.filter = StatisticType.AVG; // 平均值
	acBox.filter = StatisticType.AC; // AC值
	spanBox.filter = StatisticType.SPAN; // 跨度
	dxBox.filter = StatisticType.DX;
	dx2Box.filter = StatisticType.DX2;
	dsBox.filter = StatisticType.DS;
	ds2Box.filter = StatisticType.DS2;
	joinCountBox.filter = StatisticType.JOINCOUNT;
	joinGroupBox.filter = StatisticType.JOINGROUP;
	zhBox.filter = StatisticType.ZH;
	zh2Box.filter = StatisticType.ZH2;

	sameTailGroupBox.filter = StatisticType.SAMETAILGROUPCOUNT; // 重尾组数
	tailSumBox.filter = StatisticType.TAILSUM; // 和尾
	maxNumBox.filter = StatisticType.MAXNUM; // 最大号码
	maxSpanBox.filter = StatisticType.MAXSPAN; // 最大跨度
	minSpanBox.filter = StatisticType.MINSPAN; // 最小跨度
	tailCountBox.filter = StatisticType.TAILCOUNT; // 尾数个数

	lastSameTailBox.filter = StatisticType.LASTSAMETAIL; // 上期重尾尾数		
	lastSameTailCountBox.filter = StatisticType.LASTSAMETAILCOUNT; //上期重尾个数

	tailLocationFilter.filter = StatisticType.TAILLOCATION; // 尾数位置
	numLocationFilter.filter = StatisticType.NUMLOCATION; // 号码位置
	subareaFilter.filter = StatisticType.SUBAREA; //分区
	zotFilter.filter = StatisticType.ZOT;
	oddEvenRatioFilter.filter = StatisticType.ODDEVENRATIO; //奇偶比
	oddEvenLocationFilter.filter = StatisticType.ODDEVENLOCATION; //位置奇偶
	combinationFilter.filter = StatisticType.COMBINATION; //组合

	// 关联矩阵信息
	tailLocationFilter.stats = matrixInfo;
	numLocationFilter.stats = matrixInfo;
	subareaFilter.stats = matrixInfo;
	zotFilter.stats = matrixInfo;
	oddEvenRatioFilter.stats = matrixInfo;
	oddEvenLocationFilter.stats = matrixInfo;
	combinationFilter.stats = matrixInfo;
	// The matrixInfo links above must be in place before these setup and reset calls run.
	combinationFilter.setup(); //初始化组合控件

	// 初始化控件
	oddEvenLocationFilter.setupLayout(); //初始化位置奇偶控件
	oddEvenRatioFilter.setupLayout(); //初始化奇偶比控件
	zotFilter.reset();
	subareaFilter.setupLayout(); //初始化分区控件
	tailLocationFilter.reset();
	numLocationFilter.setup();

	// ********************************************************************
	// 选号个数选择事件
	// ********************************************************************

	winNumCountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

	    // Changing the pick count recalculates every box's range from the new count and the fixed
	    // maximum number.
	    public void onItemSelected(AdapterView<?> parent, View view, int selected, long id) {
		int selectCount = ViewUtils.getSelectedInt(winNumCountSpinner, 5);
		updateRanges(selectCount, maxNumber); // 取值范围更新
	    }

	    public void onNothingSelected(AdapterView<?> parent) {
	    }
	});

	// 初始化下拉框
	ViewUtils.fillNumberSpinner(this, winNumCountSpinner, 2, typeNum, typeNum);
	setupOddEvenSpinner(firstOddEvenSpinner, 0); // 首位奇偶
	setupOddEvenSpinner(lastOddEvenSpinner, 0); // 末位奇偶

	// ********************************************************************
	// 上期号码选择
	// ********************************************************************
	lastWinNumsInput.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {

		LinearLayout ballBox = new LinearLayout(SetFilterCondition.this);
		ballBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		ballBox.setOrientation(LinearLayout.HORIZONTAL);

		// 读取已填入的上期号码
		ArrayList pregameNumberList = null;
		if (lastWinNumsInput.getText().toString().length() > 0) {
		    String[] arr = lastWinNumsInput.getText().toString().split(",");
		    pregameNumberList = new ArrayList();
		    for (String a : arr) {
			pregameNumberList.add(a);
		    }
		    selectionState.slotLists = pregameNumberList;
		}

		// 标记已选号码
		if (pregameNumberList != null && pregameNumberList.size() > 0) {
		    int[] arr = new int[maxNumber];
		    for (Object n : pregameNumberList) {
			// A number that cannot be parsed falls back to 1 and so marks the first ball; a value
			// above maxNumber would index past the array.
			int current = LotteryUtils.parseIntOrDefault((String) n, 1);
			arr[current - 1] = 1;
		    }
		    selectionState.pickedIndexes = arr;
		}

		// 最多选9个号码
		selectionState.maxPick = 9;
		ViewUtils.bindBallRow(SetFilterCondition.this, selectionState, ballBox); // 生成号码选择行
		AlertDialog.Builder builder = new AlertDialog.Builder(SetFilterCondition.this);
		builder.setTitle("上期号码"); // 标题
		builder.setView(ballBox); // 放入容器view
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {

			// Sorting before joining writes the chosen numbers into the field in list order, e.g.
			// "3,7,12".
			Collections.sort(selectionState.slotLists);
			lastWinNumsInput.setText(LotteryUtils.joinStrings(",", selectionState.slotLists));
		    }
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    }
		});
		builder.show();
	    }
	});
    }

    /**
     * 设置奇偶选择列表
     */
    private void setupOddEvenSpinner(Spinner spinner, int selected) {

	// Index 0 is 偶 and 1 is 奇, matching the 0/1 values collectConditions stores for these
	// spinners.
	String[] items = { "偶", "奇" };
	ViewUtils.setSpinnerItems(this, spinner, items, selected);
    }

    /**
     * 加载指定条件
     */
    private void loadCondition(Condition data) {
		//清空条件
	resetConditions();

	String[] conditionArray = data.filterInfo.split("&");
	for (int i = 0; i < conditionArray.length; i++) {
	    String[] cons = conditionArray[i].split("_"); // 以_来分组
	    // The first underscore field must name a StatisticType constant; any other text makes
	    // valueOf throw IllegalArgumentException.
	    StatisticType filter = StatisticType.valueOf(cons[0]);

	    String content = conditionArray[i];
	    // Each box gets the whole item text, not only the value, so it can parse the mode and
	    // range itself.
	    switch (filter) {
	    	case LM:
	    		lmBox.setValue(content);
	    		break;
	    		
		case CM:
		    cmBox.setValue(content);
		    break;

		// Several types share one box here, so a HISTORYREPEATNUM item is loaded into the sum box
		// and ODDSITE, EVENSITE and JOINSITE into the tail-count box.
		case SUM:
		case HISTORYREPEATNUM:
		    sumBox.setValue(content);
		    break;

		case SUMTAIL:
		    sumTailBox.setValue(content);
		    break;
		    
		case AVG:
		    avgBox.setValue(content);
		    break;

		case AC:
		    acBox.setValue(content);
		    break;

		case SPAN:
		    spanBox.setValue(content);
		    break;

		case JOINGROUP:
		    joinGroupBox.setValue(content);
		    break;
		    
		case JOINCOUNT:
		    joinCountBox.setValue(content);
		    break;
		    
		case DX:		    
		    dxBox.setValue(content);
		    break;
		case DX2:		    
		    dx2Box.setValue(content);
		    break;
		case DS:		    
		    dsBox.setValue(content);
		    break;
		case DS2:		    
		    ds2Box.setValue(content);
		    break;
		case ZH:		    
		    zhBox.setValue(content);
		    break;
		case ZH2:		    
		    zh2Box.setValue(content);
		    break;
		case SAMETAILGROUPCOUNT:
		    sameTailGroupBox.setValue(content);
		    break;
		case TAILSUM:
		    tailSumBox.setValue(content);
		    break;
		    
		case MAXNUM:
		    maxNumBox.setValue(content);
		    break;
		case MAXSPAN:
		    maxSpanBox.setValue(content);
		    break;
		case MINSPAN:
		    minSpanBox.setValue(content);
		    break;
		    
		case TAILCOUNT:
		case ODDSITE:
		case EVENSITE:
		case JOINSITE:
		    tailCountBox.setValue(content);
		    break;
		    
		// 上期相关
		case LAST:
		    String[] lastParts = content.split("_");
		    // Field 2 is the comma list of last-draw numbers; commas contain no underscore, so the
		    // whole list stays in one field.
		    lastWinNumsInput.setText(lastParts[2]);
		    break;
		case LASTSAMETAIL:
		    lastSameTailBox.setValue(content);
		    break;
		case LASTSAMETAILCOUNT:
		    lastSameTailCountBox.setValue(content);
		    break;
		    
		case FIRSTODDEVEN: //首位奇偶
		case REPEATTAIL:
		    // Only the first end of the stored "x-x" range is used, as the spinner index, with 0
		    // if it does not parse.
		    String[] firstOddEvenParts = cons[2].split("-");
		    setupOddEvenSpinner(firstOddEvenSpinner, LotteryUtils.parseIntOrDefault(firstOddEvenParts[0], 0));
		    firstOddEvenCheckBox.setChecked(true);
		    break;

		case LASTODDEVEN: //末位奇偶
		    String[] lastOddEvenParts = cons[2].split("-");
		    setupOddEvenSpinner(lastOddEvenSpinner, LotteryUtils.parseIntOrDefault(lastOddEvenParts[0], 0));
		    lastOddEvenCheckBox.setChecked(true);
		    break;
		    
		case ZOT:
		    zotFilter.restoreState(content);
		    break;
		case ODDEVENRATIO:
		    oddEvenRatioFilter.restoreState(content);
		    break;
		case ODDEVENLOCATION:
		    oddEvenLocationFilter.restoreState(content);
		    break;
		case SUBAREA: //分区控件初始条件
		    subareaFilter.restoreState(content);
		    break;

		
		case NUMLOCATION:
		    numLocationFilter.setValue(content);
		    break;
		case TAILLOCATION:
		    tailLocationFilter.restoreState(content);
		    break;
		case COMBINATION:
		    combinationFilter.setValue(content);
		    break;		    

		// 不处理
		case TAILGROUPING:
		case SAMETAILMANYNUM:
		    break;

	    }
	}
    }

    /**
     * 重置首位、末位奇偶下拉框
     */
    private void setupSpinnerItems() {

	// 奇偶选项
	String[] spinnerItems = new String[2];
	spinnerItems[0] = "偶";
	spinnerItems[1] = "奇";
	ViewUtils.setSpinnerItems(this, firstOddEvenSpinner, spinnerItems, 0);
	ViewUtils.setSpinnerItems(this, lastOddEvenSpinner, spinnerItems, 0);
    }

    @Override
    public void onBackPressed() {
	super.onBackPressed();
    }

    /********************
     * ******************* 初始化
     ********/
    @Override
    protected void onCreate(Bundle savedInstanceState) {

	super.onCreate(savedInstanceState);
	// Controls must exist before anything below looks them up, so the layout is set before any
	// findViewById call.
	setContentView(R.layout.activity_setfilterconditon);
	setTitle("设置过滤条件");

	// ******************* 控件实例化 ********************//
	dbHelper = new PreferencesHelper(this);
	matrixFilter = new Combiner(this);

	lastWinNumsInput = (EditText) findViewById(R.id.txtLastWinNums);
	resetButton = (MyButton) findViewById(R.id.btnReset);
	saveButton = (MyButton) findViewById(R.id.btnSave);
	managerButton = (MyButton) findViewById(R.id.btnManager);
	emptyLastNumsButton = (MyButton) findViewById(R.id.btnEmptyLastNums);

	winCountBox = (LinearLayout) findViewById(R.id.llWinCountSettingBox);
	lastNumsBox = (LinearLayout) findViewById(R.id.llLastNumsBox);

	cmBox = (ConditionBox) findViewById(R.id.cbCM); // 重码
	lmBox = (ConditionBox) findViewById(R.id.cbLM); //邻码
	sumBox = (ConditionBox) findViewById(R.id.cbSum); // 和值
	sumTailBox = (ConditionBox) findViewById(R.id.cbSumTail); // 和值尾数
	avgBox = (ConditionBox) findViewById(R.id.cbAvg); // 平均值
	acBox = (ConditionBox) findViewById(R.id.cbAC); // AC值
	spanBox = (ConditionBox) findViewById(R.id.cbSpan); // 跨度	
	dxBox = (ConditionBox) findViewById(R.id.cbDX);
	dx2Box = (ConditionBox) findViewById(R.id.cbDX2);
	dsBox = (ConditionBox) findViewById(R.id.cbDS);
	ds2Box = (ConditionBox) findViewById(R.id.cbDS2);
	joinCountBox = (ConditionBox) findViewById(R.id.cbJoinCount);
	joinGroupBox = (ConditionBox) findViewById(R.id.cbJoinGroup);
	zhBox = (ConditionBox) findViewById(R.id.cbZH);
	zh2Box = (ConditionBox) findViewById(R.id.cbZH2);
	sameTailGroupBox = (ConditionBox) findViewById(R.id.cbWSGroup); // 重尾组数
	tailSumBox = (ConditionBox) findViewById(R.id.cbWSSum); // 和尾
	maxNumBox = (ConditionBox) findViewById(R.id.cbMaxNum); // 最大号码	
	maxSpanBox = (ConditionBox) findViewById(R.id.cbMaxSpan); //最大跨度
	minSpanBox = (ConditionBox) findViewById(R.id.cbMinSpan); //最小跨度
	tailCountBox = (ConditionBox) findViewById(R.id.cbTailCount); // 尾数个数

	lastSameTailBox = (ConditionBox) findViewById(R.id.cbLastSameTail); //上期重尾尾数
	lastSameTailCountBox = (ConditionBox) findViewById(R.id.cbLastSameTailCount); // 上期重尾个数

	tailLocationFilter = (Filter_TailLocation) findViewById(R.id.cbTailLocation); //尾数位置
	numLocationFilter = (Filter_NumLocation) findViewById(R.id.cbNumLocation); //号码位置
	subareaFilter = (Filter_Subarea) findViewById(R.id.cbSubarea); //分区
	zotFilter = (Filter_ZOT) findViewById(R.id.cbZOT);
	oddEvenRatioFilter = (Filter_OddEvenRatio) findViewById(R.id.cbOddEvenRatio); //奇偶比
	oddEvenLocationFilter = (Filter_OddEvenLocation) findViewById(R.id.cbOddEvenLocation); //位置奇偶
	combinationFilter = (Filter_Combination) findViewById(R.id.cbCombination); //组合

	winNumCountSpinner = (Spinner) findViewById(R.id.spWinNumCount);
	firstOddEvenSpinner = (Spinner) findViewById(R.id.spFirstOddEven);
	lastOddEvenSpinner = (Spinner) findViewById(R.id.spLastOddEven);
	firstOddEvenCheckBox = (CheckBox) findViewById(R.id.cbType_firstoddeven);
	lastOddEvenCheckBox = (CheckBox) findViewById(R.id.cbType_lastoddeven);
	firstOddEvenHelp = (TextView) findViewById(R.id.txtHelp_firstoddeven);
	lastOddEvenHelp = (TextView) findViewById(R.id.txtHelp_lastoddeven);
	tailGroupInput = (SingleValueBox) findViewById(R.id.txtTailGroup);

	// 格式化界面
	lastWinNumsInput.setFocusable(false); // 防止软键盘自动弹出
	saveButton.setFocusable(true);
	saveButton.setFocusableInTouchMode(true);
	saveButton.requestFocus();

	// ******************* 上一界面传递过来的数据 ********************//
	infoBundle = getIntent().getBundleExtra("Info");
	matrixInfo = (MatrixInfo) infoBundle.get("MatrixInfo");
	matrixConfig = matrixInfo.config;

	simpleMode = matrixInfo.isDirectType(); //是否为简单号码模式
	matrixTitle = matrixConfig.title;

	if (matrixInfo.groups != null) {
	    mainCoreNums = LotteryUtils.toIntArray(matrixInfo.groups.firstGroup);
	    minorCoreNums = LotteryUtils.toIntArray(matrixInfo.groups.secondGroup);
	    maxMinorCount = matrixInfo.groups.secondCount;
	}

	// 加载当前矩阵方式各项配置参数
	primaryCount = matrixConfig.primaryCount;
	typeNum = matrixConfig.secondaryCount; // 选号个数
	primaryLimit = matrixConfig.primaryLimit;
	secondaryLimit = matrixConfig.secondaryLimit;
	maxNumber = matrixInfo.config.optionCount; // 最大号码
	matrixType = matrixConfig.selectionType;

	// 当前彩种
	lotteryType = matrixInfo.type;

	// Copies the maximum number into matrixInfo so the shared object carries it to the filters and
	// the result screen.
	matrixInfo.maxNumber = maxNumber;

	// The picker state is built from matrixInfo before the listeners that open the picker are
	// bound.
	selectionState = new BallState(matrixInfo, BallColor.RED); //初始化上期号码选择状态
	// Simple mode hides every control that depends on distinct numbers, the previous draw or the
	// pick-count spinner.
	if (simpleMode) {
	    cmBox.setVisibility(View.GONE);
	    lmBox.setVisibility(View.GONE);
	    acBox.setVisibility(View.GONE);
	    lastSameTailBox.setVisibility(View.GONE);
	    lastSameTailCountBox.setVisibility(View.GONE);

	    joinCountBox.setVisibility(View.GONE);
	    joinGroupBox.setVisibility(View.GONE);

	    winCountBox.setVisibility(View.GONE);
	    lastNumsBox.setVisibility(View.GONE);

	    subareaFilter.setVisibility(View.GONE);
	    tailLocationFilter.setVisibility(View.GONE);
	    numLocationFilter.setVisibility(View.GONE);
	    combinationFilter.setVisibility(View.GONE);

	    maxSpanBox.setVisibility(View.GONE);
	    minSpanBox.setVisibility(View.GONE);

	}

	// The WSJZ style takes its pick count from the red ball count, so the spinner row is hidden.
	if (matrixInfo.config.styleType == BetStyle.WSJZ) {
	    winCountBox.setVisibility(View.GONE);
	}

	// bindConditionTypes needs the views and matrixInfo set above, and bindListeners needs the
	// buttons it styles, so these calls stay last.
	bindConditionTypes(); // 控件类型设置
	bindListeners(); // 控件事件绑定
	initProgressDialog(); // 初始化进度条
    }

    @Override
    protected void onDestroy() {

	releaseProgress();

	// 回收对象
	if (progressDialog != null && progressDialog.isShowing()) {
	    progressDialog.dismiss();
	}

	if (dbHelper != null) {
	    dbHelper = null;
	}

	if (matrixFilter != null) {
	    matrixFilter = null;
	}

	super.onDestroy();
    }

    /**
     * 条件列表适配器
     */
    public class ConditionListAdapter extends BaseExpandableListAdapter {

	/**
	 * Last Condition drawn by getGroupView; it is overwritten on every group view built.
	 */
	Condition selectedCondition; //当前显示的条件对象
	/**
	 * One flag per saved condition, 1 for the chosen one; getGroupView checks a radio button when
	 * its flag is 1.
	 */
	int[] selectionFlags; //单选项是否被选标志

	public ConditionListAdapter() {

	    // Relies on the manager dialog having returned early for an empty list, so index 0 exists.
	    selectionFlags = new int[savedConditions.size()]; //选中标记
	    selectionFlags[0] = 1; //新建时默认第一项已选中
	    selectedIndex = 0; //当前选项编号也从0开始
	}

	public Object getChild(int groupPosition, int childPosition) {

	    // Every group has exactly one child, its description text, so the child index is ignored.
	    return conditionTexts[groupPosition]; //条件描述文字
	}

	public long getChildId(int groupPosition, int childPosition) {
	    return 0;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
	    // A fresh horizontal scroller is built for every call so long single-line descriptions can
	    // be scrolled sideways.
	    HorizontalScrollView hsv = new HorizontalScrollView(SetFilterCondition.this);
	    LinearLayout.LayoutParams hsvlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    LinearLayout hsvLayout = new LinearLayout(SetFilterCondition.this);
	    hsvLayout.setOrientation(LinearLayout.HORIZONTAL);
	    hsvLayout.setPadding(8, 8, 8, 8);
	    hsvLayout.setBackgroundColor(Color.parseColor("#FFFCEC"));
	    hsvLayout.setLayoutParams(hsvlp);

	    TextView conditionText = ViewUtils.createTextView(SetFilterCondition.this);
	    Object childText = getChild(groupPosition, 0);
	    conditionText.setText(childText.toString());
	    hsvLayout.addView(conditionText);
	    hsv.addView(hsvLayout);
	    return hsv;
	}

	public int getChildrenCount(int groupPosition) {
	    return 1;
	}

	public Object getGroup(int groupPosition) {

	    return savedConditions.get(groupPosition);
	}

	public int getGroupCount() {
	    return savedConditions.size();
	}

	public long getGroupId(int groupPosition) {
	    return 0;
	}

	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

	    LayoutInflater inflater = LayoutInflater.from(SetFilterCondition.this);
	    View view = inflater.inflate(R.layout.matrix_conditionlist_item, null); // 取得view

	    RadioButton rb = (RadioButton) view.findViewById(R.id.radioButton);
	    rb.setOnClickListener(new View.OnClickListener() { //选择项目事件绑定

		@Override
		public void onClick(View v) {

		    // A radio click clears the other flags, records the position in selectedIndex and
		    // redraws so just that button shows as checked.
		    selectionFlags = new int[savedConditions.size()];
		    selectionFlags[groupPosition] = 1;
		    selectedIndex = groupPosition;
		    notifyDataSetChanged();
		}
	    });

	    //显示名字
	    selectedCondition = (Condition) savedConditions.get(groupPosition);
	    rb.setText(selectedCondition.name);
	    rb.setChecked(selectionFlags[groupPosition] == 1 ? true : false);
	    return view;
	}

	public boolean hasStableIds() {
	    return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
	    return false;
	}
    }

}
