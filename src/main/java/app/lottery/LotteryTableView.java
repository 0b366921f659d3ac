/*
 * Draws a plain text table: one or two header rows, then one row for each String[] in rows, with
 * alternating row shading and cell borders. Column widths depend on the header form. With a single
 * header array every column is given the full view width. With two arrays each column gets its
 * columnWidths entry plus padding. The last column is always as wide as the view. Cells under the
 * "開奖号码" header are split into space-separated numbers: the part before "+" is drawn red and the
 * part after is drawn blue, each placed by its measured width.
 */
package app.lottery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.valnolix.main.R;

import java.util.ArrayList;

public class LotteryTableView extends View {
    Context context;
    public int gridColor;
    public int borderColor;
    public int textColor;
    public int accentColor;
    public int mode;
    public int highlightColor;
    public int textSize=38;
    public ArrayList rows;
    public ArrayList headers;
    public ArrayList columnWidths;

    public LotteryTableView(Context context){
        super(context);


        this.context = context;



    }

    /**
     * Header pass sharing onDraw's width rules. It draws column labels at offsetY and, when there
     * are two header arrays, draws group cells one row above, using the corners collected in
     * headerBounds.
     */
    private void drawHeader(Canvas canvas,
                            int fontSizeHeader,
                            float startY,
                            int fontHorizontalPadding,
                            int fontVerticalPadding,
                            Paint pHeaderText,
                            Paint pCell)
    {

        int canvasWidth =getWidth();

        //表格大小
        int rowCount = headers.size();
        int colCount = 0;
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
            step = ((String[]) headers.get(1)).length / ((String[]) headers.get(0)).length;;
        }

        //复合表头单元格坐标保存
        ArrayList<float[]> headerBounds = new ArrayList<float[]>();

        //首个数值递减列的前一列
        int descendIndex = 0;

        //绘制列标头
        for(int col=0;col<colCount;col++) {
            if(headers.size() == 1) {  //单层表头
                // With a single header array every column spans the whole view, e.g. 1080 pixels
                // in a 1080-pixel-wide view.
                rowNameWidth = canvasWidth;
            }else{  //复合表头
                rowNameWidth = (Float) columnWidths.get(col)+fontHorizontalPadding*2;
            }

            //计算列宽度
            if(col==colCount-1){
                rowNameWidth = canvasWidth;
            }

            if(col == 0){
                startRowNameWidth = 2;  //左侧间距
            }

            float endRowNameWidth = startRowNameWidth+rowNameWidth;

            //绝对坐标
            float topY = startY+2+offsetY;
            // bottomY does not include startY, which onDraw passes as 0.
            float bottomY = rowHeight+2+offsetY;

            // Group corners are stored in start/end pairs. With 12 columns in 3 groups (step 4),
            // columns 0, 4 and 8 add starts, and columns 3, 7 and 11 add ends.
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

            //记录数值比前一列小的位置
            if(headerNames.length > 1 && col > 0 && descendIndex == 0
                    && headerName.indexOf(":") == -1 && headerNames[col].indexOf("+") == -1){
                int prevCol = col - 1;
                if(headerNames[prevCol].indexOf("+") == -1
                        && LotteryUtils.parseIntOrDefault(headerNames[col], 0) < LotteryUtils.parseIntOrDefault(headerNames[prevCol], 0)){
                    descendIndex = prevCol;
                }
            }

            //文本宽度
            float fontWidthHeader  = ViewUtils.measureTextWidth(headerName,fontSizeHeader);
            //绝对坐标
            float leftX;
            // Only in mode 2 is the "开奖号码" label placed from the cell's left edge; in other modes
            // it is centred.
            if(mode == 2 && headerName.equals("开奖号码")){
                leftX = startRowNameWidth+fontHorizontalPadding+fontWidthHeader/2+2+100;
            }else{
                leftX = startRowNameWidth+rowNameWidth/2+2;
            }
            // Baseline 12 pixels below the middle of the row, matching the body cells.
            float rightY = topY+rowHeight/2.0f+2+10;


            //绘制标题背景
            pCell.setColor(getResources().getColor(R.color.chart_table_titleBar));
            // Fill and then stroke the same rectangle with one paint, giving a background with a
            // borderColor edge.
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
            // Reads headerBounds in pairs, two entries per group label.
            for(int i =0; i < ((String[])headers.get(0)).length; i++){
                int index = 2*i;
                float topXHeader = headerBounds.get(index)[0];
                // Subtracting rowHeight moves the group cell into the row above the column labels.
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

        // Width is read at draw time, so column widths follow the view's current size.
        int canvasWidth =getWidth();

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
        // Matches the header's fontSizeHeader + 2*10, so body rows stack evenly under the header.
        int rowHeight = fontSizeHeader + 20;

        float rowNameWidth = 0;
        float startRowNameWidth = 0;

        //标头标签
        String[] headerNames = null;
        if(headers.size() == 1){  //单层表头
            headerNames = (String[]) headers.get(0);
        }else{                     //复合表头
            headerNames = (String[]) headers.get(1);
        }

        //绘制头
        float startTitleY = 0;
        // pHightlight is reused afterwards for body borders; each header rectangle is stroked last
        // in borderColor.
        drawHeader(canvas,fontSizeHeader,startTitleY,fontHorizontalPadding,fontVerticalPadding,pHeaderText,pHightlight);

        //偏移行数
        int offsetRowCount = headers.size()==1? 1:2;

        //总体列表
        for(int row=0;row<rowCount;row++) {
            int index = row+offsetRowCount;

            for(int col=0;col<colCount;col++) {
                // Same width rules as drawHeader, so body columns sit under their labels.
                if(headers.size() == 1) {  //单层表头
                    rowNameWidth = canvasWidth;
                }else{  //复合表头
                    rowNameWidth = (Float) columnWidths.get(col)+fontHorizontalPadding*2;
                }

                //计算列宽度
                if(col==colCount-1){
                    rowNameWidth = canvasWidth;
                }

                if(col == 0){
                    startRowNameWidth = 2;  //左侧间距
                }

                float endRowNameWidth = startRowNameWidth+rowNameWidth;
                //单元格上下坐标
                float startY = index*rowHeight+2;
                float stopY = (index+1)*rowHeight+2;
                //文本内容
                String rowName = ((String[])rows.get(row))[col];

                //文本宽度
                float fontWidthBody  = ViewUtils.measureTextWidth(rowName,textSize);
                //绝对坐标
                float leftX = startRowNameWidth+rowNameWidth/2+2;
                float rightY = startY+rowHeight/2.0f+2+10;

                //交替颜色
                if(row%2==1){
                    //绘制背景
                    pHightlight.setColor(getResources().getColor(R.color.alternation));
                    pHightlight.setStyle(Paint.Style.FILL);
                    canvas.drawRect(startRowNameWidth,startY,endRowNameWidth,stopY,pHightlight);

                    //重置边框
                    pHightlight.setColor(getResources().getColor(borderColor));
                    pHightlight.setStyle(Paint.Style.STROKE);
                }
                canvas.drawRect(startRowNameWidth,startY,endRowNameWidth,stopY,pHightlight);

                //开奖号码单独处理颜色
                if(headerNames[col].equals("开奖号码")){
                    //红色球,蓝色球
                    String[] ballNo = rowName.split("\\+");
                    String[] redBall = ballNo[0].split(" ");
                    String[] blueBall = null;
                    if(ballNo.length>1){
                        blueBall = ballNo[1].split(" ");
                    }
                    float startX =  leftX-fontWidthBody/2;

                    String ballName = null;
                    float fontWidth  = 0;
                    //绘制红球
                    for(int no =0;no<redBall.length;no++){
                        ballName = redBall[no];
                        fontWidth  = ViewUtils.measureTextWidth(ballName,textSize)/2;
                        // Each number is centred half its width past startX, and the next one
                        // starts 10 pixels after its right edge. With numbers 20 wide and a start
                        // at S, "01" is centred at S+10, "02" at S+40, and startX becomes S+60.
                        leftX = startX+fontWidth;
                        //绘制当前红球
                        pContent.setColor(getResources().getColor(R.color.ball_red_1));
                        canvas.drawText(ballName,leftX,rightY,pContent);
                        //继续绘制，空格宽度10
                        startX = leftX+(fontWidth+10);
                    }

                    //绘制蓝球
                    if(blueBall != null){
                        // An extra 10 pixels separates the blue group; continuing the example,
                        // blue starts at S+70 and "03" is centred at S+80.
                        startX = startX+10;
                        for(int no =0;no<blueBall.length;no++){
                            ballName = blueBall[no];
                            fontWidth  = ViewUtils.measureTextWidth(ballName,textSize)/2;
                            leftX = startX+fontWidth;
                            //绘制当前蓝球
                            pContent.setColor(getResources().getColor(R.color.ball_blue_1));
                            canvas.drawText(ballName,leftX,rightY,pContent);
                            //继续绘制，空格宽度10
                            startX = leftX+(fontWidth+10);
                        }
                    }
                }else {
                    //绘制文本内容
                    canvas.drawText(rowName,leftX,rightY,pContent);
                }

                //x index regulate
                startRowNameWidth = endRowNameWidth;

            }
        }


        super.onDraw(canvas);
    }
}
