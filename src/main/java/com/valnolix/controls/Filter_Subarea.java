/*
 * Lets the user split the number pool into zones and filter bets by how many of their numbers fall
 * in each zone. A count spinner picks the zone count, and its listener rebuilds one row per zone
 * (start and end spinners plus a count box) and a grid of count combinations for default mode.
 * appendCondition writes '<type>_1_<mode>_<contain>_<ranges>_<config>'. restoreState parses that
 * string, sets the radios and parks the ranges and config in savedRanges and savedValues. The next
 * selection event passes them to buildSubareaRows and clears them, so restored values apply only
 * once.
 */
package com.valnolix.controls;

import app.lottery.types.StatisticType;

import model.NumberSelection;

import app.lottery.LotteryUtils;
import app.lottery.ViewUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.valnolix.main.R;

import java.util.ArrayList;

public class Filter_Subarea extends BallPickerBase {
    /**
     * Holds the zone count, offered from 2 to poolSize / 3; each selection rebuilds the zone rows
     * and the combination grid.
     */
    Spinner subareaCountSpinner;
    /**
     * Part 4 holds the ranges as 'start,end' for each zone, joined by '|', and part 5 holds the
     * config. The number of ranges sets the zone count.
     */
    public void restoreState(String value) {
        typeCheckBox.setChecked(true);

        String[] parameters = value.split("_");
        boolean containMode = (parameters[3].equals("0"));

        boolean useSelfSeting = parameters[2].equals("1");

        //range
        String[] rangesStr = parameters[4].split("\\|");

        savedRanges = new ArrayList<>();
        for (int i = 0; i < rangesStr.length; i++) {
            savedRanges.add(LotteryUtils.parseIntArray(rangesStr[i].split(",")));
        }

        String[] configStr = parameters[5].split("\\|");
        savedValues = new ArrayList<>();
        for (int i = 0; i < configStr.length; i++) {
            savedValues.add(LotteryUtils.parseIntArray(configStr[i].split(",")));
        }

        // The radios are set before the spinner changes, because buildSubareaRows reads them to
        // decide whether the saved config ticks grid boxes or fills the count boxes.
        if (useSelfSeting) {
            defaultRadio.setChecked(false);
            alternateRadio.setChecked(true);
        }
        if (!containMode) {
            excludeRadio.setChecked(true);
        }
        int subareaCount = savedRanges.size();

        // The zone count runs from 2 to poolSize / 3, e.g. 2 to 11 for 33 numbers.
        ViewUtils.fillNumberSpinner(context,subareaCountSpinner, 2, poolSize / 3, subareaCount);
    }

    /**
     * val is the zone count. A non-empty ranges list needs at least val {start, end} entries.
     * configArr is read only when non-empty: as columns of ticked combinations in default mode, or
     * as one value array per zone in the other mode.
     */
    public void buildSubareaRows(int val, ArrayList<int[]> ranges, ArrayList<int[]> configArr) {
        //挂载子筛选区域
        ArrayList<String> checkedValArr = new ArrayList<>();
        // In default mode, configArr holds one array per zone, and entry i across those arrays
        // forms one ticked combination; {{1,2},{2,2},{2,1}} with 3 zones gives '122' and '221'.
        // The digits are concatenated without separators, so they match labels only while every
        // count stays below 10.
        if (defaultRadio.isChecked() && configArr != null && configArr.size() > 0)
            for (int i = 0; i < configArr.get(0).length; i++) {
                String itemStr = "";

                for (int p = 0; p < val; p++) {

                    itemStr += configArr.get(p)[i];
                }

                checkedValArr.add(itemStr);
            }

        extraGroup.removeAllViews();
        MarginLayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 3f);
        // Each row's children, in order, are label, start spinner, '至' label, end spinner, label
        // and count box; appendCondition reads indices 1, 3 and 5.
        for (int i = 0; i < val; i++) {
            //单数之间是文本和单选框，单选框看作一个整体
            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            params.setMargins(5, 5, 5, 5);
            ll.setLayoutParams(params);
            //文本
            TextView tv = ViewUtils.createTextView(context);
            tv.setText((i + 1) + "区：");
            ll.addView(tv);
            // Default zones hold ceil(poolSize / val) numbers each; 33 numbers in 3 zones give
            // 1-11, 12-22 and 23-33.
            int start;
            int end;
            //每区中开始号下拉框的初始值
            int zoneSize = (int) Math.ceil(poolSize * 1.0 / val);
            //算最后一个数时，要修正
            if (zoneSize * val - poolSize >= zoneSize) {
                // Rounding up overshot by a whole zone or more, so the last start number would
                // pass poolSize. For 31 numbers in 10 zones, 4 each overshoots by 9. Using 3 each
                // instead, the last zone runs 28-31 and takes the rest.
                zoneSize = (int) Math.floor(poolSize * 1.0 / val);
            }
            start = zoneSize * i + 1;
            // Saved ranges replace both ends. Without them the computed start is used and the last
            // zone ends at poolSize, so 33 numbers in 3 zones give the second row (i = 1) the
            // range 12 to 22.
            if (ranges != null && ranges.size() != 0) {
                start = ranges.get(i)[0];
                end = ranges.get(i)[1];
            } else {
                end = (i == val - 1) ? poolSize : zoneSize * (i + 1);
            }
            //开始号下拉框
            Spinner sp = new Spinner(context);
            ViewUtils.fillNumberSpinner(context, sp, 1, poolSize, start);
            ll.addView(sp);
            //至
            tv = ViewUtils.createTextView(context);
            tv.setText("至");
            ll.addView(tv);
            //结束号下拉框
            sp = new Spinner(context);
            ViewUtils.fillNumberSpinner(context, sp, 1, poolSize, end);
            ll.addView(sp);
            //出现个数
            tv = ViewUtils.createTextView(context);
            tv.setText("出现个数：");
            ll.addView(tv);
            //出现个数选择框
            SingleValueBox numberBox = new SingleValueBox(context,null);
            numberBox.rangeStart = 0;
            // The count box allows 0 to ballsPerBet numbers per zone.
            numberBox.rangeEnd = ballsPerBet;
            numberBox.title = "请选择要筛选的值";
            // In the second mode, each zone's saved values go into its own box as comma-separated
            // text.
            if (alternateRadio.isChecked() && configArr != null && configArr.size() > 0)
                numberBox.setText(LotteryUtils.joinIntArray(",", configArr.get(i), false));
            numberBox.setLayoutParams(params1);
            ll.addView(numberBox);
            //挂载到底部
            extraGroup.addView(ll);
        }
        //选框
        //获取所有可选择的值
        ArrayList<ArrayList<Integer>> numberArr = LotteryUtils.generateSums(ballsPerBet, val);
        //根据每行数据给出其中会显示的值
        ArrayList<ArrayList<Integer>> showArrAll = new ArrayList<>();
        //以不可能值来的低值做除法
        int lowData = (int) Math.ceil(ballsPerBet / (val * 1.0));
        // Each combination is listed once, under the largest value it contains in the range
        // ballsPerBet - (val - 1) down to lowData. Values are taken highest first. With 5 balls
        // and 3 zones, i runs 3 then 2.
        for (int i = ballsPerBet - (val - 1); i >= lowData; i--) {
            for (ArrayList<Integer> arr : numberArr) {
                //已有这个值得，就挂载到对应的数组中
                if (arr.contains(i)) {
                    showArrAll.add(arr);
                }
            }
            //将选出的值从原来的备用集合抹去
            for (int m = 0; m < numberArr.size(); m++) {
                if (numberArr.get(m).contains(i)) {
                    // Removing by index while walking forward would skip the next list, so m steps
                    // back after each removal.
                    numberArr.remove(m);
                    m--;
                }
            }
        }

        checkGroup.removeAllViews();
        LinearLayout.LayoutParams llparam1 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        int index = 0;
        LinearLayout ll = null;
        // Rows hold 4 boxes for fewer than 6 zones, and 3 boxes from 6 zones up.
        int max = (val < 6) ? 4 : 3;
        for (ArrayList<Integer> filters : showArrAll) {
            // Combinations with an empty zone are not offered as boxes.
            if (filters.contains(0))
                continue;
            if (index == 0 || index % max == 0) {
                ll = new LinearLayout(context);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                ll.setLayoutParams(llparam1);
                checkGroup.addView(ll);
            }
            CheckBox tx = new CheckBox(context);
            // The label is the counts with no separator, so {2,2,1} gives '221', the same form
            // checkedValArr is built in.
            String itemStr = LotteryUtils.joinObjects("", filters);
            tx.setText(itemStr);
            if (checkedValArr.contains(itemStr)) {
                tx.setChecked(true);
            }
            ll.addView(tx);
            index++;
        }
    }

    /**
     * Collects ranges from every row first. In default mode it then replaces the per-row config
     * with the ticked grid labels. NumberSelection only carries the two lists and the contain flag
     * here.
     */
    public void appendCondition(ArrayList conditions) {
        if (typeCheckBox.isChecked()) {
            NumberSelection ns = new NumberSelection();
            for (int i = 0; i < extraGroup.getChildCount(); i++) {
                int[] oneItem = new int[2];
                LinearLayout subItems = (LinearLayout) extraGroup.getChildAt(i);
                // Children 1 and 3 of a row are its start and end spinners.
                Spinner sp = (Spinner) subItems.getChildAt(1);

                oneItem[0] = ViewUtils.getSelectedInt(sp, 1);
                sp = (Spinner) subItems.getChildAt(3);
                oneItem[1] = ViewUtils.getSelectedInt(sp, 1);
                ns.redNumbers.add(oneItem);
                //config
                SingleValueBox numberBox = (SingleValueBox) subItems.getChildAt(5);
                // The count box text is split on ',', so '1,2' gives {1,2} for that zone.
                String[] valStr = numberBox.getText().toString().split(",");
                ns.blueNumbers.add(LotteryUtils.parseIntArray(valStr));
            }
            //default
            ArrayList<String> choiceVal = new ArrayList<>();
            if (defaultRadio.isChecked()) {
                // Drops the per-row counts read above, because default mode takes its values from
                // the grid alone.
                ns.blueNumbers.clear();
                for (int i = 0; i < checkGroup.getChildCount(); i++) {
                    LinearLayout ll = (LinearLayout) checkGroup.getChildAt(i);
                    for (int j = 0; j < ll.getChildCount(); j++) {
                        CheckBox cb = (CheckBox) ll.getChildAt(j);
                        if (cb.isChecked()) {
                            choiceVal.add(cb.getText().toString());
                        }
                    }
                }
                if (choiceVal.size() > 0) {
                    // Transposes the labels so that array i holds digit i of every ticked label.
                    // '122' and '221' give {1,2}, {2,2} and {2,1}, the form buildSubareaRows turns
                    // back into labels. The first label's length sets how many arrays are made.
                    int maxP = choiceVal.get(0).length();
                    for (int i = 0; i < maxP; i++) {
                        ArrayList<Integer> choiceIntVal = new ArrayList<>();
                        for (int p = 0; p < choiceVal.size(); p++) {
                            String cat = choiceVal.get(p).substring(i, i + 1);
                            // A character that cannot be parsed as a number becomes 0.
                            choiceIntVal.add(LotteryUtils.parseIntOrDefault(cat, 0));
                        }
                        int[] oneArr = new int[choiceIntVal.size()];
                        for (int j = 0; j < choiceIntVal.size(); j++) {
                            oneArr[j] = choiceIntVal.get(j);
                        }
                        ns.blueNumbers.add(oneArr);
                    }
                }
            }
            ns.enabled = containRadio.isChecked();

            String itemStrConfig = "";
            String itemStrRange = "";
            for (int i = 0; i < ns.redNumbers.size(); i++) {
                itemStrRange += LotteryUtils.joinIntArray(",", (int[]) ns.redNumbers.get(i), false);
                if (i != ns.redNumbers.size() - 1) {
                    itemStrRange += "|";
                }
            }
            for (int i = 0; i < ns.blueNumbers.size(); i++) {
                itemStrConfig += LotteryUtils.joinIntArray(",", (int[]) ns.blueNumbers.get(i), false);
                if (i != ns.blueNumbers.size() - 1) {
                    itemStrConfig += "|";
                }
            }
            // In default mode with no box ticked, the config string is empty and no condition is
            // added.
            if (itemStrConfig.length() > 0) {
                // Field order is type, the constant 1, mode (0 default), contain (0 contain, 1
                // exclude), ranges and config, matching parameters[2] to [5] in restoreState.
                conditions.add(String.format("%s_%s_%s_%s_%s_%s", StatisticType.SUBAREA.toString(), 1, defaultRadio.isChecked() ? 0 : 1, ns.enabled ? 0 : 1, itemStrRange, itemStrConfig));
            }
        }
    }

    /**
     * Fills the spinner with 3 selected and hooks up its listener, then builds three rows directly
     * rather than waiting for a selection event.
     */
    public void setupLayout() {
        bindClickListeners();
        ViewUtils.fillNumberSpinner(context, subareaCountSpinner, 2, poolSize / 3, 3);
        subareaCountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int count = ViewUtils.getSelectedInt(subareaCountSpinner, 3);
                // The lists saved by restoreState are used for this rebuild only. Nulling them
                // means later count changes fall back to computed zones and no preset ticks.
                buildSubareaRows(count, savedRanges, savedValues);
                savedRanges = null;
                savedValues = null;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        buildSubareaRows(3, null, null);
    }

    /**
     * Sets the spinner back to 3 zones and the radios back to default mode and contain. The zone
     * rows are not rebuilt by this method itself.
     */
    public void resetSelection() {
        ViewUtils.fillNumberSpinner(context, subareaCountSpinner, 2, poolSize / 3, 3);
        typeCheckBox.setChecked(false);
        alternateRadio.setChecked(false);
        if (defaultRadio != null)
            defaultRadio.setChecked(true);
        if (containRadio != null)
            containRadio.setChecked(true);
    }

    /**
     * Set by restoreState and cleared after one use by the spinner listener; null means there are
     * no saved values.
     */
    ArrayList<int[]> savedRanges;
    ArrayList<int[]> savedValues;

    /**
     * Also binds the zone-count spinner, which setupLayout fills and hooks up afterwards.
     */
    public Filter_Subarea(Context context,AttributeSet attrs) {
        super(context,attrs);
        this.context = context;

        View rootView = LayoutInflater.from(context).inflate(R.layout.filter_subarea, this, true);
        checkGroup = rootView.findViewById(R.id.llRatio);
        extraGroup = rootView.findViewById(R.id.llSelfsetting);
        selectAllButton = rootView.findViewById(R.id.btnAll);
        invertButton = rootView.findViewById(R.id.btnReverse);
        clearButton = rootView.findViewById(R.id.btnEmpty);
        defaultRadio = rootView.findViewById(R.id.rdoSettingMode_0);
        alternateRadio = rootView.findViewById(R.id.rdoSettingMode_1);
        containRadio = rootView.findViewById(R.id.rdoContain);
        excludeRadio = rootView.findViewById(R.id.rdoExclude);
        typeCheckBox = rootView.findViewById(R.id.cbType);
        analysisView = rootView.findViewById(R.id.txtHelp);

        subareaCountSpinner = rootView.findViewById(R.id.spSubareaCount);
    }
}
