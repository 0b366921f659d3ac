/*
 * A compound view for one statistic condition, built from a checkbox, a range-or-single choice,
 * two number spinners and a box of single values. The constructor inflates the layout, reads title
 * and range bounds from XML attributes, and ends with setup, which fills the spinners and starts
 * every control disabled. Ticking the checkbox enables the controls. The radio buttons then switch
 * between spinner input and single-value input through setRangeMode. collect writes the state as
 * "filter_mode_value" and setValue parses that string back. The public filter field must be
 * assigned by the caller, because the help dialog and collect both read it.
 */
package com.valnolix.controls;

import app.lottery.types.StatisticType;

import app.lottery.LotteryUtils;
import app.lottery.ViewUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.valnolix.main.R;

import java.util.ArrayList;

public class ConditionBox extends LinearLayout {
	Context context;
	CheckBox typeCheckBox;
	Spinner startSpinner, endSpinner; // 起始值、结束值
	RadioButton rangeRadio, singleRadio;
	SingleValueBox singleValueBox;
	TextView helpView;
	MyButton emptyButton;
	public StatisticType filter;
	/**
	 * -1 means the bound is unset. setup fills the spinners only when the start is above -1 and
	 * the end is above 0.
	 */
	int rangeStart = -1;
	int rangeEnd = -1;
	String title = "";

	/**
	 * Sets both radios explicitly and enables only the input that belongs to the chosen mode: the
	 * spinners in range mode, the single-value box otherwise.
	 */
	private void setRangeMode(boolean isRangeMode) {
		this.endSpinner.setEnabled(isRangeMode);
		this.startSpinner.setEnabled(isRangeMode);
		rangeRadio.setChecked(isRangeMode);
		singleRadio.setChecked(!isRangeMode);
		singleValueBox.setEnabled(!isRangeMode);
	}

	public ConditionBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater mInflater = LayoutInflater.from(context);
		View mView = mInflater.inflate(R.layout.conditionbox, this, true);
		typeCheckBox = (CheckBox) mView.findViewById(R.id.cbType);
		startSpinner = (Spinner) mView.findViewById(R.id.spStart);
		endSpinner = (Spinner) mView.findViewById(R.id.spEnd);
		rangeRadio = (RadioButton) mView.findViewById(R.id.rdoRange);
		singleRadio = (RadioButton) mView.findViewById(R.id.rdoSingle);
		singleValueBox = (SingleValueBox) mView.findViewById(R.id.txtSingleValues);
		helpView = (TextView) mView.findViewById(R.id.txtHelp);
		emptyButton = (MyButton) mView.findViewById(R.id.btnEmpty);
		ViewUtils.styleOrangeButton(emptyButton);
		// 获取自定义属性
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ConditionBox);
		// Only attributes actually present in the XML are visited, so an absent bound keeps its -1
		// default.
		int n = ta.getIndexCount();
		for (int i = 0; i < n; i++) {
			int attr = ta.getIndex(i);
			// Cases are positions in the R.styleable.ConditionBox attribute set; each one accepts
			// either a resource reference or a literal value.
			switch (attr) {
				case R.styleable.ConditionBox_conditionTitle: // 标题
					// A positive resource id means the attribute referenced a string resource;
					// otherwise it is read as a literal string.
					int titleid = ta.getResourceId(R.styleable.ConditionBox_conditionTitle, 0);
					if (titleid > 0) {
						typeCheckBox.setText(getResources().getText(titleid));
					} else {
						typeCheckBox.setText(ta.getString(R.styleable.ConditionBox_conditionTitle));
					}
					break;

				case R.styleable.ConditionBox_conditionStart: // 起始值
					int startId = ta.getResourceId(R.styleable.ConditionBox_conditionStart, 0);
					if (startId > 0) {
						rangeStart = getResources().getInteger(startId);
					} else {
						// A literal integer; 0 when it cannot be read as one.
						rangeStart = ta.getInt(R.styleable.ConditionBox_conditionStart, 0);
					}
					break;

				case R.styleable.ConditionBox_conditionEnd: // 结束值
					int endId = ta.getResourceId(R.styleable.ConditionBox_conditionEnd, 0);
					if (endId > 0) {
						rangeEnd = getResources().getInteger(endId);
					} else {
						rangeEnd = ta.getInt(R.styleable.ConditionBox_conditionEnd, 0);
					}
					break;
			}
		}
		// The TypedArray must be recycled after the last read.
		ta.recycle();

		// Builds the dialog from a fresh matrix_win_analyse layout on every click, so tip views
		// never pile up; filter.getLabel() dereferences filter.
		helpView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LayoutInflater mInflater = LayoutInflater.from(context);
				View mView = mInflater.inflate(R.layout.matrix_win_analyse, null);
				LinearLayout llTips = (LinearLayout) mView.findViewById(R.id.llTips);
				TextView txtTip = ViewUtils.createTextView(context);
				String title = filter.getLabel();
				txtTip.setText(LotteryUtils.getHelpText(filter));
				llTips.addView(txtTip);
				AlertDialog.Builder ad = new AlertDialog.Builder(context);
				ad.setTitle(title);
				ad.setView(mView);
				ad.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				ad.show();
			}
		});

		emptyButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				singleValueBox.setText("");
			}
		});
		// Runs only after the attribute loop, so the spinners are filled with the bounds read from
		// XML.
		setup();
	}

	public void setup() {
		// Once filled, spinner position equals value minus rangeStart, which reset and setValue
		// both rely on; for example, bounds 1..33 give the end value 33 at position 32.
		if (rangeStart > -1 && rangeEnd > 0) {
			ViewUtils.fillNumberSpinner(context, startSpinner, rangeStart, rangeEnd, rangeStart);
			ViewUtils.fillNumberSpinner(context, endSpinner, rangeStart, rangeEnd, rangeEnd);
		}
		// With the checkbox ticked, the single-value box is enabled only when the single radio is
		// selected, so the two input modes never both accept input.
		typeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				rangeRadio.setEnabled(isChecked);
				singleRadio.setEnabled(isChecked);
				startSpinner.setEnabled(isChecked);
				endSpinner.setEnabled(isChecked);
				if (!isChecked) {
					singleValueBox.setEnabled(isChecked);
				} else {
					singleValueBox.setEnabled(singleRadio.isChecked());
				}
			}
		});
		rangeRadio.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setRangeMode(true);
			}
		});

		singleRadio.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setRangeMode(false);
			}
		});

		// Passes the same bounds to the single-value picker so its choices match the spinners.
		singleValueBox.rangeStart = rangeStart;
		singleValueBox.rangeEnd = rangeEnd;
		singleValueBox.title = "请选择要筛选的值";
		rangeRadio.setEnabled(false);
		singleRadio.setEnabled(false);
		startSpinner.setEnabled(false);
		endSpinner.setEnabled(false);
		singleValueBox.setEnabled(false);
	}

	/**
	 * Returns to range mode with the full range selected: position 0 and position rangeEnd -
	 * rangeStart (32 for bounds 1..33).
	 */
	public void reset() {
		typeCheckBox.setChecked(false);
		rangeRadio.setChecked(true);
		singleRadio.setChecked(false);
		startSpinner.setEnabled(false);
		endSpinner.setEnabled(false);
		startSpinner.setSelection(0);
		endSpinner.setSelection(rangeEnd - rangeStart);
		singleValueBox.setText("");
	}

	/**
	 * Adds nothing when the box is unchecked. In range mode it adds "filter_0_start-end", for
	 * example "X_0_3-7"; unselected spinners fall back to "0" and "1". In single mode it adds
	 * "filter_1_text", and an empty single box adds nothing.
	 */
	public void collect(ArrayList types) {
		if (typeCheckBox.isChecked()) {
			String mode = rangeRadio.isChecked() ? "0" : "1";
			String typeName = null;
			if (mode.equals("0")) {
				String start = ViewUtils.getSelectedText(startSpinner, "0");
				String end = ViewUtils.getSelectedText(endSpinner, "1");
				typeName = String.format("%s_%s_%s", filter, mode, start + "-" + end);
			} else {
				if (singleValueBox.getText().toString().length() > 0) {
					typeName = String.format("%s_%s_%s", filter, mode, singleValueBox.getText());
				} else {
					return;
				}
			}
			types.add(typeName);
		}
	}

	/**
	 * Expects at least three "_"-separated fields, so the filter's string form must not contain
	 * "_". For a range, each value minus rangeStart gives the position, so with rangeStart 1 "3-7"
	 * selects positions 2 and 6. An unparsable part falls back to position 0.
	 */
	public void setValue(String givenValue) {
		String[] old = givenValue.split("_");
		typeCheckBox.setChecked(true);
		if (old[1].equals("0")) {
			String[] spValueStrings = old[2].split("-");
			if (spValueStrings.length == 2) {
				startSpinner.setSelection(LotteryUtils.parseIntOrDefault(spValueStrings[0], rangeStart) - rangeStart);
				endSpinner.setSelection(LotteryUtils.parseIntOrDefault(spValueStrings[1], rangeStart) - rangeStart);
				rangeRadio.setChecked(true);
			}
		} else {
			singleRadio.setChecked(true);
			singleValueBox.setText(old[2]);
		}
		// Runs even when the range text did not split into two parts, so the range radio and
		// spinners are still switched on.
		setRangeMode(old[1].equals("0"));
	}

	/**
	 * Reads the spinner's selected text, not the rangeStart field; "0" if nothing is selected.
	 */
	public String getRangeStart() {
		return ViewUtils.getSelectedText(startSpinner, "0");
	}

	/**
	 * Only stores the bound; the spinners change on the next setup call.
	 */
	public void setRangeStart(int rangeStart) {
		this.rangeStart = rangeStart;
	}

	public String getRangeEnd() {
		return ViewUtils.getSelectedText(endSpinner, "1");
	}

	public void setRangeEnd(int rangeEnd) {
		this.rangeEnd = rangeEnd;
	}
}
