/*
 * Custom view that draws each string of labels as a filled circle with centred text, laid out row
 * by row in a grid of columns cells per row. The caller sets labels, ballColor and textColor
 * (colour resource ids resolved through getResources) and size, the cell edge in pixels, before
 * the view draws. onDraw derives the radius and text placement from size on every pass. Touch
 * input is not consumed.
 */
package app.lottery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class CircleGridView extends View {
    Context context;
    public String[] labels;
    public int ballColor;
    public int textColor;

    public Paint circlePaint;
    public Paint textPaint;

    public int columns = 10;
    public float size =0;
    float cellSize=0;
    float radius = 0;

    public CircleGridView(Context context){
        super(context);

        this.context = context;

        circlePaint = new Paint();
        textPaint = new Paint();

    }


    @Override
    protected void onDraw(Canvas canvas) {
        //圆直径
        cellSize = size;
        // 10 pixels are taken off the diameter, leaving a 5-pixel gap on each side; size 60 gives
        // radius 25.
        radius = (cellSize-10)/2;

        // Starts at -1 because index 0 satisfies i % columns == 0, which moves it to row 0.
        int rows = -1;
        int cols = 0;

        float radiusSquared = radius*radius;
        // Half the side of the square inscribed in the circle, r/√2, about 17.7 for radius 25.
        float rectHalfWidth = (float)Math.sqrt(radiusSquared/2);
        float textContentHeight = 0;

        //字体大小

        textPaint.setTextSize(cellSize/2);
        textPaint.setStrokeWidth(cellSize/8);
        textPaint.setTextAlign(Paint.Align.CENTER);

        //绘制数字
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // In the drawText baseline below, the rectHalfWidth terms cancel. The baseline therefore
        // sits at centerY - (ascent + descent)/2, which centres the glyphs vertically in the
        // circle.
        textContentHeight =  rectHalfWidth - (fm.ascent + fm.descent) / 2;

        float shapeCenterX;
        float shapeCenterY;
        for (int i = 0; i < labels.length; i++) {
            // A new row begins every columns labels; with columns 10, label 10 lands at row 1,
            // column 0.
            if (i % columns == 0) {
                rows++;
                cols = 0;
            }

            //计算坐齐
            shapeCenterX = cols * cellSize + cellSize / 2;
            shapeCenterY = rows * cellSize + cellSize / 2;

            //绘制球
            circlePaint.setStyle(Paint.Style.FILL);

            circlePaint.setColor(getResources().getColor(ballColor));
            textPaint.setColor(getResources().getColor(textColor));
            canvas.drawCircle(shapeCenterX,shapeCenterY,radius,circlePaint);

            //绘制标签
            canvas.drawText(labels[i],shapeCenterX, shapeCenterY -rectHalfWidth + textContentHeight ,textPaint);
            cols++;
        }

        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves touch events to other views.
        return false;
    }
}
