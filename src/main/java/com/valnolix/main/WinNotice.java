package com.valnolix.main;

import app.lottery.BaseActivity;

import android.os.Bundle;

/**
 * Home screen of the latest draws: one WinBox per lottery, each fetching its own draw, and the
 * bottom bar.
 */
public class WinNotice extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_win_notice);
	}
}
