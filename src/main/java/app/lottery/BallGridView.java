/*
 * Draws labels as circles laid out columns to a row and turns each ACTION_DOWN into a toggle of
 * the cell under the finger. labels and states are parallel arrays indexed by cell, and
 * selectedNumbers holds the labels currently in state 1; toggle updates both together and then
 * redraws. Callers must set labels, states, selectedNumbers and maxCount before taps arrive. The
 * colour fields hold resource ids that are passed to getResources().getColor, not colour values.
 */
package app.lottery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import app.lottery.types.BallColor;
import app.lottery.types.LotteryType;

import java.util.ArrayList;

/**
 * A grid of number balls, columns to a row. A tap toggles a ball between 0 (plain) and 1
 * (picked) and keeps selectedNumbers in step, in tap order; state 2 marks a number taken elsewhere and does not
 * react. The touch is not consumed, so the row's own touch listener still runs.
 */
public class BallGridView extends View {
    Context context;
    public int plainColor;
    public int borderColor;
    public int flagColor;
    public int flagTextColor;
    public int otherColor;
    public int otherTextColor;
    public int columns = 10;
    /**
     * Parallel to labels. Drawing treats null as all 0, and taps are ignored while it is null.
     */
    public int[] states;
    public BallColor colorType;
    public LotteryType lotteryType;
    // Paid member: above maxCount no order notice is shown.
    public boolean locked;
    // Registered user, for the order notice's button.
    public boolean animating;
    public String[] labels;
    public boolean showLabels = true;
    /**
     * A raw list of label strings, appended in tap order. It must be non-null before the first tap
     * that reaches toggle.
     */
    public ArrayList selectedNumbers;
    /**
     * With the default of 0, every tap on an unpicked ball is refused and shows a notice instead.
     */
    public int maxCount;
    public boolean enabled = true;

    private final Paint ballPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BallGridView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Cells are square, so the cell width also sets the row height; for example, a width of 500
     * with 10 columns gives 50-pixel cells.
     */
    private float cellSize() {
        return getWidth() * 1.0f / columns;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (labels == null) {
            return;
        }
        float cell = cellSize();
        // The 4-pixel inset keeps neighbouring circles from touching.
        float radius = cell / 2 - 4;
        textPaint.setTextSize(cell / 2.5f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        for (int i = 0; i < labels.length; i++) {
            float cx = (i % columns) * cell + cell / 2;
            float cy = (i / columns) * cell + cell / 2;
            int state = states == null ? 0 : states[i];
            int fill = state == 1 ? flagColor : state == 2 ? otherColor : plainColor;
            int text = state == 1 ? flagTextColor : state == 2 ? otherTextColor : borderColor;
            ballPaint.setStyle(Paint.Style.FILL);
            ballPaint.setColor(getResources().getColor(fill));
            canvas.drawCircle(cx, cy, radius, ballPaint);
            if (state == 0) {
                ballPaint.setStyle(Paint.Style.STROKE);
                ballPaint.setStrokeWidth(2);
                ballPaint.setColor(getResources().getColor(borderColor));
                canvas.drawCircle(cx, cy, radius, ballPaint);
            }
            if (showLabels) {
                textPaint.setColor(getResources().getColor(text));
                // Font ascent is negative, so subtracting half of ascent plus descent moves the
                // baseline down and centres the text on cy.
                canvas.drawText(labels[i], cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && enabled && labels != null && states != null) {
            float cell = cellSize();
            int col = (int) (event.getX() / cell);
            int row = (int) (event.getY() / cell);
            int index = row * columns + col;
            // Without the col check, a tap right of the last column would wrap: col 10 in row 0
            // would give index 10, the first ball of row 1.
            if (col < columns && index >= 0 && index < labels.length) {
                toggle(index);
            }
        }
        // Because ACTION_DOWN is not consumed, the platform sends this view no later events of the
        // same gesture.
        return false;
    }

    private void toggle(int index) {
        if (states[index] == 2) {
            return;
        }
        if (states[index] == 1) {
            states[index] = 0;
            selectedNumbers.remove(labels[index]);
        } else if (selectedNumbers.size() >= maxCount) {
            if (!locked) {
                ViewUtils.showOrderNotice(context, animating);
            } else {
                ViewUtils.showMessage(context, "最多只能选" + maxCount + "个号码！");
            }
            return;
        } else {
            states[index] = 1;
            selectedNumbers.add(labels[index]);
        }
        invalidate();
    }
}
