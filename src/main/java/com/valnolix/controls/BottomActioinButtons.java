/*
 * Builds a row of three equal-width action buttons in code and removes some of them according to
 * the hideButtons XML attribute. The buttons are created before the attribute is read, so removal
 * always finds them. Callers reach the buttons through the public fields to attach handlers.
 */
package com.valnolix.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valnolix.main.R;

// =====================================================================
// BottomActioinButtons - 底部操作按钮组
// 提供"设置胆码"、"过滤矩阵"、"生成矩阵"三个按钮
// 可通过 xml 属性隐藏按钮：1 隐藏"设置胆码"，2 同时隐藏"设置胆码"和"过滤矩阵"
// =====================================================================
public class BottomActioinButtons extends LinearLayout {
    public MyButton filterButton;
    public MyButton generateButton;
    public MyButton settingButton;
    LinearLayout buttonContainer;

    /**
     * 1 removes the settings button, and 2 removes both the settings and filter buttons. Any other
     * value does nothing.
     */
    private void removeButton(int index) {
        switch (index) {
            case 1:
                if (settingButton != null) {
                    buttonContainer.removeView(settingButton);
                }
                break;
            case 2:
                if (settingButton != null) {
                    buttonContainer.removeView(settingButton);
                }
                if (filterButton != null) {
                    buttonContainer.removeView(filterButton);
                }
                break;
        }
    }

    /**
     * The buttons are added in the order settings, filter, generate. Each has weight 1 with
     * WRAP_CONTENT width, so whichever buttons remain share the row's spare width equally.
     */
    private void createButtons() {
        settingButton = new MyButton(getContext());
        filterButton = new MyButton(getContext());
        generateButton = new MyButton(getContext());
        settingButton.setText("设置胆码");
        filterButton.setText("过滤矩阵");
        generateButton.setText("生成矩阵");
        MyButton[] allButtons = {settingButton, filterButton, generateButton};
        for (MyButton btn : allButtons) {
            btn.setTextColori(Color.WHITE);
            btn.setTextSize(16f);
            btn.setFillet(true);
            btn.setRadius(8f);
            btn.setBackColor(Color.parseColor("#ff7575"));
            btn.setBackColorSelected(Color.parseColor("#EA0000"));
            btn.setPadding(0, 20, 0, 20);
            LinearLayout.LayoutParams lp = new LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.weight = 1;
            lp.setMargins(2, 0, 2, 0);
            btn.setLayoutParams(lp);
            buttonContainer.addView(btn);
        }
    }

    public BottomActioinButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.bottom_action_button, this, true);
        buttonContainer = (LinearLayout) root.findViewById(R.id.llContainer);
        // This must run before the attribute loop, because removeButton can only take out views
        // already in buttonContainer.
        createButtons();

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.BottomActioinButtons);
        int count = arr.getIndexCount();
        for (int i = 0; i < count; i++) {
            int idx = arr.getIndex(i);
            // Only the hideButtons attribute is read.
            if (idx == R.styleable.BottomActioinButtons_hideButtons) {
                int resId = arr.getResourceId(R.styleable.BottomActioinButtons_hideButtons, 0);
                // The value may be a reference to an integer resource or a literal integer. For
                // example, 2 leaves only the generate button.
                int value = resId > 0 ? getResources().getInteger(resId) : arr.getInt(R.styleable.BottomActioinButtons_hideButtons, 0);
                removeButton(value);
            }
        }
        // The TypedArray is recycled after its single pass.
        arr.recycle();
    }
}
