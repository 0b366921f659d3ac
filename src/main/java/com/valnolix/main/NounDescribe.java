/*
 * Screen that only shows the activity_noun_describe layout on top of BaseActivity.
 */
package com.valnolix.main;

import app.lottery.BaseActivity;

import android.os.Bundle;

public class NounDescribe extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noun_describe);
	}
}
