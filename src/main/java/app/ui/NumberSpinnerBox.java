/*
 * Compound view with a title and a spinner for one position in a shared values array, where index
 * picks the entry this box edits. refresh fills the spinner with the choices for matrix.type and
 * index and preselects values[index]. Each selection writes the spinner text back into
 * values[index] and redraws a picked count, a hit count and a summary. countView and summaryView
 * are public fields that the constructor does not set.
 */
package app.ui;

import app.lottery.types.LotteryType;

import model.Constants;
import model.MatrixInfo;

import app.lottery.LotteryUtils;
import app.lottery.ViewUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import com.valnolix.main.R;

public class NumberSpinnerBox extends LinearLayout {

	Context context;
	public MatrixInfo matrix;
	TextView titleView;
	public TextView countView;
	public TextView summaryView;
	Spinner spinner;
	public String[] values;
	public int index = 0;

	public NumberSpinnerBox(Context context) {
		super(context);

		this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.sitematrix_spinner, this, true);

		spinner = (Spinner)view.findViewById(R.id.spArray);
		titleView = (TextView)view.findViewById(R.id.lbTitle);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView adapterView, View view, int i, long l) {

				// 保存选中项
				values[index] = ViewUtils.getSelectedText(spinner,"0");
				updateSummary();
			}

			@Override
			public void onNothingSelected(AdapterView adapterView) {
			}
		});
	}

	private void updateSummary() {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (int i = 0; i < values.length; i += 1) {

			if (values[i] != null && values[i]!="-1") {
				count += 1;
				sb.append(values[i] + ",");
			}
		}

		int hits = LotteryUtils.countMatchingPositions(matrix.redSelected, values);

		countView.setText("（已选" + count + "个，中" + hits + "个）");
		summaryView.setText(sb.toString());
	}

	public void refresh() {
		// M_ZC offers -1, 0, 1 and 3; M_QXC at index 6 runs -1 to 14; every other case offers -1
		// to 9.
		boolean showEmpty = matrix.type == LotteryType.M_ZC;

		matrix.getTotalSlots();
		String[] items =null;
		if (showEmpty) {
			items = new String[]{"-1","0", "1", "3"};
		} else if (matrix.type == LotteryType.M_QXC && index == 6) {
			// 7星彩第7位
			items = new String[]{"-1","0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13",
								 "14"};
		} else {
			items = new String[]{"-1","0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
		}

		// titles is indexed by index, so index has to be below its length.
		String[] titles = (String[])Constants.positionTitles.get(matrix.type);
		int sel = 0;
		if (values[index] != "-1") {
			// In the digit lists the spinner position is value + 1 because "-1" takes position 0,
			// e.g. "5" selects position 6; the football list skips "2", so "3" is at position 3.
			sel = showEmpty ? Arrays.asList(items).indexOf(values[index])
					: LotteryUtils.parseIntOrDefault(values[index],0) + 1;
		}
		ViewUtils.setSpinnerItems(context, spinner, items, sel);
		titleView.setText(titles[index]);
	}
}
