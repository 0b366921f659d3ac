/*
 * Entry screen for trend charts: each lottery tile opens TrendChartBase for that lottery. A tap
 * passes the lottery's Chinese name as "LotteryType" inside a bundle stored under "Info", and
 * TrendChartBase.setLotteryType maps that name to its numeric code.
 */
package com.valnolix.main;

import app.lottery.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

// 走势图首页：导航到各彩种走势图
public class TrendChartHome extends BaseActivity {
    /**
     * Captured as the activity when it is constructed. It is used to build the intent and to start
     * the chart screen.
     */
    Context context = this;

    LinearLayout mainContainer;

    private LinearLayout ssqLayout;
    private LinearLayout sanDLayout;
    private LinearLayout dltLayout;
    private LinearLayout kl8Layout;
    private LinearLayout qlcLayout;
    private LinearLayout pl3Layout;
    private LinearLayout pl5Layout;
    private LinearLayout qxcLayout;

    /**
     * The name must exactly match a case in TrendChartBase.setLotteryType. The bundle is nested
     * under "Info" because the receiver reads it with getBundleExtra("Info").
     */
    private void launchChart(String lotteryType) {
        Intent in = new Intent(context, TrendChartBase.class);
        Bundle b = new Bundle();
        b.putString("LotteryType", lotteryType);
        in.putExtra("Info", b);
        context.startActivity(in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trend_chart_home);
        mainContainer = (LinearLayout) findViewById(R.id.llContainer_main);
        ssqLayout = (LinearLayout)findViewById(R.id.llSSQ);
        sanDLayout = (LinearLayout)findViewById(R.id.llSanD);
        kl8Layout = (LinearLayout)findViewById(R.id.llKL8);
        qlcLayout = (LinearLayout)findViewById(R.id.llQLC);
        dltLayout = (LinearLayout)findViewById(R.id.llDLT);
        pl3Layout = (LinearLayout)findViewById(R.id.llPL3);
        pl5Layout = (LinearLayout)findViewById(R.id.llPL5);
        qxcLayout = (LinearLayout)findViewById(R.id.llQXC);

        // Each of the eight tiles passes one fixed name, one for each lottery that setLotteryType
        // knows.
        ssqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchChart("双色球");
            }
        });
        sanDLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchChart("3D");
            }
        });
        kl8Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchChart("快乐8");
            }
        });
        qlcLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchChart("七乐彩");
            }
        });
        dltLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchChart("大乐透");
            }
        });
        pl3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchChart("排列三");
            }
        });
        pl5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchChart("排列五");
            }
        });
        qxcLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchChart("七星彩");
            }
        });
    }
}
