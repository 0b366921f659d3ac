/*
 * Sets up the matrix home screen. It finds four NavigationButtonBox views in the layout and gives
 * each the same queryMode flag and its own label array. It then has each box build its buttons.
 */
package com.valnolix.main;

import app.lottery.BaseActivity;
import app.lottery.LotteryUtils;
import app.lottery.PreferencesHelper;

import android.os.Bundle;

import com.valnolix.controls.NavigationButtonBox;

public class MatrixMain extends BaseActivity {

	NavigationButtonBox boxU;
	NavigationButtonBox boxLt;
	NavigationButtonBox boxSz;
	NavigationButtonBox boxZc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_matrix_main);
		this.setupActivity();
	}

	private void setupActivity() {
		PreferencesHelper storage = new PreferencesHelper(this);
		// The flag is the result of LotteryUtils.isDateRangeValid on the stored preferences, and
		// all four boxes share it.
		boolean isSingleMode = LotteryUtils.isDateRangeValid(storage);
		boxU = (NavigationButtonBox)findViewById(R.id.navigation_button_box_u);
		boxLt = (NavigationButtonBox)findViewById(R.id.navigation_button_box_lt);
		boxSz = (NavigationButtonBox)findViewById(R.id.navigation_button_box_sz);
		boxZc = (NavigationButtonBox)findViewById(R.id.navigation_button_box_zc);

		// Each box gets its queryMode and labels before its buildButtons call, and that order is
		// kept for all four boxes below.
		boxU.queryMode = isSingleMode;
		// 设置要显示的按钮标签
		boxU.labels = new String[] { "选2型", "选3型", "选4型", "选5型", "选6型", "选7型", "选8型", "选9型", "选10型", "选11型", "选12型", "选13型", "选14型", "选15型" };
		// 创建和布局按钮
		boxU.buildButtons();

		boxSz.queryMode = isSingleMode;
		boxSz.labels = new String[] { "3D", "排列3", "排列5", "七星彩" };
		boxSz.buildButtons();
		
		boxLt.queryMode = isSingleMode;
		boxLt.labels = new String[] { "双色球", "大乐透", "七乐彩" };
		boxLt.buildButtons();

		boxZc.queryMode = isSingleMode;
		boxZc.labels = new String[] { "竞彩足球" };
		boxZc.buildButtons();
	}	
}
