/*
 * Lets the user filter bets by the odd/even pattern at each ball position, and turns that choice
 * into a condition string and back again. setupLayout builds two areas. One holds preset pattern
 * checkboxes, made only for 5 or 6 balls. The other holds one row per position, each with even,
 * odd and either radio buttons. appendCondition reads whichever area the mode radio selects and
 * appends '<type>_1_<mode>_<contain>_<groups>' to the caller's list; restoreState parses that same
 * string back into the views, so it needs buildViews to have run first.
 */
package com.valnolix.controls;

import app.lottery.types.StatisticType;

import model.Constants;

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

/**
 * The view fields (checkGroup, extraGroup, the mode and contain radios, typeCheckBox) live in
 * BallPickerBase and are bound in the constructor. Every method below casts children of those
 * groups by position, so the view tree must match what buildViews creates.
 */
public class Filter_OddEvenLocation extends BallPickerBase {
    /**
     * Reads a string in the form appendCondition writes: part 2 is the mode (1 = per-position
     * rows), part 3 the contain flag (0 = contain) and part 4 the groups. It only ticks or checks
     * controls and never unticks any, so earlier ticks remain unless the filter is reset first.
     */
    public void restoreState(String value) {
        typeCheckBox.setChecked(true);
        // Needs at least five '_' parts; a shorter string throws ArrayIndexOutOfBoundsException at
        // the parameters lookups below.
        String[] parameters = value.split("_");

        boolean containMode = (parameters[3].equals("0"));

        boolean useSelfSeting = parameters[2].equals("1");
        String[] groupSplit = parameters[4].split("\\|");
        ArrayList<String[]> groupArr = new ArrayList<>();
        for(int i=0;i< groupSplit.length;i++)
        {
            groupArr.add(groupSplit[i].split(","));
        }
        if(!useSelfSeting)
        {
            // Default mode rebuilds each saved group into its checkbox label, so boxes can be
            // matched by their text.
            ArrayList<String> filterNames = new ArrayList<>();
            for (int index=0;index<groupArr.size();index++)
            {
                ArrayList<String> ballCode = new ArrayList<>();
                // Every group must have at least ballsPerBet entries. "0" becomes 偶 and anything
                // else 奇, so "1,0,1,1,0" gives "奇偶奇奇偶". That string must equal a checkbox label
                // exactly to tick it.
                for (int j=0;j<ballsPerBet;j++)
                {
                    ballCode.add(groupArr.get(index)[j].equals("0")?"偶":"奇");
                }
                filterNames.add(LotteryUtils.joinStrings("", ballCode));
            }
            //筛选行
            for (int i = 0;i<checkGroup.getChildCount();i++)
            {
                // checkGroup holds horizontal rows of checkboxes, so matching walks each row and
                // then each box in it.
                LinearLayout child = (LinearLayout) checkGroup.getChildAt(i);
                //筛选列
                for(int j=0;j<child.getChildCount();j++)
                {
                    CheckBox childBox = (CheckBox) child.getChildAt(j);
                    if(filterNames.contains(childBox.getText().toString()))
                    {
                        childBox.setChecked(true);
                    }
                }
            }
        }
        else
        {
            //筛选行
            for (int i = 0;i<extraGroup.getChildCount();i++)
            {
                LinearLayout child = (LinearLayout) extraGroup.getChildAt(i);
                // Child 0 of a row is the position label and child 1 the RadioGroup, whose buttons
                // are even, odd and either in that order, as buildViews adds them.
                RadioGroup childGroup = (RadioGroup) child.getChildAt(1);
                RadioButton rdoEven = (RadioButton) childGroup.getChildAt(0);
                RadioButton rdoOdd = (RadioButton) childGroup.getChildAt(1);
                RadioButton rdoEither = (RadioButton) childGroup.getChildAt(2);
                // Self mode stores a single group holding one value per row, so row i reads entry
                // i of group 0; that group needs at least as many values as there are rows.
                String groupVal =  groupArr.get(0)[i];
                if(groupVal.equals("0"))
                {
                    rdoEven.setChecked(true);
                }
                if(groupVal.equals("1"))
                {
                    rdoOdd.setChecked(true);
                }
                if(groupVal.equals("2"))
                {
                    rdoEither.setChecked(true);
                }
            }
        }
        //四种情况：自定义模式+包含，自定义模式+排除、默认模式+包含，默认模式+排除
        if(useSelfSeting)
        {
            defaultRadio.setChecked(false);
            alternateRadio.setChecked(true);
        }
        // The contain radio is left as it is when the flag is 0; only the exclude case is set
        // here.
        if(!containMode)
        {
            excludeRadio.setChecked(true);
        }
    }

    /**
     * Preset patterns exist only for 5 or 6 balls. For any other count checkGroup stays empty, and
     * default mode then never yields a condition.
     */
    public void buildViews() {
        //创建布局
        int num = ballsPerBet;
        if (num == 5 || num == 6) {
            String[] names = num == 5 ? Constants.ODD_EVEN_FIVE : Constants.ODD_EVEN_SIX;
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            );
            int index = 0;
            LinearLayout ll = null;
            for (String filter : names) {
                // A new row starts at every even index, so boxes sit two per row: labels 0 and 1
                // in row one, 2 and 3 in row two.
                if (index == 0 || index % 2 == 0) {
                    ll = new LinearLayout(context);
                    ll.setOrientation(LinearLayout.HORIZONTAL);
                    ll.setLayoutParams(params1);
                    checkGroup.addView(ll);
                }
                CheckBox cb = new CheckBox(context);
                cb.setText(filter);
                ll.addView(cb);
                index++;
            }
        }
        //挂载子筛选区域
        extraGroup.removeAllViews();
        MarginLayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 3f);
        for (int i = 0; i < ballsPerBet; i++) {
            //单数之间是文本和单选框，单选框看作一个整体
            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            // The same params object is shared by every row, so each call sets identical margins
            // again.
            params.setMargins(5, 5, 5, 5);
            ll.setLayoutParams(params);
            //文本
            TextView tv = ViewUtils.createTextView(context);
            tv.setText("第" + (i + 1) + "位奇偶：");
            ll.addView(tv);
            //单选框
            RadioGroup grp = new RadioGroup(context);
            grp.setOrientation(LinearLayout.HORIZONTAL);
            RadioButton radioButton = new RadioButton(context);
            // RadioGroup keeps only one button checked by id, so ids differ per row. Row i = 1
            // gets 101, 201 and 301, and ids stay unique while ballsPerBet is below 100.
            radioButton.setId(i + 100);
            radioButton.setText("偶数");
            grp.addView(radioButton);
            radioButton = new RadioButton(context);
            radioButton.setId(i + 200);
            radioButton.setText("奇数");
            grp.addView(radioButton);
            radioButton = new RadioButton(context);
            radioButton.setId(i + 300);
            radioButton.setText("不限");
            // Either starts checked, so an untouched row stands for no limit and gives 2 in
            // appendCondition.
            radioButton.setChecked(true);
            grp.addView(radioButton);
            ll.addView(grp);
            //挂载到底部
            extraGroup.addView(ll);
        }
    }

    /**
     * Adds nothing unless typeCheckBox is ticked. defaultRadio alone decides which area is read,
     * and the same radio sets the mode digit, so the output and restoreState agree on its layout.
     */
    public void appendCondition(ArrayList conditions) {
        if (typeCheckBox.isChecked()) {
            ArrayList<int[]> filterArr = new ArrayList<>();
            boolean defType = defaultRadio.isChecked();
            filterArr.clear();
            //default
            if (defType) {
                for (int i = 0; i < checkGroup.getChildCount(); i++) {
                    LinearLayout child = (LinearLayout) checkGroup.getChildAt(i);
                    for (int j = 0; j < child.getChildCount(); j++) {
                        //将所有被选中的条件分割成的数组填入filterArr
                        CheckBox childBox = (CheckBox) child.getChildAt(j);
                        if (childBox.isChecked()) {
                            // Each ticked label becomes its own group of one int per position, and
                            // groups keep the on-screen order.
                            int[] aItem = new int[ballsPerBet];
                            String str = childBox.getText().toString();
                            for(int p=0;p<ballsPerBet;p++)
                            {
                                // Converts a label to numbers, one character per position: "奇偶奇偶奇"
                                // gives {1,0,1,0,1}. Labels need at least ballsPerBet
                                // characters.
                                aItem[p] = str.substring(p,p+1).equals("偶")?0:1;
                            }
                            filterArr.add(aItem);
                        }
                    }
                }
            }
            //self
            else
            {
                // Self mode produces a single group for all rows, with 0 for even, 1 for odd and 2
                // for either. Rows set to even, either, odd, odd, either give {0,2,1,1,2}.
                int[] condition = new int[ballsPerBet];
                //筛选行
                for (int i = 0;i<extraGroup.getChildCount();i++)
                {
                    LinearLayout child = (LinearLayout) extraGroup.getChildAt(i);
                    //筛选列
                    RadioGroup childGroup = (RadioGroup) child.getChildAt(1);
                    RadioButton rdoEven = (RadioButton) childGroup.getChildAt(0);
                    RadioButton rdoOdd = (RadioButton) childGroup.getChildAt(1);
                    RadioButton rdoEither = (RadioButton) childGroup.getChildAt(2);
                    if(rdoEven.isChecked())
                    {
                        condition[i] = 0;
                    }
                    if(rdoOdd.isChecked())
                    {
                        condition[i] = 1;
                    }
                    if(rdoEither.isChecked())
                    {
                        condition[i] = 2;
                    }
                }
                filterArr.add(condition);
            }
            //规范化成合适的格式
            String filterStr = "";
            // Each group is written with ',' between values, and groups are joined by '|', which
            // is the layout restoreState splits on.
            for(int i=0;i<filterArr.size();i++)
            {
                filterStr += LotteryUtils.joinIntArray(",",filterArr.get(i),false);
                if (i != filterArr.size() - 1) {
                    filterStr += "|";
                }
            }

            // In default mode with no box ticked the string stays empty, and no condition is
            // added.
            if (filterStr.length() > 0) {
                // Field order is type, the constant 1, mode (0 default, 1 per-position), contain
                // flag (0 contain, 1 exclude) and groups, the same indices restoreState reads.
                conditions.add(String.format("%s_%s_%s_%s_%s", StatisticType.ODDEVENLOCATION, 1, defaultRadio.isChecked() ? 0 : 1,containRadio.isChecked() ? 0 : 1, filterStr));
            }
        }
    }

    /**
     * Must run after the constructor has bound the view fields, since both calls use them.
     */
    public void setupLayout() {
        bindClickListeners();
        buildViews();
    }

    /**
     * After the base reset, sets every position row back to either, matching a freshly built row.
     */
    public void resetSelection() {
        resetChecks();
        for (int i = 0;i<extraGroup.getChildCount();i++)
        {
            LinearLayout child = (LinearLayout) extraGroup.getChildAt(i);
            //筛选列
            RadioGroup childGroup = (RadioGroup) child.getChildAt(1);
            RadioButton rdoEither = (RadioButton) childGroup.getChildAt(2);
            rdoEither.setChecked(true);
        }
    }

    /**
     * Inflates the layout into this view and binds the base-class fields; each id looked up here
     * must exist in that layout, or the field stays null.
     */
    public Filter_OddEvenLocation(Context context,AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.filter_oddevenlocation, this, true);
        selectAllButton = rootView.findViewById(R.id.btnAll);
        invertButton = rootView.findViewById(R.id.btnReverse);
        clearButton = rootView.findViewById(R.id.btnEmpty);
        checkGroup = rootView.findViewById(R.id.llRatio);
        extraGroup = rootView.findViewById(R.id.llSelfsetting);
        defaultRadio = rootView.findViewById(R.id.rdoSettingMode_0);
        alternateRadio = rootView.findViewById(R.id.rdoSettingMode_1);
        containRadio = rootView.findViewById(R.id.rdoContain);
        excludeRadio = rootView.findViewById(R.id.rdoExclude);
        typeCheckBox = rootView.findViewById(R.id.cbType);
        analysisView = rootView.findViewById(R.id.txtHelp);
    }
}
