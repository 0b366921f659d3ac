/*
 * Provides shared behaviour for a ball-picking panel built from a grid of check boxes in
 * LinearLayout rows, optional select-all, invert and clear buttons, a pair of radio buttons and an
 * analysis link. bindClickListeners reads stats.config, so stats must be set before it runs. It
 * copies the pick limits into the int fields and attaches listeners to whichever views are
 * non-null at that moment. resetChecks restores the default selection, and showAnalysis opens a
 * help dialog for the current filter.
 */
package com.valnolix.controls;

import app.lottery.types.StatisticType;

import model.MatrixInfo;
import model.PickConfig;

import app.lottery.LotteryUtils;
import app.lottery.ViewUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valnolix.main.R;

public abstract class BallPickerBase extends LinearLayout
{
	CheckBox typeCheckBox;
    MyButton selectAllButton, invertButton,clearButton;
    RadioButton defaultRadio, alternateRadio,containRadio,excludeRadio;
    TextView analysisView;
    LinearLayout checkGroup,extraGroup;
    Context context;
    public StatisticType filter;
    public MatrixInfo stats;
	/**
	 * These hold zero until bindClickListeners copies them from stats.config: pickedCount from
	 * primaryCount, ballsPerBet from secondaryCount, winCount from primaryLimit, passCount from
	 * secondaryLimit and poolSize from optionCount.
	 */
	int pickedCount, ballsPerBet, winCount, passCount, poolSize;

    // 0 checks all, 1 inverts, anything else clears
    private void applyCheckMode(int mode)
    {
        // Every child of checkGroup is cast to LinearLayout and every child of a row to CheckBox,
        // so any other view type placed there throws ClassCastException.
        for(int i=0;i<checkGroup.getChildCount();i++)
        {
            LinearLayout row=(LinearLayout)checkGroup.getChildAt(i);
            
            for(int j=0;j<row.getChildCount();j++)
            {
                CheckBox cb=(CheckBox)row.getChildAt(j);
                
                if(mode==0)
                {
                    cb.setChecked(true);
                }
                else if(mode==1)
                {
                    // Each box flips on its own, so with 3 of 10 boxes checked an invert leaves
                    // the other 7 checked.
                    cb.setChecked(!cb.isChecked());
                }
                else
                {
                    cb.setChecked(false);
                }
            }
        }
    }

    /**
     * The three buttons share applyCheckMode and differ only in the mode they pass: 0 for
     * select-all, 1 for invert and 2 for clear.
     */
    public void bindClickListeners()
    {
		PickConfig info=this.stats.config;
		this.pickedCount=info.primaryCount;
		this.ballsPerBet=info.secondaryCount;
		this.winCount=info.primaryLimit;
		this.passCount=info.secondaryLimit;
		this.poolSize=info.optionCount;

		if (selectAllButton != null)
		{
			ViewUtils.styleOrangeButton(selectAllButton);

			selectAllButton.setOnClickListener(new View.OnClickListener(){
                	public void onClick(View v){
						applyCheckMode(0);
			}});
		}

		if (invertButton != null)
		{
			ViewUtils.styleOrangeButton(invertButton);

			invertButton.setOnClickListener(new View.OnClickListener(){
                	public void onClick(View v){
						applyCheckMode(1);
			}});
		}

        if(clearButton!=null)
        {
            ViewUtils.styleOrangeButton(clearButton);
            
            clearButton.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                        applyCheckMode(2);
            }});
        }
        
        // The two radios act as an exclusive pair by unchecking the other one on click; each
        // listener dereferences its partner when clicked, not when bound.
        if (defaultRadio != null)
        {
            defaultRadio.setOnClickListener(new RadioButton.OnClickListener(){
                public void onClick(View arg0){
                    alternateRadio.setChecked(false);
            }});
        }

        if (alternateRadio != null)
        {
            alternateRadio.setOnClickListener(new RadioButton.OnClickListener(){
                public void onClick(View arg0){
                    defaultRadio.setChecked(false);
            }});
        }

        // analysisView has no null check, unlike the buttons, so it must already be assigned when
        // bindClickListeners is called.
        analysisView.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                showAnalysis();
        }});
    }

    public void resetChecks()
    {
        // typeCheckBox is required here, while checkGroup and the radios may be null.
        // excludeRadio is left as it is.
        typeCheckBox.setChecked(false);
        if(defaultRadio!=null)defaultRadio.setChecked(true);
        if(alternateRadio!=null)alternateRadio.setChecked(false);
        if(containRadio!=null)containRadio.setChecked(true);

        if(checkGroup!=null)
        {
            for(int i=0;i<checkGroup.getChildCount();i++)
            {
                LinearLayout row=(LinearLayout)checkGroup.getChildAt(i);
                
                for(int j=0;j<row.getChildCount();j++)
                {
                    CheckBox cb=(CheckBox)row.getChildAt(j);
                    cb.setChecked(false);
			
                }
            }
        }
    }

    public void showAnalysis()
    {
        LayoutInflater inflater=LayoutInflater.from(context);
        // No parent is given because the dialog hosts the view; filter must be set for the title
        // and help text.
        View adView=inflater.inflate(R.layout.matrix_win_analyse,null);
        // The inflated layout must contain a LinearLayout with id llTips; a fresh layout is
        // inflated on each call, so help text never piles up across dialogs.
        LinearLayout helpView=(LinearLayout)adView.findViewById(R.id.llTips);
        TextView tipsView=ViewUtils.createTextView(this.context);
        String title=this.filter.getLabel();
        tipsView.setText(LotteryUtils.getHelpText(filter));
        helpView.addView(tipsView);

        AlertDialog.Builder builder=new AlertDialog.Builder(context);//创建AlertDialog.Builder对象
        builder.setTitle(title);
        builder.setView(adView);//设置自定义对话框显示的样式
        
        // The listener is empty because an AlertDialog button already dismisses the dialog when
        // pressed.
        builder.setNegativeButton("关闭",new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,int which){ }
        });

        builder.show();//就可以显示出来了
    }
	
	public BallPickerBase(Context context,AttributeSet attrs)
	{
		super(context,attrs);

		// The context is kept so that showAnalysis can inflate its layout and build its dialog
		// later.
		this.context=context;
	}
}
