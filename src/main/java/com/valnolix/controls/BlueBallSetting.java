/*
 * Holds two spinners for how selected blue balls are grouped and matched to red-ball combinations,
 * plus a link that opens a help dialog. The caller must assign state before calling
 * updateGroupRange or setupSpinners, because both read it. BallSelectionBox calls updateGroupRange
 * after blue-row touches and redraws. The two getters turn the current spinner choices into a
 * group count and a DistributionMode.
 */
package com.valnolix.controls;

import app.lottery.types.DistributionMode;
import app.lottery.types.LotteryType;

import model.MatrixInfo;

import app.lottery.ViewUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.valnolix.main.R;

// =====================================================================
// BlueBallSetting - 蓝球分组设置面板
// =====================================================================
public class BlueBallSetting extends LinearLayout {
    Context context;
    Spinner groupCountSpinner;
    TextView matchTypeHelp;
    Spinner matchTypeSpinner;
    public MatrixInfo state;

    // 根据已选蓝球个数动态更新分组范围
    public void updateGroupRange() {
        // blueNumbers is rebuilt as a sorted copy first, so it matches the current selections
        // before the range is set.
        state.blueNumbers = state.sortedCopy(state.blueSelections);
        int total = state.blueSelections.size();
        // For M_SSQ the range starts at 1 and the last argument is 1; for other types it starts at
        // 2 and the last argument is 2. The upper end is the selected count raised to that
        // minimum. For example, one blue ball in a non-M_SSQ lottery gives 2..2, and zero balls in
        // M_SSQ gives 1..1.
        int minGroups = 2;
        // 双色球最少 1 组，其它最少 2 组
        if (state.type == LotteryType.M_SSQ) {
            minGroups = 1;
        }
        if (total < minGroups) {
            total = minGroups;
        }
        int step = 2;
        if (state.type == LotteryType.M_SSQ) {
            step = 1;
        }
        ViewUtils.fillNumberSpinner(context, groupCountSpinner, minGroups, total, step);
    }

    // 初始化分组数和匹配方式下拉框
    public void setupSpinners() {
        // 按照选择的蓝球个数来分组
        int count = state.getBlueBallCount();
        // Passing count as min, max and last argument leaves a single option equal to the blue
        // ball count.
        ViewUtils.fillNumberSpinner(context, groupCountSpinner, count, count, count);
        String[] matchTypes = {"循环", "逐一", "均分", "随机"};
        ViewUtils.setSpinnerItems(context, matchTypeSpinner, matchTypes, 0);
    }

    // 获取蓝球匹配方式
    public DistributionMode getMatchType() {
        // "均分", "逐一" and "随机" map to their modes, and any other text, including "循环", falls
        // through to LOOP. The fallback text passed in resolves to ONEBYONE.
        String text = ViewUtils.getSelectedText(matchTypeSpinner, "逐一");
        DistributionMode result = DistributionMode.LOOP;
        switch (text) {
            case "均分":
                result = DistributionMode.EQUALSHARE;
                break;
            case "逐一":
                result = DistributionMode.ONEBYONE;
                break;
            case "随机":
                result = DistributionMode.RANDOM;
                break;
        }
        return result;
    }

    // 获取蓝球分组数
    public int getBlueGroupCount() {
        // The fallback is 1 when no integer can be read.
        return ViewUtils.getSelectedInt(groupCountSpinner, 1);
    }

    public BlueBallSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.blue_ball_setting, this, true);
        groupCountSpinner = (Spinner) this.findViewById(R.id.spBlueGroupCount);
        matchTypeHelp = (TextView) this.findViewById(R.id.txtMatchTypeHelp);
        matchTypeSpinner = (Spinner) this.findViewById(R.id.spMatchType);

        // 蓝球匹配方式帮助说明
        matchTypeHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = LayoutInflater.from(context);
                View dialogView = inflater.inflate(R.layout.matrix_win_analyse, null);
                LinearLayout ll = (LinearLayout) dialogView.findViewById(R.id.llTips);
                TextView tv = ViewUtils.createTextView(context);
                tv.setText("循环：蓝球组合从第一组到最后一组顺序与红球匹配，最后一组结束后又从第一组开始，周而复始，直到红球组合结束为止。\n逐一：蓝球组合每一组都与红球组合匹配一遍，所以最终矩阵的注数等于红球组合注数乘以蓝球组合注数，如红球组合有50注，蓝球组合有3注，那么匹配后的注数就是150注。\n均分：将蓝球组合平均分配给红球组合，如红球组合有100注，蓝球组合有2组，那么第1组蓝球与前50注红球组合匹配，第2组蓝球与后50注红球组合匹配。\n随机：蓝球组合与红球组合随机匹配，无规律。");
                ll.addView(tv);
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle("蓝球匹配方式说明");
                dialog.setView(dialogView);
                dialog.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.show();
            }
        });
    }
}
