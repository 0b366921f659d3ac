/*
 * A Button that clears its default background and paints its own fill in onDraw before the text.
 * The fill is a circle for shape 1 and a rectangle otherwise, with rounded corners only when
 * filleted, using the selected colour while pressed and the back colour the rest of the time.
 * Every setter stores its value and calls invalidate, so the change shows on the next draw.
 */
package com.valnolix.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that paints its own background: a rectangle, rounded when filleted, or a circle for
 * shape 1, in the back colour, and in the selected colour while pressed.
 */
public class MyButton extends Button {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int backColor = Color.parseColor("#ff7575");
    private int backColorSelected = Color.parseColor("#EA0000");
    private boolean fillet;
    private float radius;
    /**
     * 1 draws a circle; any other value draws a rectangle.
     */
    private int shape;

    public MyButton(Context context) {
        super(context);
        init();
    }

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Removes the default background so that only the shape drawn in onDraw shows.
        setBackground(null);
        setTextColor(Color.WHITE);
    }

    public void setTextColori(int color) {
        setTextColor(color);
    }

    public void setFillet(boolean fillet) {
        this.fillet = fillet;
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setBackColor(int color) {
        backColor = color;
        invalidate();
    }

    public void setBackColor(String color) {
        setBackColor(Color.parseColor(color));
    }

    public void setBackColorSelected(int color) {
        backColorSelected = color;
        invalidate();
    }

    public void setBackColorSelected(String color) {
        setBackColorSelected(Color.parseColor(color));
    }

    public void setShape(int shape) {
        this.shape = shape;
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redrawing on every state change makes onDraw read isPressed again, so the colour
        // switches when a press starts or ends.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(isPressed() ? backColorSelected : backColor);
        if (shape == 1) {
            // Half the shorter side, centred: a 200×80 button gets a circle of radius 40 at (100,
            // 40).
            float r = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
        } else {
            bounds.set(0, 0, getWidth(), getHeight());
            // The radius is used only when fillet is set; a radius of 0 draws square corners.
            float r = fillet ? radius : 0;
            canvas.drawRoundRect(bounds, r, r, paint);
        }
        // The text is drawn after the fill, so it sits on top of the fill.
        super.onDraw(canvas);
    }
}
