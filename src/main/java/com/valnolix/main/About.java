/*
 * Shows the about screen: inflates its layout, puts the app_name string in the name view and a
 * Chinese label followed by SoftUpdater's version name in the version view.
 */
package com.valnolix.main;

import app.lottery.BaseActivity;
import app.lottery.SoftUpdater;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The app's name and version.
 */
public class About extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.txtAppName)).setText(R.string.app_name);
		((TextView) findViewById(R.id.txtVersion)).setText("版本号：" + SoftUpdater.getVersionName(this));
	}
}
