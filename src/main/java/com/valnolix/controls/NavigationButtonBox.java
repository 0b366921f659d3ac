/*
 * Builds a titled box that lays out one button per entry in labels, three to a row. A tap builds a
 * MatrixInfo for the lottery type named by the button's text and opens either Entrance or SanD
 * with it. labels and queryMode must be set before buildButtons runs, and each call adds more
 * rows. The title is read once from the boxTitle attribute in the constructor.
 */
package com.valnolix.controls;

import app.lottery.types.BetStyle;
import app.lottery.types.LotteryType;

import model.Constants;
import model.MatrixInfo;
import model.PickConfig;

import app.lottery.Combiner;
import app.lottery.ViewUtils;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnolix.main.Entrance;
import com.valnolix.main.R;
import com.valnolix.main.SanD;

public class NavigationButtonBox extends LinearLayout {

    Context context;

    /**
     * Each label is both the button text and the key looked up in Constants.typeByName when the
     * button is tapped.
     */
    public String []labels;
    /**
     * Copied into MatrixInfo.sameTail for every button in the box.
     */
    public boolean queryMode;

    LinearLayout buttonContainer;
    public void buildButtons() {
        LinearLayout.LayoutParams lpRow    = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int num = 3;
        // Each button's 10px margins on both sides add 20px, or 60px across a row of three. On a
        // 1080px screen each button is therefore (1080 − 60) / 3 = 340px wide.
        int btnWidth = (ViewUtils.getScreenWidth(context) - 60) / num;
        LinearLayout.LayoutParams lpButton = new LinearLayout.LayoutParams(btnWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpButton.setMargins(10,10,10,10);
        LinearLayout linearLayout = null;
        for(int i = 0;i < labels.length; i++) {
            // A new row starts at every third label, so seven labels give rows of 3, 3 and 1.
            // Index 0 always opens a row, so linearLayout is never null when buttons are added.
            if(i % num == 0) {
                linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(HORIZONTAL);
                buttonContainer.addView(linearLayout, lpRow);
            }
            final MyButton button = new MyButton(context);
            button.setText(labels[i]);
            button.setTextSize(18);
            button.setTextColori(Color.WHITE);
            button.setPadding(0, 20, 0, 20);
            button.setFillet(true);
            button.setRadius(8);
            button.setBackColor(Color.parseColor("#ff7575"));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    button.setBackColorSelected(Color.parseColor("#EA0000"));
                    // The tapped button's text, which equals labels[i], selects the lottery type.
                    String title = ((Button)v).getText().toString();
                    MatrixInfo info = new MatrixInfo() ;
                    info.config = new PickConfig();
                    info.sameTail = queryMode;
                    info.type = (LotteryType) Constants.typeByName.get(title);
                    // optionCount and groupSize are read after the type is set, because both come
                    // from that type.
                    info.config.optionCount = info.getHighestNumber();
                    info.groupSize = info.getBlueBallCount();
                    // These digit-style types default to the WSJZ style.
                    boolean current3D = info.type == LotteryType.M_3D || info.type == LotteryType.M_P3 || info.type == LotteryType.M_P5
                            || info.type == LotteryType.M_QXC || info.type == LotteryType.M_ZC;
                    if(current3D) {
                        info.config.styleType = BetStyle.WSJZ;
                    }
                    Combiner combiner = new Combiner(context);
                    // The check uses the combined red and blue ball count. With no matrix for that
                    // count, XZJZ replaces any style set above, so the order of these two steps
                    // matters.
                    boolean exist = combiner.hasMatrixForN(info.getRedBallCount() + info.getBlueBallCount());
                    if(!exist) {
                        info.config.styleType = BetStyle.XZJZ;
                    }
                    info.config.secondaryCount = info.getTotalSlots();
                    Class targetClass = null;
                    if(info.type == LotteryType.M_11_5) { // 11选5 is no digit game: its page is chosen as for the others
                        targetClass = exist?Entrance.class: SanD.class;
                    } else {
                        // Entrance is opened only for a non-digit type that has a matrix. For
                        // example, M_3D always goes to SanD.
                        targetClass = !current3D && exist?Entrance.class: SanD.class;
                    }
                    Intent intent = new Intent(context, targetClass);
                    Bundle bundle = new Bundle();
                    // The receiving screen must first read the "Info" bundle and then read the
                    // "MatrixInfo" entry inside it.
                    bundle.putSerializable("MatrixInfo", info);
                    intent.putExtra("Info", bundle);
                    context.startActivity(intent);
                }
            });
            button.setLayoutParams(lpButton);
            linearLayout.addView(button);
        }
    }
    public NavigationButtonBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View v = LayoutInflater.from(context).inflate(R.layout.navigation_button_box, this, true);
        buttonContainer = v.findViewById(R.id.llContainer_main);
        TextView lbTitle = v.findViewById(R.id.lbTitle);
        // The boxTitle attribute supplies the title. A resource
        // reference is resolved through getResources; otherwise the raw string is used.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavigationButtonBox);
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case R.styleable.NavigationButtonBox_boxTitle:{
                    // A positive resource id means the attribute refers to a string resource.
                    int rId = a.getResourceId(attr, 0);
                    CharSequence text = rId > 0? getResources().getText(rId): a.getString(attr);
                    lbTitle.setText(text);
                }
            }
        }
        // The TypedArray goes back to the framework once the title has been read and must not be
        // used after this.
        a.recycle();

    }
}
