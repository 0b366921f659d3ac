/*
 * Builds a filter panel with one row per ball position, each holding a tail-digit box limited to
 * 0–9 and a two-button include/exclude group, and turns those rows into a filter string. reset
 * creates blank rows, and restoreState rebuilds them from a saved string. collectFilter reads the
 * rows back and clearInputs blanks them. Both find a row's parts by child position, so they depend
 * on the child order that buildRows creates.
 */
package com.valnolix.controls;

import app.lottery.types.StatisticType;

import app.lottery.LotteryUtils;
import app.lottery.ViewUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valnolix.main.R;

import java.util.ArrayList;

/**
 * One row per ball position of a bet, each with a tail digit (0–9) and an include/exclude choice.
 * Serialized as "TAILLOCATION_0_vals_types_fixed", with vals and types joined by "|".
 */
public class Filter_TailLocation extends BallPickerBase {
    /**
     * Inflates the layout into this view and binds the row container, and the checkbox that
     * collectFilter requires before it emits anything.
     */
    public Filter_TailLocation(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View v = LayoutInflater.from(context).inflate(R.layout.filter_taillocation, this, true);
        extraGroup = v.findViewById(R.id.llSelfsetting);
        typeCheckBox = v.findViewById(R.id.cbType);
        analysisView = v.findViewById(R.id.txtHelp);
    }

    /**
     * Splits on "_" and takes positions 2 (values) and 3 (types), so a string with fewer than four
     * parts throws. Checking typeCheckBox makes the restored filter emit again. For example,
     * "TAILLOCATION_0_3|-1_0|1_" gives vals ["3","-1"] and types ["0","1"]. Java's split drops the
     * trailing empty part, which is harmless because only parts 2 and 3 are read.
     */
    public void restoreState(String str) {
        String []parts = str.split("_");
        typeCheckBox.setChecked(true);
        String []vals = parts[2].split("\\|");
        String []types = parts[3].split("\\|");
        // buildRows reads vals[index] and types[index] for every row. Non-empty arrays shorter
        // than ballsPerBet throw.
        buildRows(vals,types);
    }

    public void buildRows(String []vals, String []types) {
        // Clearing first makes each call replace the rows rather than append to them.
        extraGroup.removeAllViews();
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 3f);
        for (int index = 0; index < ballsPerBet; index++) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            // The single lp1 object is shared by every row, so setting its margins on each pass
            // only repeats the same values.
            lp1.setMargins(5,5,5,5);
            linearLayout.setLayoutParams(lp1);
            TextView label = ViewUtils.createTextView(context);
            label.setText("第" + (index + 1) + "位：");
            linearLayout.addView(label);
            SingleValueBox singleValueBox = new SingleValueBox(context, null);
            singleValueBox.rangeStart = 0; singleValueBox.rangeEnd = 9;
            // Null or empty arrays (as reset passes) leave every box blank. "-1" is the marker
            // collectFilter writes for an unfilled position, so it is also left blank.
            if(vals != null && vals.length > 0) {
                if(!vals[index].equals("-1")) {
                singleValueBox.setText(vals[index]);
                }
            }
            singleValueBox.title = "请选择尾数";
            singleValueBox.setLayoutParams(lp2);
            linearLayout.addView(singleValueBox);
            String currentType;
            // Without saved types every row defaults to "0", which checks the include button. A
            // type other than "0" or "1" leaves both buttons unchecked.
            currentType = (types != null && types.length > 0) ? types[index] : "0";
            RadioGroup radioGroup = new RadioGroup(context);
            radioGroup.setOrientation(RadioGroup.HORIZONTAL);
            RadioButton rdoRadioButton = new RadioButton(context);
            // The two buttons in each row get different ids, so the RadioGroup can track which one
            // is checked and keep them exclusive.
            rdoRadioButton.setId(100 + index);
            rdoRadioButton.setText("包含");
            rdoRadioButton.setChecked(currentType.equals("0"));
            radioGroup.addView(rdoRadioButton);
            RadioButton rdoRadioButton2 = new RadioButton(context);
            rdoRadioButton2.setId(200 + index);
            rdoRadioButton2.setText("排除");
            rdoRadioButton2.setChecked(currentType.equals("1"));
            radioGroup.addView(rdoRadioButton2);
            linearLayout.addView(radioGroup);
            // Each row holds the label at child 0, the value box at 1 and the radio group at 2.
            // collectFilter and clearInputs cast by these indices.
            extraGroup.addView(linearLayout);
        }
    }
    /**
     * Emits nothing unless typeCheckBox is checked. For two rows, one with "3" and include and one
     * empty with exclude, it yields values "3" and "-1" and types 0 and 1.
     */
    public void collectFilter(ArrayList filters){
        if(typeCheckBox.isChecked()) {
            ArrayList<String> vals = new ArrayList<>();
            ArrayList<Integer> types = new ArrayList<>();
            for (int index = 0; index < extraGroup.getChildCount(); index++) {
                LinearLayout linearLayout = (LinearLayout) extraGroup.getChildAt(index);
                SingleValueBox singleValueBox = (SingleValueBox) linearLayout.getChildAt(1);
                String text = singleValueBox.getText().toString();
                if(text.length() == 0){
                    text = "-1";//未填写时记为-1
                }
                vals.add(text);
                RadioGroup group = (RadioGroup) linearLayout.getChildAt(2);
                RadioButton rdoTmp = (RadioButton) group.getChildAt(0);
                // Only the first button is tested, so a row with neither button checked is
                // recorded as exclude.
                types.add(rdoTmp.isChecked() ? 0 : 1); //包含记为0，排除记为1
            }
            // With no rows nothing is added to filters.
            if (vals.size() > 0) {
                // When stats.groups is null the last field is an empty string.
                String fixed = stats.groups == null? "" : LotteryUtils.joinStrings("|", stats.groups.getAllGroups());
                String result = String.format("%s_%s_%s_%s_%s",
                        StatisticType.TAILLOCATION.toString(), 0, LotteryUtils.joinStrings("|", vals),
                        LotteryUtils.joinNumbers("|", types, false),
                        fixed);
                filters.add(result);
            }
        }
    }

    public void reset(){
        // Rows are built with null arrays, so every box starts blank and every row starts on
        // include.
        bindClickListeners();
        buildRows(null, null);
    }

    public void clearInputs() {
        resetChecks();
        // Checking the first button of each group unchecks the exclude button, so every row
        // returns to include.
        for (int index = 0; index < extraGroup.getChildCount(); index++) {
            LinearLayout linearLayout = (LinearLayout) extraGroup.getChildAt(index);
            SingleValueBox singleValueBox = (SingleValueBox) linearLayout.getChildAt(1);
            singleValueBox.setText("");
            RadioGroup radioGroup = (RadioGroup) linearLayout.getChildAt(2);
            RadioButton rdoRadioButton = (RadioButton) radioGroup.getChildAt(0);
            rdoRadioButton.setChecked(true);
        }
    }

}
