/*
 * Fetches trend-chart data for one lottery from the server and shows it as three tables side by
 * side: issue numbers, draw numbers and per-number omission values. onCreate turns the lottery
 * name from the launching intent into lotteryType and hasPositions, wires the chart-type popup,
 * the issue-count radios and the orientation checkbox, and then calls reloadChart. reloadChart
 * posts lotteryType, issueCount and chartType through ChartDataLoader, whose parseResponse fills a
 * new rawData and sends message 0 to handler. The handler runs redrawChart, which calls
 * buildChartData to measure column widths into a fresh chartData and then buildChartViews to lay
 * out the tables.
 */
package com.valnolix.main;

import model.BetSlip;
import model.MatrixConfig;

import app.lottery.BaseActivity;
import app.lottery.HttpUtil;
import app.lottery.ViewUtils;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valnolix.controls.MyButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrendChartBase extends BaseActivity {


    LinearLayout ballMenuBox;
    LinearLayout chartBox;    RadioGroup issueCountGroup;
    RadioButton radio50;
    RadioButton radio100;
    RadioButton radio150;
    CheckBox orientationCheck;
    ProgressDialog progressDialog;
    /**
     * Sent to the server as "IssureCount". Only the radio group changes it, to 50, 100 or 150.
     */
    int issueCount = 50;
    //0:双色球；1:大乐透；2：快乐8；3：3D;4:排列三；5：排列五；6：七星彩;7:七乐彩
    int lotteryType = 0;
    //0:基本走势图；1:奇偶比走势图;2:大小比走势图；3：质合比走势图；4：跨度走势图；5:0路个数走势图;6:1路个数走势图;7:2路个数走势图
    int chartType = 0;

    boolean landscape;
    /**
     * Set to true only for lottery types 3 to 6 in setLotteryType and never reset. It adds the
     * digit-position header row in buildChartData and is also passed on to createSelectableCell.
     */
    boolean hasPositions = false;

    /**
     * Rebuilt on every buildChartData call. Its flagCount holds the omission table's pixel width,
     * and buildChartViews may raise it afterwards.
     */
    MatrixConfig chartData;
    /**
     * Replaced by each successful parse. Its lists are index-aligned, so entry i of each list
     * belongs to issue i.
     */
    BetSlip rawData;

    Intent intent;
    Bundle extras;

    /**
     * Splits chartBox into three blocks whose layout weights add up to 10. Each of the first two
     * weights is a measured pixel width as tenths of the screen width, and the third block takes
     * the rest. Example: screen 1080, redCount 216 and blueCount 324 give weights 2.0 and 3.0,
     * leaving 5.0, so the omission block is 540 px wide. chartData and rawData must already be
     * built.
     */
    private void buildChartViews(ArrayList issueHeaders,
                                 ArrayList drawHeaders,
                                 ArrayList omissionHeaders,
                                 int baseSize) {

        // Clears the previous tables so that a reload replaces the chart instead of adding a
        // second copy.
        chartBox.removeAllViews();
        int canvasWidth = ViewUtils.getScreenWidth(this);

        float firstBlockRatio = 1.0f * chartData.redCount / (canvasWidth * 1.0f) * 10;

        float secondBlockRatio;

        // For lottery type 2 the middle weight is fixed at 3.96 instead of being measured.
        if (lotteryType == 2) {
            secondBlockRatio = 3.96F;
        } else {
            secondBlockRatio = 1.0f * chartData.blueCount / (canvasWidth * 1.0f) * 10;
        }

        float thirdBlockRatio = 10.0f - firstBlockRatio - secondBlockRatio;
        int omissionBlockWidth;
        omissionBlockWidth = (int) ((canvasWidth * (thirdBlockRatio / 10.0f)));

        // Raises the omission width to at least the pixel width of its block so the table fills
        // that area. The width is only ever raised here, never lowered.
        if (chartData.flagCount < omissionBlockWidth) {
            chartData.flagCount = omissionBlockWidth;
        }

        LinearLayout blockOne = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParamsLeft = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT, firstBlockRatio);
        blockOne.setLayoutParams(layoutParamsLeft);

        LinearLayout blockTwo = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParamsMiddle = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT, secondBlockRatio);
        blockTwo.setLayoutParams(layoutParamsMiddle);

        // The middle and right blocks wrap their tables in horizontal scroll views, so wide
        // content scrolls. The left block has no scroll view.
        HorizontalScrollView canvasTwo = new HorizontalScrollView(this);
        LinearLayout.LayoutParams layoutParamsCanvas = new
                LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        canvasTwo.setLayoutParams(layoutParamsCanvas);

        LinearLayout canvasTwoSurface = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParamsCanvasSurface = new
                LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        canvasTwoSurface.setLayoutParams(layoutParamsCanvasSurface);

        canvasTwoSurface.setOrientation(LinearLayout.HORIZONTAL);
        canvasTwo.addView(canvasTwoSurface);

        blockTwo.addView(canvasTwo);

        LinearLayout blockThree = new LinearLayout(this);

        LinearLayout.LayoutParams layoutParamsRight = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT, thirdBlockRatio);
        blockThree.setLayoutParams(layoutParamsRight);
        blockThree.setOrientation(LinearLayout.HORIZONTAL);

        HorizontalScrollView canvasThree = new HorizontalScrollView(this);
        LinearLayout.LayoutParams layoutParamsCanvasTwo = new
                LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        canvasThree.setLayoutParams(layoutParamsCanvasTwo);

        LinearLayout canvasThreeSurface = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParamsCanvasSurfaceTwo = new
                LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        canvasThreeSurface.setLayoutParams(layoutParamsCanvasSurfaceTwo);

        canvasThreeSurface.setOrientation(LinearLayout.HORIZONTAL);
        canvasThree.addView(canvasThreeSurface);
        blockThree.addView(canvasThree);

        // Passed to the omission table: false only for the basic chart (type 0).
        boolean selectable = chartType != 0;

        View leftTable = ViewUtils.createTableCell(
                this,
                chartData.redCount,
                chartData.groupCount,
                chartData.redGroups,
                issueHeaders,
                chartData.redPool,
                lotteryType,
                baseSize);
        blockOne.addView(leftTable);

        View drawTable = ViewUtils.createTableCell(
                this,
                chartData.blueCount,
                chartData.groupCount,
                chartData.blueGroups,
                drawHeaders,
                chartData.bluePool,
                lotteryType,
                baseSize);
        canvasTwoSurface.addView(drawTable);

        float flagWidth;
        // The multiplier is 1.95 for the basic or span chart, or for lottery types 2 and 7, and
        // 1.5 otherwise. Example: flagCount 540 × 1.95 gives a width of 1053.
        if ((chartType == 0 || chartType == 4) || (lotteryType == 2 || lotteryType == 7)) {
            flagWidth = 1.95f;
        } else {
            flagWidth = 1.5f;
        }

        // Gets the raw int omission values and the secondary groups from rawData, while the column
        // widths come from chartData.thirdPool.
        View omissionTable = ViewUtils.createSelectableCell(
                this,
                (int) (chartData.flagCount * flagWidth),
                chartData.groupCount,
                rawData.tertiaryPicks,
                omissionHeaders,
                chartData.thirdPool,
                selectable,
                lotteryType,
                rawData.secondaryGroups,
                baseSize, hasPositions);

        canvasThreeSurface.addView(omissionTable);
        // The order of these calls sets the left-to-right order of the blocks.
        chartBox.addView(blockOne);
        chartBox.addView(blockTwo);
        chartBox.addView(blockThree);

    }

    /**
     * Turns the parsed slip into a MatrixConfig: one-column rows for issue and draw numbers, the
     * omission display strings, and a pixel width per column measured at text size 24. It then
     * builds the header stacks and hands off to buildChartViews. The slip must hold at least one
     * issue, because the width loops read row 0 with get(0).
     */
    private void buildChartData(BetSlip slip) {
        ArrayList col1 = slip.primaryPicks;
        ArrayList col2 = slip.primaryTotals;
        ArrayList col3 = slip.secondaryPicks;
        ArrayList col4 = slip.primaryGroups;
        ArrayList col5 = slip.secondaryGroups;

        ArrayList<String[]> boneListOne = new ArrayList<>();
        ArrayList<String[]> boneListTwo = new ArrayList<>();
        ArrayList<String[]> boneListThree = new ArrayList<>();

        // The left and middle tables each have a single header: the issue number and the draw
        // numbers.
        String[] headerX = new String[]{"期号"};
        String[] headerY = new String[]{"开奖号码"};
        // The omission titles, red first and then blue, in the order parseResponse joined them.
        String[] headerZ = slip.labels;

        for (int i = 0; i <
                col1.size(); i++) {
            ArrayList<String> boneOne = new ArrayList<>();
            ArrayList<String> boneTwo = new ArrayList<>();

            boneOne.add((String) col1.get(i));
            // For lottery types other than 2 to 5 the draw cell is "red+blue", for example
            // "01,05,12,20,28,33+07". For types 2 to 5 only the red string is shown.
            if (lotteryType != 2 && lotteryType != 3 && lotteryType != 4 && lotteryType != 5)
                boneTwo.add(col2.get(i) + "+" + col3.get(i));
            else
                boneTwo.add(String.valueOf(col2.get(i)));
            boneListOne.add(boneOne.toArray(new String[0]));
            boneListTwo.add(boneTwo.toArray(new String[0]));
            boneListThree.add((String[]) slip.tertiaryGroups.get(i));
        }

        ArrayList<Float> boneWidthX = new ArrayList<>();
        int baseWidthX = 0;
        // Each row has a single column, so this loop runs once and measures only the first row.
        // Empty text gets a fixed 50, otherwise the text width × 1.3. The compound += on an int
        // drops the fraction of each width.
        for (int i = 0; i < boneListOne.get(0).length; i++) {
            float width = 0;
            if (boneListOne.get(0)[i].length() == 0) {
                width = 50;
            } else {
                width = ViewUtils.measureTextWidth(boneListOne.get(0)[i], 24) * 1.3f;
            }
            boneWidthX.add(width);
            baseWidthX += width;
        }

        ArrayList<Float> boneWidthY = new ArrayList<>();
        int baseWidthY = 0;
        // The width is the larger of the header and the first row's text, each × 1.2. For example,
        // header 96 and cell 140 give 140.
        for (int i = 0; i < boneListTwo.get(0).length; i++) {
            float width1 = ViewUtils.measureTextWidth(headerY[i], 24) * 1.2f;
            float width2 = 0;
            if (boneListTwo.get(0)[i].length() == 0) {
                width2 = 50;
            } else {
                width2 = ViewUtils.measureTextWidth(boneListTwo.get(0)[i], 24) * 1.2f;
            }
            float width = width1 > width2 ? width1 : width2;
            boneWidthY.add(width);
            baseWidthY += width;
        }

        ArrayList<Float> boneWidthZ = new ArrayList<>();
        int baseWidthZ = 0;
        // Each omission column takes the widest of its header and every row's cell. A row shorter
        // than the header count is measured as an empty string for the missing columns.
        for (int i = 0; i < headerZ.length; i++) {
            float width = ViewUtils.measureTextWidth(headerZ[i], 24);
            for (int j = 0; j < boneListThree.size(); j++) {
                String cellContent = "";
                if (boneListThree.get(j).length > i) {
                    cellContent = boneListThree.get(j)[i];
                }
                float boneWidth = ViewUtils.measureTextWidth(cellContent, 24);
                if (boneWidth > width) {
                    width = boneWidth;
                }
            }
            boneWidthZ.add(width);
            baseWidthZ += width;
        }

        chartData = new MatrixConfig();
        // Total widths are padded by 1.05 for the left and middle tables and by 1.3 for the
        // omission table. groupCount is the row count × 65, so 50 issues give 3250.
        chartData.redCount = Math.round(baseWidthX * 1.05f);
        chartData.blueCount = Math.round(baseWidthY * 1.05f);
        chartData.flagCount = Math.round(baseWidthZ * 1.3f);
        chartData.groupCount = boneListTwo.size() * 65;

        chartData.redGroups = boneListOne;
        chartData.blueGroups = boneListTwo;
        chartData.groupItems = boneListThree;


        chartData.redLabels = headerX;
        chartData.blueLabels = headerY;
        chartData.extraLabels = headerZ;

        chartData.redPool = boneWidthX;
        chartData.bluePool = boneWidthY;
        chartData.thirdPool = boneWidthZ;
        chartData.fourthPool = col4;

        chartData.fifthPool = col5;
        ArrayList colGroupA = new ArrayList();
        ArrayList colGroupB = new ArrayList();
        ArrayList colGroupC = new ArrayList();
        // Only the digit lotteries (3 to 6) in the basic chart get a position-name row above the
        // omission titles, for example hundreds, tens and units for 3D.
        if (hasPositions) {
            if (chartType == 0) {
                switch (lotteryType) {
                    case 3: // 3D
                        colGroupC.add(new String[]{"百位", "十位", "个位"});
                        break;
                    case 4: // 排列三
                        colGroupC.add(new String[]{"百位", "十位", "个位"});
                        break;
                    case 5: // 排列五
                        colGroupC.add(new String[]{"万位", "千位", "百位", "十位", "个位"});
                        break;
                    case 6: // 七星彩
                        colGroupC.add(new String[]{"第1位", "第2位", "第3位", "第4位", "第5位", "第6位", "第7位"});
                        break;
                }
            }
        }
        colGroupC.add(headerZ);
        // When that extra row exists, the left and middle stacks get a blank row as well, so all
        // three tables have the same number of header rows.
        if (colGroupC.size() > 1) {
            colGroupA.add(new String[]{""});
        }
        colGroupA.add(headerX);
        if (colGroupC.size() > 1) {
            colGroupB.add(new String[]{""});
        }
        colGroupB.add(headerY);
        // 24 matches the text size used for every measurement above.
        buildChartViews(colGroupA, colGroupB, colGroupC, 24);
    }

    /**
     * Maps the current codes to display names, starts a new fetch, and sets the title at once,
     * before any data arrives. An unknown code leaves its name empty.
     */
    private void reloadChart() {
        String chartName = "";
        String titleName = "";
        String lotName = "";
        if (lotteryType == 0) {
            lotName = "双色球";
        } else if (lotteryType == 1) {
            lotName = "大乐透";
        } else if (lotteryType == 2) {
            lotName = "快乐8";
        } else if (lotteryType == 3) {
            lotName = "3D";
        } else if (lotteryType == 4) {
            lotName = "排列三";
        } else if (lotteryType == 5) {
            lotName = "排列五";
        } else if (lotteryType == 6) {
            lotName = "七星彩";
        } else if (lotteryType == 7) {
            lotName = "七乐彩";
        }

        if (chartType == 0) {
            chartName = "基本走势图";
        } else if (chartType == 1) {
            chartName = "奇偶比走势图";
        } else if (chartType == 2) {
            chartName = "大小比走势图";
        } else if (chartType == 3) {
            chartName = "质合比走势图";
        } else if (chartType == 4) {
            chartName = "跨度走势图";
        } else if (chartType == 5) {
            chartName = "0路个数走势图";
        } else if (chartType == 6) {
            chartName = "1路个数走势图";
        } else if (chartType == 7) {
            chartName = "2路个数走势图";
        }
        Map<String, String> params = new HashMap<>();
        params.put("LotteryType", String.valueOf(lotteryType));
        params.put("IssureCount", String.valueOf(issueCount));
        params.put("ChartType", String.valueOf(chartType));
        // The URL travels in the same map. requestData removes it before posting, so it is not
        // sent as a form field.
        params.put("URL", HttpUtil.baseUrl + "/ajax/GetOmissionChartInfo.ashx");
        new ChartDataLoader().execute(new Map[]{params});
        // For example, chart type 0 with lottery 0 gives "基本走势图(双色球)".
        titleName = chartName + "(" + lotName + ")";

        setTitle(titleName);
    }

    /**
     * doInBackground runs requestData on a worker thread. onPostExecute then runs parseResponse on
     * the UI thread with the response body.
     */
    public class ChartDataLoader extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            return requestData((Map<String, String>[]) objects);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ViewUtils.showProgress(TrendChartBase.this, progressDialog,
                    "正在获取图表数据...");
        }

        @Override
        protected void onPostExecute(Object response) {
            parseResponse((String) response);
        }

        /**
         * Reads only params[0]. Removing "URL" changes the map that reloadChart built.
         */
        protected String requestData(Map<String, String>... params) {
            Map<String, String> httpParams = params[0];
            String url = httpParams.get("URL");
            httpParams.remove("URL");
            return HttpUtil.httpPost(url, httpParams);
        }

        /**
         * Dismisses the progress dialog first, so it closes whether parsing succeeds or fails. It
         * expects a "success" flag and a "data" object whose per-issue arrays are indexed in step
         * with IssureNOList.
         */
        protected void parseResponse(String response) {
            ViewUtils.dismissDialog(TrendChartBase.this, progressDialog);
            super.onPostExecute(response);

            boolean success;

            try {
                JSONObject json = new JSONObject(response);
                success = json.getBoolean("success");
                if (success) {
                    JSONObject data = json.getJSONObject("data");
                    JSONArray sequenceSourceList = data.getJSONArray("IssureNOList");
                    JSONArray redSourceList = data.getJSONArray("RedNumArrayList");
                    JSONArray blueSourceList = data.getJSONArray("BlueNumArrayList");
                    JSONArray redOmissionList = data.getJSONArray("OmissionList_Red");
                    JSONArray blueOmissionList = data.getJSONArray("OmissionList_Blue");
                    JSONArray redOmissionTitleList = data.getJSONArray("OmissionTitleList_Red");
                    JSONArray blueOmissionTitleList = data.getJSONArray("OmissionTitleList_Blue");
                    rawData = new BetSlip();

                    // Red titles come first and blue titles follow. This is the same order in
                    // which the omission values are joined below, so headers[j] labels
                    // omitItem[j].
                    String[] headers = new String[redOmissionTitleList.length() + blueOmissionTitleList.length()];
                    for (int i = 0; i < redOmissionTitleList.length(); i++) {
                        headers[i] = redOmissionTitleList.getString(i);
                    }
                    for (int i = 0; i < blueOmissionTitleList.length(); i++) {
                        headers[redOmissionTitleList.length() + i] = blueOmissionTitleList.getString(i);
                    }
                    rawData.labels = headers;
                    // Each array is read at the same index i. An array with fewer entries than
                    // IssureNOList makes getJSONArray throw JSONException, which is reported by
                    // the catch block below.
                    for (int i = 0; i < sequenceSourceList.length(); i++) {
                        rawData.primaryPicks.add(sequenceSourceList.getString(i));
                        JSONArray redSource = redSourceList.getJSONArray(i);
                        String[] redItem = new String[redSource.length()];
                        StringBuilder redTotal = new StringBuilder();
                        for (int j = 0; j < redSource.length(); j++) {
                            redItem[j] = redSource.getString(j);
                            redTotal.append(redItem[j]);
                            // Joins the numbers with commas, so ["03","11","27"] becomes
                            // "03,11,27".
                            if (j != redSource.length() - 1) {
                                redTotal.append(",");
                            }
                        }
                        rawData.primaryGroups.add(redItem);
                        rawData.primaryTotals.add(redTotal.toString());
                        // An empty blue list skips this part, and then the secondary lists stay
                        // empty for every issue.
                        if (blueSourceList.length() > 0) {
                            JSONArray blueSource = blueSourceList.getJSONArray(i);
                            String[] blueItem = new String[blueSource.length()];
                            StringBuilder blueTotal = new StringBuilder();
                            for (int j = 0; j < blueSource.length(); j++) {
                                blueItem[j] = blueSource.getString(j);
                                blueTotal.append(blueItem[j]);
                                if (j != blueSource.length() - 1) {
                                    blueTotal.append(",");
                                }
                            }
                            rawData.secondaryGroups.add(blueItem);
                            rawData.secondaryPicks.add(blueTotal.toString());
                        }

                        JSONArray redOmission = redOmissionList.getJSONArray(i);
                        JSONArray blueOmission = null;
                        if (blueOmissionList.length() != 0) {
                            blueOmission = blueOmissionList.getJSONArray(i);
                        }
                        // Red values fill the start of omitItem and blue values follow them, for
                        // example 33 + 16 = 49 slots.
                        int boneLength = redOmission.length() + (blueOmission == null ? 0 : blueOmission.length());
                        int[] omitItem = new int[boneLength];
                        for (int j = 0; j < redOmission.length(); j++) {
                            omitItem[j] = redOmission.getInt(j);
                        }
                        if (blueOmission != null) {
                            for (int j = 0; j < blueOmission.length(); j++) {
                                omitItem[redOmission.length() + j] = blueOmission.getInt(j);
                            }
                        }
                        rawData.tertiaryPicks.add(omitItem);
                        String[] omitItemStr = new String[boneLength];
                        // A value of 0 shows the column's own title, a value of 10000 or more is
                        // shown minus 10000 (10003 becomes "3"), and any other value is shown as
                        // it is.
                        for (int j = 0; j < boneLength; j++) {
                            if (omitItem[j] == 0) {
                                omitItemStr[j] = headers[j];
                            } else if (omitItem[j] >= 10000) {
                                omitItemStr[j] = "" + (omitItem[j] - 10000);
                            } else {
                                omitItemStr[j] = "" + omitItem[j];
                            }
                        }
                        rawData.tertiaryGroups.add(omitItemStr);
                    }
                    // Drawing is handed to the handler instead of being done here directly.
                    handler.sendEmptyMessage(0);
                } else {
                    // The server's "info" text is appended. If that key is missing, getString
                    // throws and the catch block shows the system-error text instead.
                    String message = "获取图表数据失败！" + json.getString("info");
                    ViewUtils.showMessage(TrendChartBase.this, message);
                }
            } catch (JSONException e) {
                String text = "系统错误！" + e.getMessage();
                ViewUtils.showMessage(TrendChartBase.this, text);
            }
        }
    }

    /**
     * Created when the activity is constructed, on the UI thread, so handleMessage runs there.
     * Only message 0 does anything.
     */
    Handler handler = new Handler() {


        @Override
        public void handleMessage(Message m) {


            switch (m.what) {
                case 0:
                    redrawChart();
                    break;
            }

        }
    };

    PopupMenu popupMenu;
    Menu menu;

    /**
     * Rebuilds the whole chart from the current rawData.
     */
    private void redrawChart() {

        buildChartData(rawData);
    }

    /**
     * The names must match the strings TrendChartHome sends. An unknown name leaves lotteryType
     * unchanged (0 by default), and a null name throws NullPointerException from the string
     * switch.
     */
    private void setLotteryType(String chartName) {
        switch (chartName) {
            case "双色球":
                lotteryType = 0;
                break;
            case "大乐透":
                lotteryType = 1;
                break;
            case "快乐8":
                lotteryType = 2;
                break;
            case "3D":
                lotteryType = 3;
                hasPositions = true;
                break;
            case "排列三":
                lotteryType = 4;
                hasPositions = true;
                break;
            case "排列五":
                lotteryType = 5;
                hasPositions = true;
                break;
            case "七星彩":
                lotteryType = 6;
                hasPositions = true;
                break;
            case "七乐彩":
                lotteryType = 7;
                break;
        }
    }

    /**
     * Adds a round 130×130 "+" button to ballMenuBox, with a popup menu anchored to it and
     * inflated from chart_type.
     */
    private void setupMenuButton() {
        MyButton button = new MyButton(this);
        button.setText("+");
        button.setTextColori(Color.WHITE);
        button.setTextSize(28);
        button.setGravity(Gravity.CENTER);
        button.setShape(1);
        button.setFillet(true);
        button.setBackColor("#FF9797");
        button.setBackColorSelected("#EA0000");
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(130, 130);
        button.setLayoutParams(layoutParams);
        ballMenuBox.addView(button);
        popupMenu = new PopupMenu(this, button);
        menu = popupMenu.getMenu();
        getMenuInflater().inflate(R.menu.chart_type, menu);

        MenuItem item = menu.findItem(R.id.action_chart_base);
        // The base-chart item is enabled only when lotteryType is 0, 1 or 2 at the moment this
        // runs.
        if (lotteryType == 0 || lotteryType == 1 || lotteryType == 2) {
            item.setEnabled(true);
        } else {
            item.setEnabled(false);
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Each item stores its chart code and refetches with the current lottery and issue
                // count.
                switch (menuItem.getItemId()) {
                    case R.id.action_chart_base:
                        chartType = 0;
                        reloadChart();
                        break;
                    case R.id.action_chart_parity:
                        chartType = 1;
                        reloadChart();
                        break;
                    case R.id.action_chart_front:
                        chartType = 2;
                        reloadChart();
                        break;
                    case R.id.action_chart_prime:
                        chartType = 3;
                        reloadChart();
                        break;
                    case R.id.action_chart_span:
                        chartType = 4;
                        reloadChart();
                        break;
                    case R.id.action_chart_s0:
                        chartType = 5;
                        reloadChart();
                        break;
                    case R.id.action_chart_s1:
                        chartType = 6;
                        reloadChart();
                        break;
                    case R.id.action_chart_s2:
                        chartType = 7;
                        reloadChart();
                        break;
                }

                // Returning false reports the click as not consumed. The reload has already been
                // started above.
                return false;
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupMenu.show();
            }
        });


    }

    /**
     * The steps run in this order: find views, create the dialog, build the menu, read the
     * lottery, attach listeners, do the first load. The intent must carry an "Info" bundle with
     * "LotteryType", or getBundleExtra returns null and the next line throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trend_chart_base);
        ballMenuBox = (LinearLayout) findViewById(R.id.llMenuBall);
        chartBox = (LinearLayout) findViewById(R.id.llChartBox);
        issueCountGroup = (RadioGroup) findViewById(R.id.rgIssureNOCount);
        radio50 = (RadioButton) findViewById(R.id.rdoIssureNOCount_50);
        radio100 = (RadioButton) findViewById(R.id.rdoIssureNOCount_100);
        radio150 = (RadioButton) findViewById(R.id.rdoIssureNOCount_150);
        orientationCheck = (CheckBox) findViewById(R.id.cbOrientationType);

        progressDialog = new ProgressDialog(this);
        setupMenuButton();
        intent = this.getIntent();
        extras = intent.getBundleExtra("Info");
        setLotteryType(extras.getString("LotteryType"));
        issueCountGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == radio50.getId()) {
                    issueCount = 50;
                }
                if (i == radio100.getId()) {
                    issueCount = 100;
                }
                if (i == radio150.getId()) {
                    issueCount = 150;
                }
                // Any change of selection refetches with the new count and keeps the chart type.
                reloadChart();

            }
        });
        orientationCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    landscape = true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    landscape = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
        // The first load uses the defaults: 50 issues and chart type 0.
        reloadChart();
    }


    @Override
    protected void onDestroy() {
        // Closes a dialog that is still showing, for example when the activity finishes while a
        // load is running.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
