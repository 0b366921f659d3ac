/*
 * Lets the user filter bets by odd-to-even ratio, picked from a grid of checkboxes, and turns the
 * selection into a condition string and back. buildViews makes one checkbox per ratio.
 * appendCondition writes the ticked labels as '<type>_1_<contain>_<labels>', with labels joined by
 * '|', and restoreState ticks the boxes whose text matches. The label text itself is the stored
 * value, so saving and restoring both depend on buildViews producing the same labels each time.
 */
package com.valnolix.controls;

import app.lottery.types.StatisticType;

import app.lottery.LotteryUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.valnolix.main.R;

import java.util.ArrayList;

public class Filter_OddEvenRatio extends BallPickerBase {
    /**
     * This string has no mode part, so the contain flag is part 2 and the labels part 3, one index
     * earlier than in the odd/even position filter.
     */
    public void restoreState(String value) {
        typeCheckBox.setChecked(true);
        String[] parameters = value.split("_");

        boolean containMode = (parameters[2].equals("0"));

        // Labels are compared as whole strings, so '3:2' in the saved value ticks only a box whose
        // text is exactly '3:2'.
        String[] groupSplit = parameters[3].split("\\|");
        ArrayList<String> groupArr = new ArrayList<>();
        for(int i=0;i< groupSplit.length;i++)
        {
            groupArr.add(groupSplit[i]);
        }
        //筛选行
        for (int i = 0;i<checkGroup.getChildCount();i++)
        {
            LinearLayout child = (LinearLayout) checkGroup.getChildAt(i);
            //筛选列
            for(int j=0;j<child.getChildCount();j++)
            {
                CheckBox childBox = (CheckBox) child.getChildAt(j);
                if(groupArr.contains(childBox.getText().toString()))
                {
                    childBox.setChecked(true);
                }
            }
        }
        //两种情况：包含、排除
        if(!containMode)
        {
            excludeRadio.setChecked(true);
        }
    }

    public void buildViews()
    {
        // Each list returned here becomes one label by joining its values with ':', so a list
        // {3,2} reads '3:2'.
        ArrayList<ArrayList<Integer>> ratioAllInfo = LotteryUtils.generateSumsInclusive(ballsPerBet,2);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        int index = 0;
        LinearLayout ll = null;
        for(ArrayList<Integer> filters:ratioAllInfo)
        {
            // A new row starts every five boxes, so twelve labels fill rows of 5, 5 and 2.
            if(index == 0 || index%5 == 0)
            {
                ll = new LinearLayout(context);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                ll.setLayoutParams(params1);
                checkGroup.addView(ll);
            }
            CheckBox tx = new CheckBox(context);
            tx.setText(LotteryUtils.joinObjects(":",filters));
            ll.addView(tx);
            index++;
        }
    }

    /**
     * Appends nothing when typeCheckBox is unticked or when no ratio box is ticked.
     */
    public void appendCondition(ArrayList conditions) {
        if (typeCheckBox.isChecked()) {
            ArrayList<String> filterArr = new ArrayList<>();
            filterArr.clear();
            //筛选行
            for (int i = 0;i<checkGroup.getChildCount();i++)
            {
                LinearLayout child = (LinearLayout) checkGroup.getChildAt(i);
                //筛选列
                for(int j=0;j<child.getChildCount();j++)
                {
                    CheckBox childBox = (CheckBox) child.getChildAt(j);
                    if(childBox.isChecked())
                    {
                        // Labels are collected in screen order, row by row and then left to right,
                        // and stored exactly as shown.
                        filterArr.add(childBox.getText().toString());
                    }
                }
            }
            //规范化成合适的格式
            String filterStr = "";
            for(int i=0;i<filterArr.size();i++)
            {
                filterStr += filterArr.get(i);
                if (i != filterArr.size() - 1) {
                    filterStr += "|";
                }
            }

            if (filterStr.length() > 0) {
                // Field order is type, the constant 1, contain flag (0 contain, 1 exclude) and
                // labels, matching the indices restoreState reads.
                conditions.add(String.format("%s_%s_%s_%s", StatisticType.ODDEVENRATIO.toString(), 1, containRadio.isChecked() ? 0 : 1, filterStr));
            }
        }
    }

    /**
     * Needs the view fields bound by the constructor, since both calls use them.
     */
    public void setupLayout() {
        bindClickListeners();
        buildViews();
    }

    /**
     * Only the base reset runs here, as this filter has no per-position rows to restore.
     */
    public void resetSelection() {
        resetChecks();
    }

    /**
     * Binds the same base fields as the other filters, except defaultRadio, alternateRadio and
     * extraGroup, which are left unset here.
     */
    public Filter_OddEvenRatio(Context context,AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.filter_oddevenratio, this, true);
        selectAllButton = rootView.findViewById(R.id.btnAll);
        invertButton = rootView.findViewById(R.id.btnReverse);
        clearButton = rootView.findViewById(R.id.btnEmpty);
        checkGroup = rootView.findViewById(R.id.llRatio);
        containRadio = rootView.findViewById(R.id.rdoContain);
        excludeRadio = rootView.findViewById(R.id.rdoExclude);
        typeCheckBox = rootView.findViewById(R.id.cbType);
        analysisView = rootView.findViewById(R.id.txtHelp);
    }
}
