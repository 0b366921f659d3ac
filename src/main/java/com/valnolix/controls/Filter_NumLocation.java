/*
 * A panel with one row per ball position (ballsPerBet rows, from BallPickerBase). Each row holds a
 * box of picked numbers and a contain/exclude radio pair. setup builds empty rows with contain
 * selected, and setValue rebuilds them from stored numbers and modes. collect encodes the state as
 * "NUMLOCATION_0_numbers_modes_groups", with values for each position separated by "|".
 */
package com.valnolix.controls;

import app.lottery.types.StatisticType;

import app.lottery.LotteryUtils;
import app.lottery.ViewUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valnolix.main.R;

import java.util.ArrayList;

public class Filter_NumLocation extends BallPickerBase {

	public Filter_NumLocation(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater mInflater = LayoutInflater.from(context);
		View mView = mInflater.inflate(R.layout.filter_numlocation, this,
				true);
		extraGroup = (LinearLayout) mView.findViewById(R.id.llSelfsetting);
		typeCheckBox = (CheckBox) mView.findViewById(R.id.cbType);
		analysisView = (TextView) mView.findViewById(R.id.txtHelp);
	}

	/**
	 * Reads only fields 2 (numbers) and 3 (modes); the trailing groups field that collect writes
	 * is ignored here.
	 */
	public void setValue(String givenValue) {
		String[] old = givenValue.split("_");
		typeCheckBox.setChecked(true);
		String[] numbers = old[2].split("\\|");
		String[] modes = old[3].split("\\|");
		buildRows(numbers, modes);
	}

	/**
	 * Builds one row per ballsPerBet position. A non-empty numbers or modes array must have at
	 * least that many entries, and "-1" marks a position with no numbers.
	 */
	public void buildRows(String[] numbers, String[] modes) {
		extraGroup.removeAllViews();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams valuesParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 3);
		// One array of choices is shared by every row's number box.
		String[] items = (String[]) stats.redSelections.toArray(new String[0]);
		for (int i = 0; i < ballsPerBet; i++) {
			LinearLayout group = new LinearLayout(context);
			group.setOrientation(LinearLayout.HORIZONTAL);
			// The same params object serves every row, so all rows share these margins.
			layoutParams.setMargins(5, 5, 5, 5);
			group.setLayoutParams(layoutParams);
			TextView label = ViewUtils.createTextView(context);
			label.setText("第" + (i + 1) + "位：");
			group.addView(label);
			SingleValueBox selectBox = new SingleValueBox(context, null);
			selectBox.items = items;
			if (numbers != null && numbers.length > 0) {
				if (!numbers[i].equals("-1")) {
					selectBox.setText(numbers[i]);
				}
			}
			selectBox.title = "请选择号码";
			selectBox.setLayoutParams(valuesParams);
			group.addView(selectBox);
			String mode = "0";
			if (modes != null && modes.length > 0) {
				mode = modes[i];
			}
			RadioGroup gpTypes = new RadioGroup(context);
			gpTypes.setOrientation(LinearLayout.HORIZONTAL);
			RadioButton rdoContain = new RadioButton(context);
			// Each row gets its own ids, for example 100 and 200 for row 0, so no two rows' radio
			// buttons collide.
			rdoContain.setId(i + 100);
			rdoContain.setText("包含");
			rdoContain.setChecked(mode.equals("0"));
			gpTypes.addView(rdoContain);
			RadioButton rdoExclude = new RadioButton(context);
			rdoExclude.setId(i + 200);
			rdoExclude.setText("排除");
			rdoExclude.setChecked(mode.equals("1"));
			gpTypes.addView(rdoExclude);
			group.addView(gpTypes);
			extraGroup.addView(group);
		}
	}

	public void setup() {
		bindClickListeners();
		buildRows(null, null);
	}

	/**
	 * Children are read by index: the number box at 1 and the radio group at 2. An empty box is
	 * written as "-1" and exclude as 1. Every row contributes, so three rows can give
	 * "NUMLOCATION_0_01,02|-1|05_0|1|0_" followed by the groups, which are empty when stats.groups
	 * is null.
	 */
	public void collect(ArrayList types) {
		if (typeCheckBox.isChecked()) {
			ArrayList values = new ArrayList();
			ArrayList mValues = new ArrayList();
			for (int i = 0; i < extraGroup.getChildCount(); i++) {
				LinearLayout group = (LinearLayout) extraGroup.getChildAt(i);
				SingleValueBox selectBox = (SingleValueBox) group.getChildAt(1);
				String value = selectBox.getText().toString();
				value = value.length() == 0 ? "-1" : value;
				values.add(value);
				RadioGroup gpTypes = (RadioGroup) group.getChildAt(2);
				RadioButton rdoContain = (RadioButton) gpTypes.getChildAt(0);
				mValues.add(rdoContain.isChecked() ? 0 : 1);
			}
			if (values.size() > 0) {
				String typeName = String.format("%s_%s_%s_%s_%s",
						StatisticType.NUMLOCATION.toString(), 0,
						LotteryUtils.joinStrings("|", values),
						LotteryUtils.joinNumbers("|", mValues, false), 
						stats.groups==null?"":LotteryUtils.joinStrings("|", stats.groups.getAllGroups()));
				types.add(typeName);
			}
		}
	}

	/**
	 * Keeps the rows, but empties each number box and sets each row back to contain.
	 */
	public void clearAll() {
		resetChecks();
		for (int i = 0; i < extraGroup.getChildCount(); i++) {
			LinearLayout group = (LinearLayout) extraGroup.getChildAt(i);
			SingleValueBox selectBox = (SingleValueBox) group.getChildAt(1);
			selectBox.setText("");
			RadioGroup gpTypes = (RadioGroup) group.getChildAt(2);
			RadioButton rdoContain = (RadioButton) gpTypes.getChildAt(0);
			rdoContain.setChecked(true);
		}
	}
}
