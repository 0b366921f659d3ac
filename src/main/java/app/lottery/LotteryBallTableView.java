/*
 * Draws a lottery trend table: one or two header rows, followed by a grid in which each body cell
 * shows either a ball label or a number, coloured by its value and by lotteryType. Callers fill
 * the public fields first. headers holds either one String[] of column labels or a group row
 * followed by the column row; rows holds one int[] per body row; columnWidths holds one Float per
 * column; the colour fields are resource ids. onDraw builds the paints, calls drawHeader, then
 * paints body cells left to right. When highlightSelected is set, it also joins the selected cells
 * with lines.
 */
package app.lottery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.valnolix.main.R;

import java.util.ArrayList;

public class LotteryBallTableView extends View {
    Context context;
    public int lineColor;
    public int borderColor;
    public int textColor;
    public int accentColor;
    public int lotteryType;
    public int highlightColor;
    public int textSize=38;
    /**
     * One int[] per body row, indexed by column. 0 shows the header label as a ball, 1..9999 is
     * shown greyed, and values of 10000 or more are shown minus 10000 in the accent colour.
     */
    public ArrayList rows;
    public ArrayList headers;
    /**
     * Per-row String[] read only for lotteryType 7, where element 0 names the label drawn in blue.
     */
    public ArrayList markRows;
    /**
     * Float text widths per column; 40 pixels of horizontal padding are added to each one during
     * layout.
     */
    public ArrayList columnWidths;
    public boolean enabledMarks;

    public boolean highlightSelected = false;

    public LotteryBallTableView(Context context){
        super(context);

        this.context = context;
    }

    /**
     * Draws the column label row and, when headers has two entries, the group row above it. Group
     * cells are not measured separately. While the column loop runs, it stores the top-left corner
     * of each group's first column and the bottom-right corner of its last column in headerBounds.
     * The second loop reads these back in pairs, shifted up one row height.
     */
    private void drawHeader(Canvas canvas,
                            int fontSizeHeader,
                            float startY,
                            int fontHorizontalPadding,
                            int fontVerticalPadding,
                            Paint pHeaderText,
                            Paint pCell)
    {

        //表格大小
        int colCount = 0;
        // With two header arrays, the second one lists the individual columns, so it sets the
        // column count.
        if (headers.size() == 1) {  //单层表头
            colCount = ((String[]) headers.get(0)).length;
        }else{                      //复合表头
            colCount = ((String[]) headers.get(1)).length;
        }


        //行高
        int rowHeight = fontSizeHeader + fontVerticalPadding*2;
        //偏移高度

        float rowNameWidth = 0;
        float startRowNameWidth = 2;
        // Column labels move down one row height when a group row has to fit above them.
        int offsetY = headers.size()==1? 0:rowHeight;

        //标头标签
        String[] headerNames = null;
        if(headers.size() == 1){  //单层表头
            headerNames = (String[]) headers.get(0);
        }else{                     //复合表头
            headerNames = (String[]) headers.get(1);
        }

        //复合列步长
        int step = 0;
        if(headers.size() == 1){  //单层表头
            step = 0;
        }else{                     //复合表头
            // Columns per group: 30 columns under 3 groups give step 10, so the groups close after
            // columns 9, 19 and 29.
            step = ((String[]) headers.get(1)).length / ((String[]) headers.get(0)).length;;
        }

        //复合表头单元格坐标保存
        ArrayList<float[]> headerBounds = new ArrayList<float[]>();

        //绘制列标头
        for(int col=0;col<colCount;col++) {

            // Width plus padding on both sides, e.g. 50 + 20*2 = 90; startRowNameWidth later
            // advances by this amount.
            rowNameWidth = (Float) columnWidths.get(col)+fontHorizontalPadding*2;

            // Each pass starts again at x = 2, leaving a 2-pixel left margin.
            if(col == 0){
                startRowNameWidth = 2;  //左侧间距
            }

            float endRowNameWidth = startRowNameWidth+rowNameWidth;

            //绝对坐标
            float topY = startY+2+offsetY;
            // bottomY does not include startY, which onDraw passes as 0.
            float bottomY = rowHeight+2+offsetY;

            // For lotteryType 6 the step switches to 15 once col reaches 59. Column 59 then closes
            // a group because 60 % 15 == 0, and groups from column 60 onward start at multiples of
            // 15.
            if(lotteryType == 6 && col+1 >= 60){
                step = 15;
            }
            //记录单元格坐标
            if(step > 0) {
                //记录起始点
                if ((col % step) == 0) {  //左点
                    headerBounds.add(new float[]{
                            startRowNameWidth, topY
                    });

                }

                //记录终点
                if (((col + 1) % step) == 0) {
                    headerBounds.add(new float[]{
                            endRowNameWidth, bottomY
                    });

                }
            }

            //标题
            String headerName = headerNames[col];

            //文本宽度
            float fontWidthHeader  = ViewUtils.measureTextWidth(headerName,fontSizeHeader);
            //绝对坐标
            float leftX;
            // The "开奖号码" label is placed from the cell's left edge (padding, half its own width,
            // plus 102 pixels) instead of being centred.
            if(headerName.equals("开奖号码")){
                leftX = fontHorizontalPadding+startRowNameWidth+fontWidthHeader/2+2+100;
            }else{
                leftX = rowNameWidth/2+startRowNameWidth+2;
            }
            // Text is centre-aligned horizontally; the baseline is set 12 pixels below the middle
            // of the row.
            float rightY = topY+rowHeight/2.0f+2+10;


            //绘制标题背景
            pCell.setColor(getResources().getColor(R.color.chart_table_titleBar));
            pCell.setStyle(Paint.Style.FILL);
            canvas.drawRect(startRowNameWidth,topY,endRowNameWidth,bottomY,pCell);

            //绘制标题边框
            pCell.setColor(getResources().getColor(borderColor));
            pCell.setStyle(Paint.Style.STROKE);
            canvas.drawRect(startRowNameWidth,topY,endRowNameWidth,bottomY,pCell);


            //绘制标题文本
            canvas.drawText(
                    headerNames[col],  //列标签数据
                    leftX,
                    rightY,
                    pHeaderText);

            //x index regulate
            startRowNameWidth = endRowNameWidth;
        }
        //绘制复合表头
        if(headers.size()>1){

            //绘制复合表头背景
            pCell.setColor(getResources().getColor(R.color.chart_table_titleBar));
            pCell.setStyle(Paint.Style.FILL);
            // One pass per group label. headerBounds must hold two entries per group, or
            // get(index+1) throws IndexOutOfBoundsException.
            for(int i =0; i < ((String[])headers.get(0)).length; i++){
                int index = 2*i;
                float topXHeader = headerBounds.get(index)[0];
                // Subtracting rowHeight lifts the group cell from the column-label row into the
                // row above it.
                float topYHeader = headerBounds.get(index)[1]-rowHeight;
                float bottomXHeader = headerBounds.get(index+1)[0];
                float bottomYHeader = headerBounds.get(index+1)[1]-rowHeight;


                //绘制标题背景
                pCell.setColor(getResources().getColor(R.color.chart_table_titleBar));
                pCell.setStyle(Paint.Style.FILL);
                canvas.drawRect(topXHeader,topYHeader,bottomXHeader,bottomYHeader,pCell);

                //绘制标题边框
                pCell.setColor(getResources().getColor(borderColor));
                pCell.setStyle(Paint.Style.STROKE);
                canvas.drawRect(topXHeader, topYHeader, bottomXHeader,bottomYHeader, pCell);

                //绘制标题文本
                canvas.drawText(
                        ((String[])headers.get(0))[i],  //列标签数据
                        topXHeader+(bottomXHeader-topXHeader+fontHorizontalPadding*2)/2+2,
                        topYHeader+rowHeight/2.0f+2+10,
                        pHeaderText);

            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        //字体设置
        Paint pHeaderText = new Paint();
        pHeaderText.setTextSize(textSize);
        pHeaderText.setColor(getResources().getColor(textColor));
        pHeaderText.setStrokeWidth(5);

        //绘制对齐
        pHeaderText.setTextAlign(Paint.Align.CENTER);
        pHeaderText.getFontMetrics();

        //笔刷设置
        Paint pContent = new Paint();
        pContent.setTextSize(textSize);
        pContent.setColor(getResources().getColor(textColor));
        pHeaderText.setStrokeWidth(3);
        pContent.setTextAlign(Paint.Align.CENTER);
        pContent.getFontMetrics();

        //画笔设置
        Paint pHightlight = new Paint();
        pHightlight.setColor(getResources().getColor(borderColor));
        pHightlight.setStyle(Paint.Style.STROKE);

        //表格大小
        int rowCount = rows.size();
        int colCount = 0;
        if (headers.size() == 1) {  //单层表头
            colCount = ((String[]) headers.get(0)).length;
        }else{                      //复合表头
            colCount = ((String[]) headers.get(1)).length;
        }

        //行高
        int fontSizeHeader = textSize;
        int fontHorizontalPadding = 20;
        int fontVerticalPadding = 10;
        // Body row height equals the header's fontSizeHeader + 2*10, so body rows stack evenly
        // under the header rows.
        int rowHeight = fontSizeHeader + 20;

        float rowNameWidth = 0;
        float startRowNameWidth = 0;
        float endRowNameWidth = 0;

        //绘制头
        float startTitleY = 0;
        // The header is drawn before the body. Each header rectangle is stroked last in
        // borderColor, so pHightlight arrives at the body loop set up for cell borders.
        drawHeader(canvas,fontSizeHeader,startTitleY,fontHorizontalPadding,fontVerticalPadding,pHeaderText,pHightlight);

        //记录选择的格，依次连线
        ArrayList<float[]> optionsBounds = new ArrayList<float[]>();

        //标头标签
        String[] headerNames = null;
        if(headers.size() == 1){  //单层表头
            headerNames = (String[]) headers.get(0);
        }else{                     //复合表头
            headerNames = (String[]) headers.get(1);
        }

        //偏移行数
        int offsetRowCount = headers.size()==1? 1:2;

        //总体列表
        for(int row=0;row<rowCount;row++) {
            // index counts rows from the top of the canvas, header rows included, and sets the
            // cell's y position.
            int index = row+offsetRowCount;

            for(int col=0;col<colCount;col++) {

                //获取列值
                int rowBallNo = ((int[])rows.get(row))[col];
                //开奖号码
                String rowName = rowBallNo+"";

                //大于9999的数字代表命中号码
                if(rowBallNo != 0 && rowBallNo<10000){
                    pContent.setColor(getResources().getColor(R.color.ball_disabled));
                }else if(rowBallNo>=10000){   //中奖号码大于9999
                    rowName = rowBallNo-10000+"";
                    pContent.setColor(getResources().getColor(accentColor));
                }else{
                    // This branch also receives negative values. They keep their numeric text and
                    // take the red or blue colour below.
                    if(rowBallNo == 0){  //正常未中奖选项
                        rowName = headerNames[col];
                    }
                    //蓝球区或标记号码使用蓝色，其余为红色
                    if((lotteryType == 0 && col >= 33) || (lotteryType == 1 && col >= 35)
                            || (lotteryType == 6 && col >= 60)
                            || (lotteryType == 7 && ((String[])markRows.get(row))[0].equals(rowName))){
                        pContent.setColor(getResources().getColor(R.color.ball_blue_1));
                    }else{
                        pContent.setColor(getResources().getColor(R.color.ball_red_1));
                    }
                }

                //列宽加左右间距40
                rowNameWidth = (Float) columnWidths.get(col)+40;
                //第一列边界距离边距法西2
                if(col == 0){
                    startRowNameWidth = 2;  //左侧间距
                }
                //绘制体列表起止横坐标
                endRowNameWidth = startRowNameWidth+rowNameWidth;
                //绘制体列表起止纵坐标
                float topX = startRowNameWidth;
                float bottomX = endRowNameWidth;
                float topY = index*rowHeight+2;
                float bottomY = (index+1)*rowHeight+2;
                //绝对坐标
                float leftX = startRowNameWidth+rowNameWidth/2+2;
                float rightY = 10+(topY+rowHeight/2.0f+2);

                //记录有效选择
                if(rowBallNo == 0 || rowBallNo>=10000){
                    optionsBounds.add(new float[]{
                            leftX,rightY
                    });
                }


                //交替颜色
                if(row%2==1){
                    //绘制奇数行背景
                    pHightlight.setColor(getResources().getColor(R.color.alternation));
                    pHightlight.setStyle(Paint.Style.FILL);
                    canvas.drawRect(topX,topY,bottomX,bottomY,pHightlight);

                    //重置边框
                    pHightlight.setColor(getResources().getColor(borderColor));
                    pHightlight.setStyle(Paint.Style.STROKE);
                }
                //绘制边框
                canvas.drawRect(topX,topY,bottomX,bottomY,pHightlight);

                //高亮选择，选号与中奖标记都需要标记背景
                if(highlightSelected && (rowBallNo == 0|| rowBallNo >=10000)) {
                    //绘制高亮背景
                    pHightlight.setColor(getResources().getColor(highlightColor));
                    pHightlight.setStyle(Paint.Style.FILL);
                    pContent.setColor(getResources().getColor(R.color.textColor_Selected));
                    canvas.drawRect(topX, topY, bottomX, bottomY, pHightlight);

                    //重置边框
                    pHightlight.setColor(getResources().getColor(borderColor));
                    pHightlight.setStyle(Paint.Style.STROKE);
                }

                //绘制文本内容
                canvas.drawText(rowName,leftX,rightY,pContent);

                // Moves x to this cell's right edge; the next row resets it at column 0.
                startRowNameWidth = endRowNameWidth;

            }
        }

        //绘制路径
        if(highlightSelected){
            Paint pLine = new Paint();
            pLine.setStrokeWidth(2);
            pLine.setColor(getResources().getColor(lineColor));

            // Each recorded point is joined to the one before it, so n points give n-1 segments;
            // fewer than two points draw nothing.
            for(int i=1; i< optionsBounds.size(); i++){
                float x1 =  optionsBounds.get(i)[0];
                float y1 =  optionsBounds.get(i)[1];
                float x0 =  optionsBounds.get(i-1)[0];
                float y0 =  optionsBounds.get(i-1)[1];
                canvas.drawLine(x0,y0,x1,y1,pLine);
            }
        }
        super.onDraw(canvas);
    }
}
