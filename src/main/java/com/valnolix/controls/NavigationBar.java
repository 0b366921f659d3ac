/*
 * Provides a bottom bar that inflates a layout holding six tappable sections. Each section starts
 * a different screen with an explicit Intent built from the view's own context. No extras are
 * sent. The intent field is overwritten by whichever section is tapped last.
 */
package com.valnolix.controls;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valnolix.main.BonusCalculator;
import com.valnolix.main.MatrixMain;
import com.valnolix.main.MemberCenter;
import com.valnolix.main.NumberRecommend;
import com.valnolix.main.R;
import com.valnolix.main.TrendChartHome;
import com.valnolix.main.WinNotice;

public class NavigationBar extends LinearLayout {
    /**
     * recommendLayout is bound to the llRecomment id in the layout.
     */
    private LinearLayout myLayout, winLayout, chartLayout, shrinkLayout, bonusCalculatorLayout, recommendLayout;
    Intent intent;
    Bundle bundle = new Bundle();
    public NavigationBar(final Context context, AttributeSet attrs) {
        super(context, attrs);
        View v = LayoutInflater.from(context).inflate(R.layout.bottom_layout, this, true);
        myLayout = v.findViewById(R.id.llMy);
        winLayout= v.findViewById(R.id.llWin);
        shrinkLayout = v.findViewById(R.id.llShrink);
        chartLayout = v.findViewById(R.id.llChart);
        bonusCalculatorLayout = v.findViewById(R.id.llBonusCalculator);
        recommendLayout = v.findViewById(R.id.llRecomment);
        // Every listener follows the same pattern: build a fresh Intent for its target class and
        // start it from getContext(), with no data attached.
        myLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getContext(), MemberCenter.class);
                getContext().startActivity(intent);
            }
        });
        winLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getContext(), WinNotice.class);
                getContext().startActivity(intent);
            }
        });
        shrinkLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getContext(), MatrixMain.class);
                getContext().startActivity(intent);
            }
        });
        chartLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getContext(), TrendChartHome.class);
                getContext().startActivity(intent);
            }
        });
        recommendLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getContext(), NumberRecommend.class);
                getContext().startActivity(intent);
            }
        });
        bonusCalculatorLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getContext(), BonusCalculator.class);
                getContext().startActivity(intent);
            }
        });
    }
}
