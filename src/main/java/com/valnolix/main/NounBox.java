/*
 * Compound view that inflates the noun_box layout into itself and fills its two text views from
 * the nounName and nounDescribe XML attributes. Everything is read once, in the constructor.
 */
package com.valnolix.main;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NounBox extends LinearLayout
{
	String nounText = "", describeText = "";
	Context context;
	TextView nounView, describeView;
	public NounBox(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		View rootView = LayoutInflater.from(context).inflate(R.layout.noun_box, this, true);
		nounView = (TextView)rootView.findViewById(R.id.txtNoun);
		describeView = (TextView)rootView.findViewById(R.id.txtDescribe);
		// nounDescribe sets the description and nounName the noun. A resource reference is
		// resolved through getResources(); a plain value is used as a raw string.
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.NounBox);
		final int COUNT = attributes.getIndexCount();
		// getIndexCount and getIndex walk only the attributes actually set on this view, so an
		// unset attribute leaves its text view as the layout made it.
		for (int i = 0; i < COUNT; i++)
		{
			int attr = attributes.getIndex(i);
			int id = 0;
			switch (attr)
			{
				case R.styleable.NounBox_nounDescribe:
					id = attributes.getResourceId(R.styleable.NounBox_nounDescribe, 0);
					describeView.setText(id <= 0 ?  attributes.getString(R.styleable.NounBox_nounDescribe) : getResources().getText(id));
					break;
				case R.styleable.NounBox_nounName:
					id = attributes.getResourceId(R.styleable.NounBox_nounName, 0);
					nounView.setText(id <= 0 ?  attributes.getString(R.styleable.NounBox_nounName) : getResources().getText(id));
					break;
			}
		}
		// recycle hands the TypedArray back for reuse, so it must not be read after this line.
		attributes.recycle();
	}
}
