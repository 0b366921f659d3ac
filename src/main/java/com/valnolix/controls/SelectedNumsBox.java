/*
 * A compound view that inflates its own layout and shows how many red numbers are in the shared
 * MatrixInfo selection, plus those numbers joined with commas. The order checkbox picks the
 * display: unchecked shows a sorted copy, and checked shows the order in which the numbers were
 * picked. Toggling the checkbox also writes showDetails back into the selection and then redraws.
 * The register link opens the Register activity.
 */
package com.valnolix.controls;

import model.MatrixInfo;

import app.lottery.LotteryUtils;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnolix.main.R;
import com.valnolix.main.Register;

import java.util.ArrayList;

public class SelectedNumsBox extends LinearLayout {
    Context context;

    /**
     * Never assigned in this class; the owner must set it before calling refresh or
     * updateRegisterVisibility, or before the checkbox is toggled, since each of these
     * dereferences it.
     */
    public MatrixInfo selection;
    TextView countView, numsView, registerView;
    CheckBox orderCheckBox;

    public void refresh() {
        countView.setText("已选号码(" + selection.redSelections.size() + "个)：");

        // Unchecked: show a sorted copy; checked: show numbers in selection order
        if (orderCheckBox.isChecked() == false) {
            // The sorted copy is stored back on the shared selection, so other holders of it see
            // redSorted; redSelections keeps its pick order.
            selection.redSorted = selection.sortedCopy(selection.redSelections);
            numsView.setText(LotteryUtils.joinStrings(",", selection.redSorted));
        } else {
            numsView.setText(LotteryUtils.joinStrings(",", selection.redSelections));
        }
    }

    public void updateRegisterVisibility() {
        // This only ever hides the link and has no branch that makes it visible.
        if (selection.sameTail || selection.sumEnabled)
            registerView.setVisibility(View.GONE);
    }

    public SelectedNumsBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, the layout's views become children of this LinearLayout.
        View view = inflater.inflate(R.layout.activity_selected_nums_box, this, true);

        countView = (TextView) view.findViewById(R.id.txtSelectedNumCount);
        numsView = (TextView) view.findViewById(R.id.txtSelectedNums);
        registerView = (TextView) view.findViewById(R.id.txtRegister);
        orderCheckBox = (CheckBox) view.findViewById(R.id.cbNumOrder);

        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectedNumsBox.this.context, Register.class);
                SelectedNumsBox.this.context.startActivity(intent);
            }
        });

        // Hidden from the start, so the click listener above fires only if other code shows the
        // link.
        registerView.setVisibility(View.GONE);
        orderCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Set before refresh; checked stores false, unchecked stores true.
                selection.showDetails = !isChecked;
                refresh();
            }
        });
    }

}
