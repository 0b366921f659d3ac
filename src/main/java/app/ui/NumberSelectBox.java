/*
 * Compound view for one number position: a title, a select button and a row of picked balls.
 * refresh has to run after data, title and selection are set, because it caches data.matrixInfo
 * and wires the button to showSelectDialog. The dialog marks the numbers held by every position of
 * the same color and the ones held by this position, then edits selection in place. Confirm checks
 * the pick count required for this position before redrawing the ball row; cancel restores the
 * copy taken when the dialog opened.
 */
package app.ui;

import app.lottery.types.BallColor;

import model.BallState;
import model.MatrixInfo;
import model.MatrixPanel;

import app.lottery.LotteryUtils;
import app.lottery.ViewUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnolix.controls.MyButton;
import com.valnolix.main.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

public class NumberSelectBox extends LinearLayout {

	Context context;
	public MatrixPanel data;
	public BallState selection;
	public int position;
	public String title;
	public LinearLayout ballBox;
	public ArrayList backupNumbers;
	MatrixInfo matrix;
	MyButton selectButton;
	TextView titleView;

	public NumberSelectBox(Context context) {
		super(context);

		this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.site_item_box, this, true);

		selectButton = (MyButton)view.findViewById(R.id.btnSelectNum);
		titleView = (TextView)view.findViewById(R.id.lbTitle);
		ballBox = (LinearLayout)view.findViewById(R.id.llBallBox);
	}

	/**
	 * Writes the mShowing field that the dialog's superclass declares; with it false the button's
	 * automatic dismiss does nothing and the dialog stays open, with it true the dialog closes.
	 * Reflection failures are only printed.
	 */
	private void setDialogShowing(DialogInterface dialog, boolean value){

		try {
			Field field = dialog.getClass().getSuperclass()
				.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void refresh() {
		matrix= data.matrixInfo;

		titleView.setText(title);
		ViewUtils.styleOrangeButton(selectButton);
		selectButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectDialog();
			}
		});
	}

	public void showBallBox(ArrayList slots) {
		// Sorts selection.slotLists in place, so the stored picks keep this order afterwards.
		Collections.sort(selection.slotLists);
		int length = selection.slotLists.size();
		String[] numbers = new String[length];
		for (int i = 0; i < length; i += 1)
			numbers[i] = (String) selection.slotLists.get(i);

		BallState row = new BallState(null,selection.colorType);
		row.labels = numbers;
		// The row is drawn inactive with every entry marked 1, the picked state, and maxPick 8.
		row.maxPick = 8;
		row.active = false;

		// selected
		row.pickedIndexes = new int[numbers.length];
		for (int i = 0; i < row.pickedIndexes.length; i += 1) {
			row.pickedIndexes[i] = 1;
		}

		ViewUtils.bindBallRow(context, row, ballBox);
	}

	public void showSelectDialog() {
		// Cancel restores from this copy.
		if(selection!=null && selection.slotLists!=null){
			backupNumbers= (ArrayList) selection.slotLists.clone();
		}
		int i, j;

		LinearLayout layout=new LinearLayout(context);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(HORIZONTAL);

		// A number maps to index value - 1, so "7" sets nums[6]; unmarked entries stay 0.
		int[] nums = new int[selection.pickedIndexes.length];

		// count is the number of positions of this color, and allNums holds one number list per
		// position.
		int count = selection.colorType == BallColor.RED ? matrix.getRedBallCount() : matrix.getBlueBallCount();

		ArrayList allNums = selection.colorType == BallColor.RED ? data.redSlots : data.blueSlots;

		// mark all selected numbers of this position to normal display
		for (i = 0; i < count; i++) {
			for (j = 0; j < ((ArrayList) allNums.get(i)).size(); j++) {
				nums[LotteryUtils.parseIntOrDefault((String) ((ArrayList) allNums.get(i)).get(j),1) - 1] = 2;
			}
		}

		// mark currently selected numbers to check display
		for (i = 0; i < selection.slotLists.size(); i++) {
			// Current picks overwrite the 2 from the pass above, so a number held by this position
			// ends as 1.
			nums[LotteryUtils.parseIntOrDefault((String) selection.slotLists.get(i), 1) - 1] = 1;
		}

		// The dialog row is bound to selection itself rather than a copy.
		selection.pickedIndexes = nums;
		ViewUtils.bindBallRow(context, this.selection, layout);

		AlertDialog.Builder dlg=new AlertDialog.Builder(context);
		dlg.setTitle(title);
		dlg.setView(layout);

		dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// check selected numbers
				int[] codes = LotteryUtils.digitsOf(matrix.config.title);
				// codes lists red positions first and then blue, so with 3 red positions blue
				// position 1 reads codes[4].
				int pos = selection.colorType == BallColor.BLUE ? matrix.getRedBallCount() + position
					: position;
				// Fewer picks than codes[pos] show a message and keep the dialog open; enough
				// picks let it close and the ball row is redrawn.
				if (codes[pos] > selection.slotLists.size()) {

					ViewUtils.showMessage(context,
										  "当前位模式必须选" + codes[pos] + "个号码！");
					setDialogShowing(dialogInterface, false);

				} else {

					setDialogShowing(dialogInterface, true);
					showBallBox((ArrayList) allNums.get(position));
				}
			}
		});

		dlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// The same list is cleared and refilled instead of being replaced, so every holder
				// of slotLists sees the restore; with no backup it is left empty.
				selection.slotLists.clear();
				if(backupNumbers!=null)
					for(int j=0;j<backupNumbers.size();j++){
						selection.slotLists.add(backupNumbers.get(j));
					}

				setDialogShowing(dialogInterface, true);
			}
		});

		dlg.show();
	}
}
