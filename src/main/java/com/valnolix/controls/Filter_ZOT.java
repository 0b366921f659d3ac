/*
 * Builds a filter panel with two setting modes. In default mode the user ticks checkboxes labelled
 * with colon-joined number triples. In alternate mode the user types comma-separated numbers into
 * three boxes limited to 0..ballsPerBet. collectFilter turns either mode into
 * "ZOT_1_mode_contain_values", where values is three comma lists joined by "|", and restoreState
 * parses that same layout back into the checkboxes or the boxes. reset must build the checkboxes
 * before restoreState can tick any of them.
 */
package com.valnolix.controls;

import app.lottery.types.StatisticType;

import app.lottery.LotteryUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.valnolix.main.R;

import java.util.ArrayList;

public class Filter_ZOT extends BallPickerBase {
    /**
     * One box per column of the value string: the first, second and third number of a triple.
     */
    SingleValueBox firstValueBox, secondValueBox, thirdValueBox;

    public Filter_ZOT(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View v = LayoutInflater.from(context).inflate(R.layout.filter_zot, this, true);
        selectAllButton = v.findViewById(R.id.btnAll);
        invertButton = v.findViewById(R.id.btnReverse);
        clearButton = v.findViewById(R.id.btnEmpty);
        checkGroup = v.findViewById(R.id.llRatio);
        defaultRadio = v.findViewById(R.id.rdoSettingMode_0);
        alternateRadio = v.findViewById(R.id.rdoSettingMode_1);
        containRadio = v.findViewById(R.id.rdoContain);
        excludeRadio = v.findViewById(R.id.rdoExclude);
        firstValueBox = v.findViewById(R.id.txtSingleValues_ZOT_0);
        secondValueBox = v.findViewById(R.id.txtSingleValues_ZOT_1);
        thirdValueBox = v.findViewById(R.id.txtSingleValues_ZOT_2);
        typeCheckBox = v.findViewById(R.id.cbType);
        analysisView = v.findViewById(R.id.txtHelp);
    }

    /**
     * An empty box yields the single value -1, which marks the column as unset. restoreState then
     * leaves that box blank. Otherwise each comma part goes through parseIntOrDefault with 0 as
     * the fallback, so "1,2" gives [1,2].
     */
    private ArrayList parseValues(SingleValueBox box) {
        String str = box.getText().toString();
        ArrayList vals = new ArrayList();
        if (str.length() > 0) {
            String[] arr = str.split(",");
            for (String tmp : arr) {
                vals.add(LotteryUtils.parseIntOrDefault(tmp, 0));
            }
        } else {
            vals.add(-1);
        }
        return vals;
    }

    public void restoreState(String str) {
        typeCheckBox.setChecked(true);
        String []parts = str.split("_");
        // Position 3 holds the contain flag ("0" means contain) and position 2 holds the mode ("1"
        // means alternate), matching the order collectFilter writes them.
        boolean radioContain = parts[3].equals("0");
        boolean selfMode = parts[2].equals("1");
        String []vals = parts[4].split("\\|");
        // In default mode the three columns are zipped back into triples. For example,
        // "0,1|2,1|1,1" gives "0:2:1" and "1:1:1", and any checkbox whose text equals one of these
        // is ticked.
        if(!selfMode) {
            ArrayList<int[]> colVals = new ArrayList<>();
            for(int index = 0; index < vals.length; index++) {
                int []tmp = LotteryUtils.parseIntArray(vals[index].split(","));
                colVals.add(tmp);
            }
            // The count comes from the first column, so the second and third columns must be at
            // least that long. The string must also hold at least three columns.
            int size = colVals.get(0).length;
            ArrayList<String> combos = new ArrayList<>();
            for(int i = 0; i < size; i++) {
                String combo = colVals.get(0)[i] +":"+ colVals.get(1)[i] +":"+ colVals.get(2)[i];
                combos.add(combo);
            }
            for(int index = 0; index < checkGroup.getChildCount(); index++) {
                LinearLayout linearLayout = (LinearLayout) checkGroup.getChildAt(index);
                for(int i = 0; i < linearLayout.getChildCount(); i++) {
                    CheckBox checkBox = (CheckBox) linearLayout.getChildAt(i);
                    if(combos.contains(checkBox.getText().toString())) {
                        checkBox.setChecked(true);
                    }
                }
            }
        } else {
            // "-1" marks a column that collectFilter saw as empty, so that box stays blank.
            if(!vals[0].equals("-1")) {
                firstValueBox.setText(vals[0]);
            }
            if(!vals[1].equals("-1")) {
                secondValueBox.setText(vals[1]);
            }
            if(!vals[2].equals("-1")) {
                thirdValueBox.setText(vals[2]);
            }
        }
        // The radios are changed only away from their default choices. A default-mode or contain
        // string leaves them in whatever state they already have.
        if(selfMode) {
            defaultRadio.setChecked(false);
            alternateRadio.setChecked(true);
        }
        if(!radioContain) {
            excludeRadio.setChecked(true);
        }
    }

    /**
     * Adds rows to checkGroup without removing existing ones. It also sets the value boxes to
     * accept 0 to ballsPerBet.
     */
    public void buildCheckBoxes() {
        ArrayList<ArrayList> sums = LotteryUtils.generateSumsInclusive(ballsPerBet,3);
        // Four checkboxes per row, so ten triples would fill rows of 4, 4 and 2.
        int row = 4;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout linearLayout = null;
        int i = 0;
        for (ArrayList num : sums) {
            if (i == 0 || i % row == 0) {//每行4个
                linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setLayoutParams(lp);
                checkGroup.addView(linearLayout);
            }
            CheckBox cb = new CheckBox(context);
            // The ":"-joined text is what collectFilter splits into three numbers and what
            // restoreState compares against.
            String txt = LotteryUtils.joinObjects(":", num);
            cb.setText(txt);
            linearLayout.addView(cb);
            i++;
        }
        // Each typed value counts balls within one bet, so it can run from 0 to ballsPerBet.
        firstValueBox.rangeStart = secondValueBox.rangeStart = thirdValueBox.rangeStart = 0;
        firstValueBox.rangeEnd = secondValueBox.rangeEnd = thirdValueBox.rangeEnd = ballsPerBet;
    }

    public void collectFilter(ArrayList filters) {
        if(typeCheckBox.isChecked()) {
            ArrayList<String> dataStrings = new ArrayList<>();
            ArrayList<ArrayList> vals = new ArrayList<ArrayList>();
            boolean rbDefault = defaultRadio.isChecked();
            // The list is new here, so this clear has no effect.
            vals.clear();
            if (rbDefault) {
                for (int index = 0; index < checkGroup.getChildCount(); index++) {
                    LinearLayout linearLayout = (LinearLayout) checkGroup.getChildAt(index);
                    for (int i = 0; i < linearLayout.getChildCount(); i++) {
                        CheckBox checkBox = (CheckBox) linearLayout.getChildAt(i);
                        if (checkBox.isChecked()) {
                            dataStrings.add(checkBox.getText().toString());
                        }
                    }
                }
                // With no box ticked, vals stays empty, valString is "" and nothing is added.
                if (dataStrings.size() > 0) {
                    ArrayList<Integer> vals1 = new ArrayList<>();
                    ArrayList<Integer> vals2 = new ArrayList<>();
                    ArrayList<Integer> vals3 = new ArrayList<>();
                    // Splits each ticked triple into columns. Ticked "0:2:1" and "1:1:1" give
                    // [0,1], [2,1] and [1,1], which become "0,1|2,1|1,1". Each text must split
                    // into at least three numbers.
                    for (int i = 0; i < dataStrings.size(); i++) {
                        int []tmp = LotteryUtils.parseIntArray(dataStrings.get(i).split(":"));
                        vals1.add(tmp[0]);
                        vals2.add(tmp[1]);
                        vals3.add(tmp[2]);
                    }
                    vals.add(vals1);
                    vals.add(vals2);
                    vals.add(vals3);
                }
            } else {
                // Alternate mode always yields three lists, so a filter is emitted even when every
                // box is empty ("-1|-1|-1").
                vals.add(parseValues(firstValueBox));
                vals.add(parseValues(secondValueBox));
                vals.add(parseValues(thirdValueBox));
            }
            String valString  = "";
            for(int index = 0; index < vals.size(); index++) {
                valString += LotteryUtils.joinNumbers(",", vals.get(index), false);
                if(index != vals.size() - 1) {
                    valString += "|";
                }
            }
            if (valString.length() > 0) {
                // The fields land at positions 2 (mode), 3 (contain) and 4 (values) after
                // splitting on "_", which is the order restoreState reads.
                String result = String.format("%s_%s_%s_%s_%s",
                        StatisticType.ZOT.toString(), 1,
                        rbDefault ? 0 : 1,
                        containRadio.isChecked() ? 0 : 1, //包含记为0，排除记为1
                        valString);
                filters.add(result);
            }
        }
    }

    public void reset(){
        bindClickListeners();
        // buildCheckBoxes appends, so each call to reset adds another full set of checkbox rows.
        buildCheckBoxes();
    }

    public void clearInputs() {
        resetChecks();
        // With the boxes emptied, alternate mode would next emit -1 for every column.
        firstValueBox.setText("");
        secondValueBox.setText("");
        thirdValueBox.setText("");
    }

}
