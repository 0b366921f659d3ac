/*
 * Builds a compound selection box around a MatrixPanel, with buttons to clear, select all, pick at
 * random, batch-enter numbers and set balls per row. After construction the caller must assign
 * matrix and call setupListeners, which copies the panel's MatrixInfo into state and wires the
 * buttons; every other method reads state, so it must come first. Each action changes the panel's
 * selections and redraws it into ballsContainer. In XZJZ style the rows also get touch listeners
 * that sync the panel and refresh selectedNums and blueBallSetting, so those public fields must be
 * set too. In WSJZ style the count spinner, select-all, batch-input and settings controls are
 * hidden.
 */
package com.valnolix.controls;

import app.lottery.types.BallColor;
import app.lottery.types.BetStyle;
import app.lottery.types.LotteryType;

import app.lottery.LotteryUtils;
import app.lottery.ViewUtils;

import model.MatrixInfo;
import model.MatrixPanel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.valnolix.main.R;
import com.valnolix.main.Register;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// =====================================================================
// BallSelectionBox - 号码选择框组合控件
// 包含：球面板、已选号码、蓝球设置及清空/全选/随机/批量输入/设置按钮
// =====================================================================
public class BallSelectionBox extends LinearLayout {
    // 蓝球分组与匹配方式设置
    public BlueBallSetting blueBallSetting;
    /**
     * Shared with matrix, since setupListeners sets it to matrix.matrixInfo; it is null until
     * then, so updateView, clearSelection and the touch handlers fail if called earlier.
     */
    MatrixInfo state;

    public MatrixPanel matrix;
    public SelectedNumsBox selectedNums;
    boolean wsjzMode = false;  // 是否为 WSJZ 方式
    boolean isLimited = false;
    boolean hideOrderResult = false;
    int maxBallCount = 10;

    Context context;
    public LinearLayout ballsContainer;
    LinearLayout tipsLayout;
    LinearLayout settingLayout;
    TextView registerText;
    TextView batchInputText;
    TextView numCountLabel;
    Spinner numCountSpinner;
    MyButton emptyButton;
    MyButton allButton;
    MyButton randomButton;
    ImageButton settingButton;

    /**
     * The tips row is only ever made visible here, never hidden. Touch listeners are attached
     * after rendering, so they land on the rows just drawn.
     */
    public void updateView() {
        if (!state.sameTail && state.config.styleType == BetStyle.WSJZ && !state.sumEnabled) {
            tipsLayout.setVisibility(View.VISIBLE);
        }

        matrix.renderInto(ballsContainer);
        if (state.config.styleType == BetStyle.XZJZ) {
            setupBallTouch();
        }
    }

    /**
     * Expects child 0 of ballsContainer to be the red row and, when the lottery has a blue ball,
     * child 1 to be the blue row. Red touches refresh the selected-numbers box and blue touches
     * refresh the blue group range.
     */
    public void setupBallTouch() {
        if (state.config.styleType == BetStyle.XZJZ) {
            LinearLayout redRow = (LinearLayout) ballsContainer.getChildAt(0);
            redRow.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    // Only ACTION_DOWN triggers a sync, so one tap syncs once. Returning true for
                    // every action keeps the rest of the gesture on this listener.
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        matrix.syncSelections(BallColor.RED);
                        selectedNums.refresh();
                    }
                    return true;
                }
            });
            if (state.hasBlueBall()) {
                LinearLayout blueRow = (LinearLayout) ballsContainer.getChildAt(1);
                blueRow.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent e) {
                        if (e.getAction() == MotionEvent.ACTION_DOWN) {
                            matrix.syncSelections(BallColor.BLUE);
                            blueBallSetting.updateGroupRange();
                        }
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Differs from applySelection only in calling matrix.refresh rather than renderAll. Outside
     * XZJZ style only the panel is redrawn, and selectedNums and the blue range are left as they
     * were.
     */
    public void clearSelection() {
        matrix.refresh(ballsContainer);
        if (state.config.styleType == BetStyle.XZJZ) {
            setupBallTouch();
            selectedNums.refresh();
            if (state.hasBlueBall()) {
                blueBallSetting.updateGroupRange();
            }
        }
    }

    public void applySelection() {
        matrix.renderAll(ballsContainer);
        if (state.config.styleType == BetStyle.XZJZ) {
            setupBallTouch();
            selectedNums.refresh();
            if (state.hasBlueBall()) {
                blueBallSetting.updateGroupRange();
            }
        }
    }

    /**
     * minMax holds {min, max}. The current value comes from the spinner when it has items
     * (fallback 10), otherwise from min, and is then capped at max. For example, a spinner on 12
     * with a new range {6, 10} keeps 10, and an empty spinner with {6, 10} starts at 6.
     */
    public void setCountRange(int[] minMax) {
        int current = (numCountSpinner != null && numCountSpinner.getCount() != 0)
                ? ViewUtils.getSelectedInt(numCountSpinner, 10) : minMax[0];
        int max = minMax[1];
        if (current > max) {
            current = max;
        }
        ViewUtils.fillNumberSpinner(context, numCountSpinner, minMax[0], max, current);
    }

    /**
     * Must run once matrix is assigned. It loads state and the mode flags from the panel before
     * any listener can fire, hides the WSJZ-only controls, and attaches every click handler.
     */
    public void setupListeners() {
        state = matrix.matrixInfo;
        wsjzMode = (state.config.styleType == BetStyle.WSJZ);
        isLimited = state.isSeriesType();
        hideOrderResult = state.isDirectType();

        if (wsjzMode) {
            numCountLabel.setVisibility(View.GONE);
            numCountSpinner.setVisibility(View.GONE);
            allButton.setVisibility(View.GONE);
            batchInputText.setVisibility(View.GONE);
            settingButton.setVisibility(View.GONE);
        }

        // 清空按钮
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelection();
            }
        });

        // 全选按钮
        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chained assignment stores optionCount in state.minSelect and in maxVal.
                // Unless sameTail is set, more than 10 options (for example 33) shows the order
                // notice instead of selecting.
                int maxVal = state.minSelect = state.config.optionCount;
                if (!state.sameTail && maxVal > 10) {
                    ViewUtils.showOrderNotice(context, state.sumEnabled);
                } else {
                    applySelection();
                }
            }
        });

        // 随机按钮
        randomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] countArray = null;
                // minSelect is reset so the WSJZ branch can sum into it from zero.
                state.minSelect = 0;
                if (wsjzMode) {
                    if (state.type == LotteryType.M_ZC) {
                        // 14场：前7~9场随机取1~3，其余为0
                        Random rng = new Random();
                        int[] values = {1, 2, 3};
                        int[] thresholds = {7, 8, 9};
                        // Example: if threshold is 8, positions 0..7 each get 1, 2 or 3 and
                        // positions 8..13 get 0. The sum is then between 8 and 24.
                        int threshold = thresholds[rng.nextInt(3)];
                        int[] digits = new int[14];
                        for (int i = 0; i < 14; i++) {
                            digits[i] = (i < threshold) ? values[rng.nextInt(3)] : 0;
                        }
                        // The generated digits replace config.title, so later reads of the title
                        // see the new per-position counts.
                        state.config.title = LotteryUtils.joinIntArray("", digits, false);
                        countArray = digits;
                    } else {
                        // Each digit of the existing title is a per-position count, and their sum
                        // becomes minSelect.
                        countArray = LotteryUtils.digitsOf(state.config.title);
                    }
                    for (int c : countArray) {
                        state.minSelect += c;
                    }
                } else {
                    state.minSelect = ViewUtils.getSelectedInt(numCountSpinner, 10);
                }
                // The same more-than-10 gate as select-all applies to the random total.
                if (!state.sameTail && state.minSelect > 10) {
                    ViewUtils.showOrderNotice(context, state.sumEnabled);
                } else {
                    applySelection();
                }
            }
        });

        // 批量输入号码按钮
        batchInputText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = LayoutInflater.from(context);
                final View dialogView = inflater.inflate(R.layout.batch_input, null);
                final TextView input = (TextView) dialogView.findViewById(R.id.txtInput);
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle("批量输入号码");
                dialog.setView(dialogView);
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each match is a run of one or two digits. For example "3, 07 15 15 40"
                        // yields 3, 7, 15, 15 and 40, and "123" yields 12 and 3.
                        Pattern numPattern = Pattern.compile("(\\d{1,2})");
                        Matcher m = numPattern.matcher(input.getText());
                        matrix.initBalls();
                        while (m.find()) {
                            int num = LotteryUtils.parseIntOrDefault(m.group(), 0);
                            // Numbers outside 1..pickedIndexes.length are dropped. Duplicates set the same
                            // flag once.
                            if (num > 0 && num <= matrix.redBalls[0].pickedIndexes.length) {
                                matrix.redBalls[0].pickedIndexes[num - 1] = 1;
                            }
                        }
                        // Scanning the flags in index order makes the added strings ascending and
                        // zero-padded whatever the input order was. For example, with 33 slots the
                        // input above gives "03", "07", "15".
                        for (int j = 0; j < matrix.redBalls[0].pickedIndexes.length; j++) {
                            if (matrix.redBalls[0].pickedIndexes[j] == 1) {
                                int num = j + 1;
                                String s = (num < 10) ? "0" + num : (num + "");
                                matrix.redBalls[0].slotLists.add(s);
                            }
                        }
                        // redSelections is replaced rather than merged, so state matches exactly
                        // what the dialog produced.
                        state.redSelections.clear();
                        state.redSelections.addAll(matrix.redBalls[0].slotLists);
                        updateView();
                        // selectedNums is refreshed here in every style, while the touch handlers
                        // refresh it only in XZJZ.
                        selectedNums.refresh();
                    }
                });
                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.show();
            }
        });

        // 设置按钮
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = LayoutInflater.from(context);
                final View dialogView = inflater.inflate(R.layout.activity_ball_box_setting, null);
                LinearLayout ll = (LinearLayout) dialogView.findViewById(R.id.llOuter);
                TextView tv = ViewUtils.createTextView(context);
                tv.setText("每行号码球个数：");
                tv.setTextSize(15);
                ll.addView(tv);
                final Spinner spinner = new Spinner(context);
                // The choices run from 5 to 15 balls per row, and initial index 4 preselects "9".
                String[] items = {"5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15"};
                ViewUtils.setSpinnerItems(context, spinner, items, 4);
                ll.addView(spinner);
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle("选号面板设置");
                dialog.setView(dialogView);
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The fallback is 5 when nothing can be read. clearSelection then redraws
                        // the panel using the new count.
                        state.maxPickCount = ViewUtils.getSelectedInt(spinner, 5);
                        clearSelection();
                    }
                });
                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.show();
            }
        });

        // 注册链接点击
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Register.class);
                context.startActivity(intent);
            }
        });

        // The listener is attached but the link is hidden, so it cannot be clicked unless
        // something shows it again.
        registerText.setVisibility(View.GONE);
    }

    /**
     * Inflates the layout into this view and looks up its children. matrix, selectedNums,
     * blueBallSetting and state are not set here.
     */
    public BallSelectionBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.ball_selection_box, this, true);
        ballsContainer = (LinearLayout) findViewById(R.id.llOuter_balls);
        tipsLayout = (LinearLayout) findViewById(R.id.llTips);
        settingLayout = (LinearLayout) findViewById(R.id.llOuter_setting);
        registerText = (TextView) findViewById(R.id.txtRegister);
        batchInputText = (TextView) findViewById(R.id.txtBatchInputNum);
        numCountLabel = (TextView) findViewById(R.id.txtLabel_NumCount);
        numCountSpinner = (Spinner) findViewById(R.id.spNumCount);
        emptyButton = (MyButton) findViewById(R.id.btnEmpty);
        allButton = (MyButton) findViewById(R.id.btnAll);
        randomButton = (MyButton) findViewById(R.id.btnRandom);
        settingButton = (ImageButton) findViewById(R.id.imgBallBoxSetting);

        ViewUtils.styleOrangeButton(emptyButton);
        ViewUtils.styleOrangeButton(allButton);
        ViewUtils.styleOrangeButton(randomButton);
    }
}
