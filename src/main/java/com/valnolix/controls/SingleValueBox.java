/*
 * A non-focusable text box that opens a multi-choice dialog when tapped and writes the chosen
 * values back as a comma-separated list. The choices are items when set, otherwise the numbers
 * rangeStart to rangeEnd inclusive as strings, and title labels the dialog. selectedIndexes is
 * shared by the pre-tick loop, the tick listener and the OK handler, and is cleared on each
 * opening.
 */
package com.valnolix.controls;

import app.lottery.LotteryUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.valnolix.main.R;

import java.util.ArrayList;

public class SingleValueBox extends EditText
{
    ArrayList selectedIndexes = new ArrayList();
    Context context;
	public int rangeStart;
	public int rangeEnd;
	public String[] items;
	public String title;

	/**
	 * Builds max - min + 1 strings, so min 1 and max 5 give "1" to "5"; max equal to min - 1 gives
	 * an empty array.
	 */
	private String[] buildRange(int min,int max)
	{
		int count=max-min+1;
		String[] values=new String[count];

		for(int i=0;i<values.length;i++) values[i]=""+(i+min);

		return values;
	}

	private void showMultiChoiceDialog(final String[] items,final EditText target)
	{
		AlertDialog.Builder builder=new AlertDialog.Builder(this.context);
		selectedIndexes.clear();

		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(this.title);
		boolean[] tickStates=new boolean[items.length];
		String[] temp=target.getText().toString().split(",");

		// pre-tick the values already present in the text box
		for(int i=0;i<temp.length;i++)
		{
			// An empty box splits into one empty string, which this check skips, so nothing is
			// pre-ticked.
			if(temp[i].length()>0)
			{
				for(int j=0;j<items.length;j++)
				{
					if(!items[j].equals(temp[i])) continue;

					this.selectedIndexes.add(Integer.valueOf(j));
					tickStates[j]=true;
				}
			}
		}

		builder.setMultiChoiceItems(items,tickStates,new DialogInterface.OnMultiChoiceClickListener()
		{
		    public void onClick(DialogInterface dialog,int which,boolean isChecked)
		    {
		      // which is boxed so that remove drops the matching Integer value rather than the
		      // element at position which.
		      if(isChecked)
		        SingleValueBox.this.selectedIndexes.add(Integer.valueOf(which));
		      else
		        SingleValueBox.this.selectedIndexes.remove(Integer.valueOf(which));
		    }
		});
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener()
		{
		    public void onClick(DialogInterface dialog,int id)
		    {
		        // Sorting the indexes makes the output follow item order rather than tap order:
		        // ticking index 7 and then index 2 of the range 1 to 10 writes "3,8".
		        LotteryUtils.insertionSortList( SingleValueBox.this.selectedIndexes);
		        ArrayList list=new ArrayList();

		        for(Integer it : (ArrayList<Integer>) SingleValueBox.this.selectedIndexes)
			        list.add(items[it]);

		        target.setText(LotteryUtils.joinStrings(",",list));
		    }
	    });
	    builder.setNegativeButton("取消",new DialogInterface.OnClickListener()
	    {
	        public void onClick(DialogInterface dialog,int id)
	        {
	        }
	    });
	    AlertDialog alert=builder.create();
	    alert.show();
	}

	public SingleValueBox(Context context,AttributeSet attrs)
	{
		super(context,attrs);

		this.context=context;
		// Without focus no keyboard opens, so the text changes only through the dialog.
		setFocusable(false);
		setTextAppearance(context,R.style.editTextStyle);

		setOnClickListener(new View.OnClickListener()
		{
            public void onClick(View v)
            {
				// The choices are rebuilt on every tap, so any change to items or to the range
				// between taps takes effect on the next opening.
				String[] values=items==null ? buildRange(rangeStart,rangeEnd) : items;
				showMultiChoiceDialog(values,(EditText)v);
			}
		});
	}
}
