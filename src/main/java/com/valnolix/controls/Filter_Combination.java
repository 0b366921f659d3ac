/*
 * A filter panel for number combinations, with two input modes built on BallPickerBase's radios
 * and checkbox. In the default mode, each row in coreContainer pairs a set of picked numbers with
 * minimum and maximum count spinners. The alternate mode uses free text in inputEdit. setup wires
 * the base listeners and creates two rows. Rows read stats.redSelections, so stats must be set
 * before setup. collect encodes the state as "COMBINATION_1_mode_containFlag_payload", and
 * setValue rebuilds rows and radios from that string.
 */
package com.valnolix.controls;

import app.lottery.types.StatisticType;

import app.lottery.LotteryUtils;
import app.lottery.Combiner;
import app.lottery.ViewUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.valnolix.main.R;

import java.util.ArrayList;

public class Filter_Combination extends BallPickerBase {
	/**
	 * Free-text input for the alternate mode: groups separated by "|", numbers separated by
	 * spaces.
	 */
	EditText inputEdit;
	LinearLayout coreContainer;
	ImageButton addButton;

	public Filter_Combination(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater mInflater = LayoutInflater.from(context);
		View mView = mInflater.inflate(R.layout.filter_combination, this, true);
		inputEdit = (EditText) mView.findViewById(R.id.txtInput);
		defaultRadio = (RadioButton) mView.findViewById(R.id.rdoSettingMode_0);
		alternateRadio = (RadioButton) mView.findViewById(R.id.rdoSettingMode_1);
		containRadio = (RadioButton) mView.findViewById(R.id.rdoContain);
		excludeRadio = (RadioButton) mView.findViewById(R.id.rdoExclude);
		typeCheckBox = (CheckBox) mView.findViewById(R.id.cbType);
		analysisView = (TextView) mView.findViewById(R.id.txtHelp);
		coreContainer = (LinearLayout) mView.findViewById(R.id.llCoreInfoOuter);
		addButton = (ImageButton) mView.findViewById(R.id.imgAddCore);
	}

	/**
	 * The row's children are, in order: number box (0), label (1), start spinner (2), "--" (3),
	 * end spinner (4), label (5) and close button (6). setValue and collect look children up by
	 * indexes 0, 2 and 4, so this order must be kept.
	 */
	private void addCoreRow() {
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rowParams.setMargins(0, 5, 0, 5);
		container.setLayoutParams(rowParams);
		LinearLayout.LayoutParams coreParam = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 2);
		SingleValueBox valueBox = new SingleValueBox(context, null);
		valueBox.setLayoutParams(coreParam);
		valueBox.items = (String[]) stats.redSelections.toArray(new String[0]);
		valueBox.title = "请选择号码";
		container.addView(valueBox);
		TextView tv = new TextView(context);
		tv.setText("出");
		container.addView(tv);
		final Spinner startSpinner = new Spinner(context);
		// Starts with bounds 0..0; the text watcher below refills both spinners once numbers are
		// chosen.
		ViewUtils.fillNumberSpinner(context, startSpinner, 0, 0, 0);
		container.addView(startSpinner);
		tv = new TextView(context);
		tv.setText("--");
		container.addView(tv);
		final Spinner endSpinner = new Spinner(context);
		ViewUtils.fillNumberSpinner(context, endSpinner, 0, 0, 0);
		container.addView(endSpinner);
		tv = new TextView(context);
		tv.setText("个");
		container.addView(tv);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(40, 40);
		buttonParams.gravity = Gravity.CENTER_VERTICAL;
		buttonParams.setMargins(10, 10, 10, 0);
		final ImageButton closeButton = new ImageButton(context);
		closeButton.setBackgroundResource(R.drawable.close);
		closeButton.setLayoutParams(buttonParams);
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The last remaining row cannot be deleted.
				if (coreContainer.getChildCount() == 1) {
					ViewUtils.showMessage(context, "请至少保留一个！");
					return;
				}
				AlertDialog.Builder ad = new AlertDialog.Builder(context);
				ad.setTitle("提示");
				ad.setMessage("您是否要删除胆码组？");
				ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The button's parent is the row container, so this removes exactly the
						// row that owns the clicked button.
						coreContainer.removeView((LinearLayout) closeButton.getParent());
					}
				});
				ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				ad.show();
			}
		});
		container.addView(closeButton);
		coreContainer.addView(container);
		// Refills both spinners to 0..n, selecting 1, where n is the number of comma-separated
		// entries; for example "01,05,09" gives 0..3.
		valueBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String[] items = valueBox.getText().toString().split(",");
				if (items.length == 0) {
					ViewUtils.fillNumberSpinner(context, startSpinner, 0, 0, 0);
					ViewUtils.fillNumberSpinner(context, endSpinner, 0, 0, 0);
				} else {
					ViewUtils.fillNumberSpinner(context, startSpinner, 0, items.length, 1);
					ViewUtils.fillNumberSpinner(context, endSpinner, 0, items.length, 1);
				}
			}
		});
	}

	/**
	 * Clears radios, checkbox and free text; existing rows and their contents stay.
	 */
	public void clearAll() {
		resetChecks();
		inputEdit.setText("");
	}

	public void setup() {
		bindClickListeners();
		for (int i = 0; i < 2; i++) {
			addCoreRow();
		}
		addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addCoreRow();
			}
		});
	}

	/**
	 * Fields: [2] 0 for rows and 1 for free text, [3] 0 for contain and 1 for exclude, [4] the
	 * payload. Row payloads are groups separated by "|" in the form "numbers=start,end".
	 */
	public void setValue(String givenValue) {
		typeCheckBox.setChecked(true);
		String[] old = givenValue.split("_");
		// Field 3 "0" means include (contain radio); field 2 "1" means the free-text input.
		boolean isContain = old[3].equals("0");
		boolean isAlternate = old[2].equals("1");
		if (!isAlternate) {
			String stdText = old[4];
			String[] groups = stdText.split("\\|");
			coreContainer.removeAllViews();
			// One extra row is created so a blank row remains; for example "01,05=1,2|07,09=0,1"
			// gives three rows with the first two filled.
			for (int i = 0; i < groups.length + 1; i++) {
				addCoreRow();
			}
			for (int i = 0; i < groups.length; i++) {
				String[] group = groups[i].split("=");
				String[] range = group[1].split(",");
				int start = LotteryUtils.parseIntOrDefault(range[0], 0);
				int end = LotteryUtils.parseIntOrDefault(range[1], 0);
				LinearLayout parent = (LinearLayout) coreContainer.getChildAt(i);
				SingleValueBox coreText = (SingleValueBox) parent.getChildAt(0);
				Spinner startSP = (Spinner) parent.getChildAt(2);
				Spinner endSP = (Spinner) parent.getChildAt(4);
				// Setting the text first fires the row's watcher, which refills the spinners to
				// match the numbers, so the selections below have enough positions.
				coreText.setText(group[0]);
				// The spinners run from 0, so a stored count is also its position.
				startSP.setSelection(start, true);
				endSP.setSelection(end, true);
			}
		} else {
			// Stored commas become spaces, the separator collect splits on, so "01,02|03,04" shows
			// as "01 02|03 04".
			inputEdit.setText(old[4].replace(",", " "));
		}

		// Radios are changed only for alternate mode or exclude; in the other cases they stay as
		// they are.
		if (isAlternate) {
			defaultRadio.setChecked(false);
			alternateRadio.setChecked(true);
		}
		if (!isContain) {
			excludeRadio.setChecked(true);
		}
	}

	/**
	 * Default mode skips rows with no numbers and encodes each remaining row as
	 * "numbers=start,end"; unselected spinners count as 1. Alternate mode drops empty tokens, so
	 * "01 02  03|04" becomes "01,02,03|04". An empty result adds nothing. For example, one row
	 * gives "COMBINATION_1_0_0_01,05=1,2".
	 */
	public void collect(ArrayList types) {
		if (typeCheckBox.isChecked()) {
			String result = "";
			ArrayList resultTemp = new ArrayList();
			ArrayList colTemp = new ArrayList();
			String[] groups;
			if (defaultRadio.isChecked()) {
				Combiner combination = new Combiner(context);
				int coreCount = coreContainer.getChildCount();
				for (int i = 0; i < coreCount; i++) {
					int start, end;
					LinearLayout parent = (LinearLayout) coreContainer.getChildAt(i);
					SingleValueBox coreText = (SingleValueBox) parent.getChildAt(0);
					if (coreText.getText().toString().length() > 0) {
						Spinner startSP = (Spinner) parent.getChildAt(2);
						Spinner endSP = (Spinner) parent.getChildAt(4);
						start = ViewUtils.getSelectedInt(startSP, 1);
						end = ViewUtils.getSelectedInt(endSP, 1);
						resultTemp.add(coreText.getText().toString() + "=" + start + "," + end);
					}
				}
				result = LotteryUtils.joinStrings("|", resultTemp);
			} else {
				String resultsString = inputEdit.getText().toString();
				groups = resultsString.split("\\|");
				for (int i = 0; i < groups.length; i++) {
					String[] items = groups[i].split(" ");
					ArrayList col = new ArrayList();
					for (int j = 0; j < items.length; j++) {
						if (items[j].trim().length() > 0) {
							col.add(items[j].trim());
						}
					}
					colTemp.add(col);
				}
				for (int i = 0; i < colTemp.size(); i++) {
					String rowResult = LotteryUtils.joinStrings(",", (ArrayList) colTemp.get(i));
					result += rowResult;
					if (i != colTemp.size() - 1) {
						result += "|";
					}
				}
			}
			if (result.length() > 0) {
				String typeName = String.format("%s_%s_%s_%s_%s",
						StatisticType.COMBINATION.toString(), 1, defaultRadio.isChecked() ? 0 : 1,
						containRadio.isChecked() ? 0 : 1, result);
				types.add(typeName);
			}
		}
	}
}
