/*
 * A settings panel for building a number matrix: it inflates its own layout, and bindData, which
 * needs ballSelectionBox set first, reads that box's MatrixInfo and chooses between a site-mode
 * layout and an option-count layout. Changes to the spinners write limits and option counts
 * straight into the shared selection config. They then recompute selectableRange, which is pushed
 * back to the ball box. The coverage table is shown from locally stored data. When none exists, an
 * AsyncTask downloads the matrix under a progress dialog, checks its checksum, stores it and then
 * shows the table. Matrix rows are cached by win and pass count, and that cache is shared by the
 * range update and the preview dialog.
 */
package com.valnolix.controls;

import app.lottery.types.BetStyle;
import app.lottery.types.LotteryType;
import app.lottery.types.SelectionType;

import model.MatrixInfo;
import model.PickConfig;

import app.lottery.Combiner;
import app.lottery.ViewUtils;
import app.lottery.HttpUtil;
import app.lottery.LotteryUtils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.valnolix.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingBox extends LinearLayout {
    /**
     * Must be assigned by the owner before bindData runs, because bindData reads its
     * matrix.matrixInfo and the range update writes its balls' maxValue and count range.
     */
    public BallSelectionBox ballSelectionBox;

    /**
     * Created in bindData, so every method that reads rows, labels or matrix lengths works only
     * after bindData has run.
     */
    Combiner matrixService;
    /**
     * The same MatrixInfo object held by ballSelectionBox, not a copy made here, so every config
     * field written here (title, optionCount, limits, primaryCount) is seen by the ball box as
     * well.
     */
    MatrixInfo selection;
    /**
     * Holds the download that is running, or null; cancelLoadTask cancels it and resets it to
     * null.
     */
    MatrixDownloadTask loadTask;
    private ProgressDialog progressDialog;
    /**
     * Set once in bindData: it chooses the site-mode layout and also lets the upper range bound go
     * above optionCount.
     */
    boolean isWsjzType = false;

    /**
     * Set once in bindData; when true, the max spinner is filled so the option count can be
     * chosen.
     */
    boolean isLimited  = false;
    boolean hideOrderResult = false;
    Context context;
    LinearLayout orderResultLayout,overlayRatioLayout;
    Spinner maxSpinner, winGuaranteeSpinner, siteModeSpinner,overlayRatioSpinner;
    TextView  listMatrixCountView, zjbjLabel;
    CheckBox orderResultCheck ;//排序
    TextView helpView,overlayRatioHelpView,overlayRatioCountView;  //排序和覆盖率提示
    TextView siteModeLabel,maxLabel;
    /**
     * Raw map from a "win_pass" key to the ArrayList<String[]> of matrix rows. It is keyed only by
     * the two counts, so each pair is fetched once for the life of this view.
     */
    HashMap matrixListCache;
    /****
     * 可选号码个数，根据不同的中几保几，不同的可选品种，返回不同的可选号码个数
     */
    public int[] selectableRange ;

    /**
     * Only finds the child views and builds the dialog; no data is bound until bindData.
     */
    public SettingBox(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        // Inflating with attachToRoot true adds the layout's children to this LinearLayout, so the
        // lookups below search this view.
        View main = LayoutInflater.from(context).inflate(R.layout.setting_box, this, true);
        orderResultLayout = main.findViewById(R.id.llOrderResult);
        overlayRatioLayout = main.findViewById(R.id.llOverlayRatioOuter);
        maxSpinner = main.findViewById(R.id.spMax);
        winGuaranteeSpinner = main.findViewById(R.id.spZJBJ);
        siteModeSpinner = main.findViewById(R.id.spSiteMode);
        overlayRatioSpinner = main.findViewById(R.id.spOverlayRatio);
        listMatrixCountView = main.findViewById(R.id.txtListMatrixCount);
        zjbjLabel = main.findViewById(R.id.lbZJBJ);
        orderResultCheck = main.findViewById(R.id.cbOrderResult);
        helpView = main.findViewById(R.id.txtHelp);
        overlayRatioHelpView = main.findViewById(R.id.txtOverlayRatioHelp);
        overlayRatioCountView = main.findViewById(R.id.txtOverlayRatioCount);

        siteModeLabel = main.findViewById(R.id.lbSiteMode);
        maxLabel = main.findViewById(R.id.lbMax);

        matrixListCache = new HashMap();
        // Allocated once and filled in place, so the same array reference handed to setCountRange
        // always holds the latest bounds.
        selectableRange = new int[2];

        // One ProgressDialog is built here and reused by every download.
        setupProgressDialog();

    }

    /**
     * Derives the selectable count range from the chosen win guarantee. The counts are written
     * into config before listMatrixRows, which receives config. The lower bound is the first
     * column of the first cached row and the upper bound is the first column of the last row. For
     * example, with rows whose first columns run 8 to 30 and an optionCount of 20, the range
     * becomes {8, 20}.
     */
    private void updateSelectableRange() {
        //M_ZC 彩种特殊处理
        if (selection.type == LotteryType.M_ZC) {
            // This lottery type uses fixed bounds 8 to 42 and returns before primaryLimit and
            // secondaryLimit are touched.
            selectableRange[0] = 8;
            selectableRange[1] = 42;
            return;
        }
        String zjbjText = getWinGuarantee();
        String list[] = matrixService.splitZhongbao(zjbjText);
        // Parts that are not numbers fall back to 2, which matches the "中2保2" default in
        // getWinGuarantee.
        int winCount = LotteryUtils.parseIntOrDefault(list[0], 2);
        int passCount = LotteryUtils.parseIntOrDefault(list[1] , 2);
        selection.config.primaryLimit = winCount;
        selection.config.secondaryLimit = passCount;

        String key = winCount+"_"+passCount;
        if(matrixListCache != null && !matrixListCache.containsKey(key)){
            ArrayList<String[]> items = matrixService.listMatrixRows(selection.config,list);
            matrixListCache.put(key, items);
        }

        // Reading the first and last rows requires listMatrixRows to have returned at least one
        // row for this key.
        ArrayList<String[]> items = (ArrayList<String[]>)matrixListCache.get(key);

        selectableRange[0] = LotteryUtils.parseIntOrDefault(items.get(0)[0],10);
        selectableRange[1] = LotteryUtils.parseIntOrDefault(items.get(items.size()-1)[0],10);

        //上限不超过可选最大号码
        if(!isWsjzType  ){
            if(selection.config.optionCount < selectableRange[1]){
                selectableRange[1] = selection.config.optionCount;
            }
        }
        // Without sameTail the max number is forced to 10 before the XZJZ branch below copies it
        // into the first red ball's maxValue.
        if(!selection.sameTail) selection.maxNumber = 10;

        //设置第一个红球的最大号码
        if(selection.config.styleType == BetStyle.XZJZ  ){
            if(ballSelectionBox.matrix.redBalls != null && ballSelectionBox.matrix.redBalls.length > 0)
                ballSelectionBox.matrix.redBalls[0].maxValue = selection.maxNumber;
        }
        ballSelectionBox.setCountRange(selectableRange);

    }


    /**
     * Binds the panel to the ball box's selection; call it once, after ballSelectionBox is set.
     * Its order is: flags, layout choice, spinner contents, listeners, then one range update so
     * the bounds exist before any user change, then the coverage ratios.
     */
    public void bindData() {
        matrixService = new Combiner(context);

        selection = ballSelectionBox.matrix.matrixInfo;
        isWsjzType = (selection.config.styleType == BetStyle.WSJZ);
        isLimited = selection.isSeriesType();
        hideOrderResult = selection.isDirectType();

        int ballCount = selection.getRedBallCount();
        // Blue balls count only when the selection has them; the total is passed as text to
        // queryColumn to list the site modes.
        ballCount += selection.hasBlueBall() ? selection.getBlueBallCount() : 0;



        int i;
        if (isWsjzType) {

            // The site-mode style hides the coverage ratio and the max spinner and shows the
            // site-mode spinner instead.
            overlayRatioLayout.setVisibility(GONE);
            siteModeLabel.setVisibility(VISIBLE);
            siteModeSpinner.setVisibility(VISIBLE);
            maxSpinner.setVisibility(GONE);
            maxLabel.setVisibility(GONE);

            //M_ZC 彩种特殊处理
            if(selection.type == LotteryType.M_ZC) listMatrixCountView.setVisibility(GONE);


            if(!hideOrderResult){
                orderResultLayout.setVisibility(VISIBLE);
                //排序
                orderResultCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        selection.showDetails = isChecked;
                    }
                });

                helpView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        View v = LayoutInflater.from(context).inflate(R.layout.matrix_win_analyse, null);
                        LinearLayout tipsLayout = v.findViewById(R.id.llTips);
                        TextView item = ViewUtils.createTextView(context);
                        item.setText("如果勾选此选项，则生成位势矩阵后会对每组号码按从小到大的顺序排序，反之则不排序。注意：如果选择排序，有可能会将你希望出现在某个位置的号码打乱顺序；如果不排序，那么当前面的号码比后面的号码大时，该注组合无效，会被剔除掉，该矩阵因为少了某些组合，所以矩阵是无效的。总结：排序，矩阵有中奖保证，但注数稍多；不排序，矩阵没有中奖保证，注数相对较少。大家可以根据实际情况权衡使用。");
                        tipsLayout.addView(item);

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("排序说明");
                        builder.setView(v);
                        builder.setNegativeButton("关闭",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                        builder.show();
                    }
                });

            }else{
                orderResultLayout.setVisibility(GONE);
            }

            String[] siteModes;
            //M_ZC 彩种特殊处理
            if(selection.type == LotteryType.M_ZC){
                siteModes  = new String[]{"不限"};
            }else{
                siteModes = matrixService.queryColumn("" + ballCount, selection.getHighestNumber());
            }

            ViewUtils.setSpinnerItems(context, siteModeSpinner, siteModes, 0);
            // The title is taken from the first site mode straight away, so config.title is set
            // even before the selection listener runs.
            selection.config.title = getSiteMode();
            siteModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView adapterView, View view, int i, long l) {
                    selection.config.title = getSiteMode();
                    //M_ZC 彩种特殊处理: its only site mode "不限" has no digits, and it keeps its fixed guarantee list
                    if (selection.type == LotteryType.M_ZC) return;
                    // Each site-mode change refills the guarantee spinner with labels for the
                    // RENXUAN selection type, not config.selectionType.
                    String[] zjbjOptions = matrixService.listPrizeLabels(selection.config, SelectionType.RENXUAN,selection.type);
                    ViewUtils.setSpinnerItems(context, winGuaranteeSpinner, zjbjOptions, 0);

                    // Red ball i takes options[i], and blue ball i takes options[redCount + i], so
                    // options must hold at least one entry per red and blue ball.
                    int[] options = LotteryUtils.digitsOf(selection.config.title );
                    for (int i1 = 0; i1 < ballSelectionBox.matrix.redBalls.length; i1++) {
                        ballSelectionBox.matrix.redBalls[i1].maxValue = options[i1];
                    }
                    if (selection.hasBlueBall()) {
                        int blueStart = selection.getRedBallCount();
                        for (int i2 = 0; i2 < ballSelectionBox.matrix.blueBalls.length; i2++) {
                            ballSelectionBox.matrix.blueBalls[i2].maxValue = options[blueStart + i2];
                        }
                    }
                }
                @Override
                public void onNothingSelected(AdapterView adapterView) {

                }
            });

        } else {
            // Only a series-type selection gets a max spinner, seeded from the current
            // optionCount; otherwise the spinner and its label are hidden.
            if(isLimited){
                int s = selection.config.optionCount ;
                ViewUtils.fillNumberSpinner(context, maxSpinner,11,s,s );
            }else{
                maxSpinner.setVisibility(GONE);
                maxLabel.setVisibility(GONE);
                zjbjLabel.setVisibility(VISIBLE);
            }

            orderResultLayout.setVisibility(GONE);
            siteModeLabel.setVisibility(GONE);
            siteModeSpinner.setVisibility(GONE);
        }

        //M_ZC 彩种需要特殊处理
        String[] zjbjControls = null;
        if(selection.type == LotteryType.M_ZC){
            // This lottery type uses a fixed guarantee list; the others ask the service using the
            // config's own selectionType.
            zjbjControls  = new String[]{"中3保3","中4保3","中4保4","中5保4","中5保5","中6保5","中6保6", "中7保6","中7保7","中8保7","中8保8","中9保8","中9保9","中10保9","中14保13"};
        }else{
            zjbjControls = matrixService.listPrizeLabels(selection.config,selection.config.selectionType, selection.type);
        }

        ViewUtils.setSpinnerItems(context, winGuaranteeSpinner, zjbjControls,0);
        winGuaranteeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView adapterView, View view, int i, long l) {
                // Each guarantee change recomputes the range, which also rewrites primaryLimit and
                // secondaryLimit in config.
                updateSelectableRange();

            }

            @Override
            public void onNothingSelected(AdapterView adapterView) {

            }
        });

        maxSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView adapterView, View view, int i, long l) {
                // If nothing is selected the count falls back to 33. Picks made under the old
                // count are cleared before the range is recomputed against the new one.
                selection.config.optionCount = ViewUtils.getSelectedInt(maxSpinner, 33);

                ballSelectionBox.clearSelection();
                updateSelectableRange();

            }
            @Override
            public void onNothingSelected(AdapterView adapterView) {
            }
        });

        //显示矩阵预览
        listMatrixCountView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showMatrixPreview();
            }
        });

        //显示覆盖率对应表
        overlayRatioCountView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // primaryCount is taken from the current red selections before counting. A
                // count of 0 means no local matrix exists, so it is downloaded and the table is
                // shown after it is stored.
                selection.config.primaryCount = selection.redSelections.size();
                // getMatrixLength uses primaryCount, set just above, so the check looks for the
                // matrix that matches the current red pick count.
                int count = matrixService.getMatrixLength(selection.config);
                if( count == 0){
                    downloadMatrix();
                }else{
                    showCoverageTable();
                }
            }
        });

        //覆盖率帮助
        overlayRatioHelpView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                View v = LayoutInflater.from(context).inflate(R.layout.matrix_win_analyse, null);
                LinearLayout tipsLayout = v.findViewById(R.id.llTips);
                TextView item = ViewUtils.createTextView(context);
                item.setText("矩阵覆盖率实际上是指满足一定条件的矩阵的中奖率，当覆盖率是100%时，只要满足中几保几的条件，矩阵就能百分百中奖，如果覆盖率是90%，那就表示有10%的概率不中奖。调低覆盖率可以有效减少矩阵注数（不同矩阵减少的注数不一样），但是也会因此失去一定概率的中奖保证，所以要谨慎使用此功能。 例如20选6中6保5，当覆盖率是100%时注数是850注，当覆盖率是99%时是810注（减少了4.7%），覆盖率是90%时是666注（减少了22%）。");
                tipsLayout.addView(item);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("什么是覆盖率");
                builder.setView(v);
                builder.setNegativeButton("关闭",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                builder.show();
            }
        });


        //第一次获取按钮的值
        updateSelectableRange();


        //生成覆盖率 100 ~ 10
        String[] overlayRatios = new String[91];
        for (i = 100; i >= 10; i--) {
            overlayRatios[100 - i] = i + "%";
        }
        ViewUtils.setSpinnerItems(context, overlayRatioSpinner, overlayRatios, 0);

    }


    //下载矩阵
    private void downloadMatrix() {
        // The file name joins style code, title, primaryCount, secondaryCount, primaryLimit and
        // secondaryLimit with "_", so primaryCount must already match the red selections. The
        // showCoverageTable click handler sets it before calling this.
        Map params = new HashMap();

        String fileName = selection.config.getStyleCode() + "" +
                "_" + selection.config.title +
                "_" + selection.config.primaryCount +
                "_" + selection.config.secondaryCount +
                "_" + selection.config.primaryLimit +
                "_" + selection.config.secondaryLimit;

        // The URL travels inside the parameter map and is removed in fetchResponse, so it is not
        // sent as a query parameter.
        params.put("URL", HttpUtil.baseUrl + "/ajax/GetMatrixByFileName.ashx");
        params.put("fileName", fileName);
        params.put("TerminalType", "0");
        loadTask = new MatrixDownloadTask();
        // execute runs onPreExecute on the UI thread first, which shows the progress dialog before
        // the request starts.
        loadTask.execute(new Map[]{params});
    }


    //取消下载任务
    private void cancelLoadTask() {
        // cancel(true) may interrupt the worker thread, and once a task is cancelled AsyncTask
        // does not call onPostExecute, so a cancelled download is never parsed or stored.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    private void setupProgressDialog() {
        progressDialog = new ProgressDialog(context);
        // Both the back key and any dismissal of the dialog cancel the download.
        progressDialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> onProgressKey(dialogInterface, keyCode, keyEvent));
        progressDialog.setOnDismissListener(dialogInterface -> onProgressDismiss(dialogInterface));
    }


    //点击返回键关闭
    private boolean onProgressKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Acts only when the back key is released and consumes that event. The dismiss also
        // triggers onProgressDismiss, whose second cancel does nothing because loadTask is already
        // null.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            dialogInterface.dismiss();
            cancelLoadTask();
            return true;
        }
        return false;
    }

    //进度框关闭时取消下载
    private void onProgressDismiss(DialogInterface dialogInterface) {
        cancelLoadTask();
    }

    /**
     * Counts how many leading coverage entries are needed to reach targetRatio of all
     * C(primaryCount, primaryLimit) combinations, adding index 1 of each long[] in list order. For
     * example, with C(6,3) = 20, entries holding 8, 6, 4, 2 and a target of 0.7: 8/20 = 0.4, then
     * 14/20 = 0.7, so the count is 2. If the target is never reached, every entry is counted.
     */
    public int countForCoverage(float targetRatio, ArrayList coverages) {
        int count = 0;
        if (targetRatio != 1.0f) {
            long totalRow = LotteryUtils.binomial(selection.config.primaryCount, selection.config.primaryLimit);
            long supportRow = 0;
            for (int i = 0; i < coverages.size(); i++) {
                supportRow += ((long[])coverages.get(i))[1];
                count++;
                if (supportRow * 1.0 / totalRow >= targetRatio) {
                    break;
                }
            }
        } else {
            // A ratio of exactly 1.0 skips the summing and counts the whole list.
            count = coverages.size();
        }
        return count;
    }

    private void showCoverageTable() {

        // With no red picks there is no matrix size to look up, so a message is shown instead.
        if(selection.redSelections.size() == 0){
            ViewUtils.showMessage(context,"请先选择号码再查看覆盖率注数！");
            return;
        }

        selection.config.primaryCount = selection.redSelections.size();

        ArrayList  coverages = matrixService.parseXhRanges(selection.config);

        int i = 100;

        StringBuilder sb = new StringBuilder();
        int count = 0;
        // Produces 91 lines from 100% down to 10%, and each line sums the list again from its
        // start.
        while ( i >= 10){
            count = countForCoverage(i/100f, coverages);
            sb.append( String.format("%s     %s注\n",(i+"%"),  count ));
            --i;
        }

        //显示覆盖率和注数关系
        View v = LayoutInflater.from(context).inflate(R.layout.matrix_count, null);
        TextView lb = v.findViewById(R.id.lbMatrixCount);
        lb.setText(sb);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("矩阵覆盖率注数对应表");
        builder.setView(v);
        builder.setNegativeButton("关闭",null);
        builder.show();
    }

    /**
     * Falls back to "不限" when nothing is selected, the same single site mode used for the
     * fixed-list lottery type.
     */
    public String getSiteMode() {
        return ViewUtils.getSelectedText(siteModeSpinner, "不限");
    }
    public String getWinGuarantee() {
        // "中2保2" is used when nothing is selected, matching the fallback of 2 in
        // updateSelectableRange.
        return ViewUtils.getSelectedText(winGuaranteeSpinner, "中2保2");
    }

    public float getOverlayRatio() {
        int ratio = LotteryUtils.parseIntOrDefault(ViewUtils.getSelectedText(overlayRatioSpinner, "100%"), 100);
        // The parsed percentage is clamped to 0.1 to 1.0; for example, 150 gives 1.0 and 5 gives
        // 0.1.
        return Math.max(0.1F, Math.min(1.0F, ratio / 100f));
    }


    //下载矩阵
    public  class MatrixDownloadTask extends AsyncTask {
        /**
         * Runs on the background thread. It removes "URL" from the caller's map, so the same map
         * cannot be reused for a second request.
         */
        protected String fetchResponse(Map... maps) {
            if (isCancelled()) return "任务已取消";
            Map params = maps[0];
            String requestUrl = (String)params.get("URL");
            params.remove("URL");
            return HttpUtil.httpGet(requestUrl, params);
        }

        /**
         * Runs on the UI thread. The MatrixType fields are read in the order style, title,
         * optionCount, primaryCount, primaryLimit, secondaryLimit, secondaryCount, which differs
         * from the order used in the request file name. A short field list or malformed JSON
         * throws and ends in the catch block.
         */
        protected void parseResponse(String response) {
            super.onPostExecute(response);
            try {

                JSONObject rootJson = new JSONObject(response);
                //请求成功
                if (rootJson.getBoolean("success")) {

                    JSONObject jsonObject = rootJson.getJSONObject("data");
                    String configText = jsonObject.getString("MatrixType");
                    String[] configs = configText.split("_");
                    String resultText = jsonObject.getString("MatrixSet");

                    String styleType = configs[0];
                    // Only the style code "0" maps to XZJZ; any other code is stored as WSJZ.
                    boolean isXZJZ = (styleType.equals("0") );

                    String title = configs[1];

                    String md5 = jsonObject.getString("MD5");

                    int optionCount = LotteryUtils.parseIntOrDefault(configs[2], 0);
                    int primaryCount = LotteryUtils.parseIntOrDefault(configs[3], 0);
                    int primaryLimit = LotteryUtils.parseIntOrDefault(configs[4], 0);
                    int secondaryLimit = LotteryUtils.parseIntOrDefault(configs[5], 0);
                    int secondaryCount = LotteryUtils.parseIntOrDefault(configs[6], 0);

                    //校验md5
                    if (md5.equals(LotteryUtils.md5Salted(resultText))) {

                        PickConfig config = new PickConfig(isXZJZ ? BetStyle .XZJZ : BetStyle .WSJZ, title, optionCount, primaryCount, primaryLimit, secondaryLimit);
                        // After a successful store, showCoverageTable reads the newly saved data,
                        // so the table opens without a second download.
                        boolean success = matrixService.updateMatrix(config, secondaryCount, resultText);
                        if(success){
                            ViewUtils.dismissDialog(context,progressDialog);
                            showCoverageTable();
                            return;
                        }
                    }
                }
                // Not success, a checksum mismatch or a failed store.
                ViewUtils.dismissDialog(context,progressDialog);
                // optString gives an empty string when the response carries no "info" field.
                ViewUtils.showMessage(context,"下载矩阵出错！" + rootJson.optString("info"));
            }catch (Exception e){
                ViewUtils.dismissDialog(context,progressDialog);
                ViewUtils.showMessage(context,"下载矩阵出错！" + e.getMessage());
            }
        }

        @Override
        protected Object doInBackground(Object[] arrayOfObject) {
            // The raw AsyncTask passes an Object array, which is cast to Map[] so the first
            // element is the parameter map built in downloadMatrix.
            return fetchResponse((Map[])arrayOfObject);
        }
        @Override
        protected void onPostExecute(Object result) {
            parseResponse((String)result);
        }

        //在doInBackground(Params...)之前被调用，在ui线程执行，可以用来做一些准备工作，如在界面上显示一个进度条。
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ViewUtils.showProgress(context,progressDialog,"正在下载矩阵...");
        }



    }

    /**
     * Builds a temporary config from the current guarantee and uses it in place of
     * selection.config. It looks up the shared row cache with the same "win_pass" key as the range
     * update, so rows cached there are reused. For non-site-mode styles, secondaryCount 6 with a
     * "中5保4" guarantee gives the title "选6型中5保4". For the site-mode style, the title starts with
     * the length of the site-mode text.
     */
    public void showMatrixPreview() {
        String siteMode = "";
        if(selection.config.styleType == BetStyle.WSJZ)  siteMode = getSiteMode();
        String zjbjText = getWinGuarantee();
        String[] zjbjArray = matrixService.splitZhongbao(zjbjText);
        // The guarantee text must split into exactly two parts, the win count and the pass count.
        if(zjbjArray == null || zjbjArray.length != 2) {
            ViewUtils.showMessage(context,"获取中几保几信息出错！");
            return;
        }
        int winCount = LotteryUtils.parseIntOrDefault(zjbjArray[0], 0);
        int passCount = LotteryUtils.parseIntOrDefault(zjbjArray[1] , 0);
        PickConfig config =  new PickConfig( selection.config.styleType,siteMode,0,  selection.config.secondaryCount, winCount, passCount);

        String key = config.primaryLimit+"_"+config.secondaryLimit;
        ArrayList<String[]> items = null;
        if(matrixListCache != null && !matrixListCache.containsKey(key)){
            items = matrixService.listMatrixRows(config,zjbjArray);
            matrixListCache.put(key, items);
        }else{
            items = (ArrayList<String[]>)matrixListCache.get(key);
        }

        String title = "选"+selection.config.secondaryCount+"型中"+winCount+"保"+passCount;
        if(siteMode.length() > 0) title = siteMode.length()+"位中"+winCount+"保"+passCount;

        ViewUtils.showCountDialog(context, title, items);

    }

}
