/*
 * Shows a generated lottery number matrix as an expandable list, first downloading any matrix data
 * that Combiner reports as absent and then generating the rows. onCreate reads a MatrixInfo from
 * the intent's "Info" bundle. buildMatrixRows queues one request per missing matrix size, and
 * startDownload fetches the requests one after another through MatrixDownloadTask. Message 3 to
 * ResultHandler then starts MatrixGenerateTask, and on status "ok" buildMatrixView fills
 * groupTexts and detailTexts. MatrixListAdapter reads those arrays and adds a line of per-row
 * statistics under each row. A "+" popup menu offers copying or saving, counts, details, a
 * hit-rate analysis on a worker thread, and navigation; one progress dialog serves every
 * background step, and dismissing it cancels them all.
 */
package com.valnolix.main;

import model.MatrixInfo;
import model.MatrixInfoHolder;
import model.PickConfig;

import app.lottery.BaseActivity;
import app.lottery.HttpUtil;
import app.lottery.LotteryUtils;
import app.lottery.Combiner;
import app.lottery.NumberListLayout;
import app.lottery.StorageHelper;
import app.lottery.ViewUtils;
import app.lottery.types.BetStyle;
import app.lottery.types.LotteryType;
import app.lottery.types.StatisticType;


import com.valnolix.controls.MyButton;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Activity whose fields are shared by the main thread, the download and generate AsyncTasks and
 * the analysis worker thread. groupTexts, detailTexts and the row lists inside matrixInfo are
 * rebuilt by buildMatrixView and read by the list adapter and the copy action.
 */
public class MatrixResult2
        extends BaseActivity {

    /**
     * 需要高亮显示的号码（第一组）。
     */
    private String[] mainCoreNums;
    /**
     * 需要高亮显示的号码（第二组）。
     */
    private String[] minorCoreNums;
    /**
     * 每注号码的显示文本。
     */
    private String[] groupTexts;
    /**
     * 每注附加号码的显示文本。
     */
    private String[] detailTexts;
    private String[] extraTexts;

    /**
     * Set from matrixInfo.config in onCreate and left null when the bundle carries no MatrixInfo,
     * which is why the dialogs, file naming and condition formatting check it before use.
     */
    private PickConfig matrixCondition;
    /**
     * The matrix being shown, read from the intent bundle. The fill methods rewrite its redRows,
     * and fillOneByOneMode also rewrites its selectedRows, so after filling the row lists line up
     * index by index with groupTexts and detailTexts.
     */
    private

    MatrixInfo matrixInfo;
    /**
     * One progress dialog reused by the download, generation and analysis steps; its dismiss
     * listener cancels every background job, so dismissing it by any path stops the work in
     * progress.
     */
    private ProgressDialog progressDialog;
    private Menu menu;
    private LinearLayout menuBallLayout;
    private int maxMinorCount;
    /**
     * Numbers parsed from matrixInfo.labelArray and passed to buildStatsText as the previous draw;
     * lastDrawTails below is derived from them once in onCreate.
     */
    private int[] lastDrawNumbers;
    private ArrayList lastDrawTails;
    /**
     * The intent's "Info" bundle, kept to be handed to each generate task.
     */
    private Bundle infoBundle;
    /**
     * Last text built by the copy dialog; kept in a field so that saveMatrixToFile can still write
     * it when it runs later from the permission callback.
     */
    private String copyText = "";
    private ArrayList cachedRows = null;
    /**
     * Reset to empty by buildMatrixView; the details dialog shows "无" while it stays empty.
     */
    private String overlayInfo = "";

    /**
     * True while a hit-rate analysis is pending or running; the menu refuses a new analysis while
     * it is set, and both computeWinAnalysis's finally block and cancelTasks clear it.
     */
    private final AtomicBoolean analysing = new AtomicBoolean(false);
    /**
     * False here, so rows are joined with a single space; the highlight offsets in getGroupView
     * count on a one-character separator.
     */
    private boolean commaSeparated = false;
    /**
     * Passed to calcSpan for each row's statistics; set true in onCreate once a MatrixInfo is
     * present.
     */
    private boolean spanReady = false;
    private PopupMenu popupMenu;
    /**
     * Thread running computeWinAnalysis; cancelTasks interrupts it and drops the reference.
     */
    private Thread worker;

    private String matrixType = "";
    private MyButton plusButton;
    MatrixDownloadTask downloadTask; //定义一个异步任务，处理下载工作

    /**
     * Queue of six-field download requests built by buildMatrixRows; downloadIndex walks it from
     * 0, and each entry is joined with "_" into the file name sent to the server.
     */
    private ArrayList matrixRows;
    /**
     * Number of selected rows when the view was last built; the copy dialog uses it only to tell
     * whether any rows exist.
     */
    private int rowCount = 0;
    /**
     * Index in matrixRows of the request currently downloading; MatrixDownloadTask advances it
     * after each stored matrix.
     */
    int downloadIndex = 0;
    private Combiner matrixCalc;
    /**
     * Main-looper handler: message 1 shows the analysis, message 3 starts generation after the
     * last download, and it also carries the delayed download-timeout check.
     */
    private final ResultHandler handler = new ResultHandler(this);

    /**
     * 主要是填充expandablelist控件
     *
     */
    private void buildMatrixView() {
        // Nothing is built without a matrix; the generate task calls this only after the
        // generation status is "ok".
        if (matrixInfo == null)
            return;
        overlayInfo = "";
        // 设置分隔符。
        String separator = commaSeparated ? "," : " ";
        // For WSJZ no blue combinations are expanded: detail texts come straight from redRows, row
        // by row.
        boolean wsjz = matrixCondition.styleType == BetStyle.WSJZ;
        int groupSize = matrixInfo.groupSize;
        ArrayList combinations = null;
        // combinations stays null for WSJZ or when there are no blue numbers; each fill method
        // returns at once when it receives null.
        if (!wsjz && matrixInfo.blueNumbers != null && !matrixInfo.blueNumbers.isEmpty()) {
            combinations = LotteryUtils.pickCombinations(matrixInfo.blueNumbers.size(), groupSize, matrixInfo.blueNumbers);
        }
        // 矩阵行数
        this.rowCount = matrixInfo.selectedRows.size();
        // With no selected rows the title, the arrays and the list adapter are all left as they
        // were.
        if (rowCount > 0) {
            setTitle(matrixInfo.getDescription());
            boolean hasBlue = matrixInfo.hasBlueBall();
            matrixInfo.isDirectType();
            // The three arrays start at the selected row count; fillOneByOneMode replaces
            // groupTexts and detailTexts with longer ones, and the adapter sizes the list from
            // groupTexts.
            extraTexts = new String[rowCount];
            groupTexts = new String[rowCount];
            detailTexts = new String[rowCount];
            if (hasBlue) {
                if (!wsjz) {
                    // The distribution decides how blue combinations are paired with red rows;
                    // every mode rebuilds redRows so that redRows[i] belongs to row i.
                    switch (matrixInfo.distribution) {
                        case LOOP:
                            fillLoopMode(combinations, separator);
                            break;
                        case ONEBYONE:
                            fillOneByOneMode(combinations, separator);
                            break;
                        case EQUALSHARE:
                            fillEqualShareMode(combinations, separator);
                            break;
                        case RANDOM:
                            fillRandomMode(combinations, separator);
                            break;
                    }
                } else
                    for (int i = 0; i < rowCount; i++) {
                        groupTexts[i] = LotteryUtils.joinArray(separator, (String[]) matrixInfo.selectedRows.get(i));
                        if (matrixInfo.redRows != null && i < matrixInfo.redRows.size()) {
                            String[] row = (String[]) matrixInfo.redRows.get(i);
                            detailTexts[i] = LotteryUtils.joinArray(separator, row);
                        }
                    }
            } else
                for (int i = 0; i < rowCount; i++)
                    groupTexts[i] = LotteryUtils.joinArray(separator, (String[]) matrixInfo.selectedRows.get(i));
            ExpandableListView lv = (ExpandableListView) findViewById(R.id.lvMatrix);

            // A new adapter is set on each build so the list reads the arrays as just rebuilt.
            MatrixListAdapter myExpandableListAdapter = new MatrixListAdapter();
            lv.setAdapter(myExpandableListAdapter);
            setTitle(matrixInfo.getDescription());
        }
    }

    /**
     * Stops all background work and nulls each reference, so the start methods create fresh tasks
     * afterwards and a repeated call finds nothing left to cancel. cancel(true) interrupts a
     * running task's thread, and a cancelled AsyncTask skips onPostExecute. Called on dialog
     * dismissal, on the back key and from onDestroy.
     */
    private void cancelTasks() {
        analysing.set(false);

        if (worker != null) {
            worker.interrupt();
            worker = null;
        }

        if (generateTask != null) {
            generateTask.cancel(true);
            generateTask = null;
        }

        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
    }

    /*
    使用矩阵配置生成需要下载的矩阵请求
     */
    private void buildMatrixRows() {
        // Six request fields in a fixed order: style code, title, then the four counts.
        // startDownload joins them with "_" into the file name, and MatrixDownloadTask reads the
        // returned MatrixType in the same order, plus a seventh field for the matrix size.
        String typeCode = "" + matrixInfo.config.getStyleCode();
        String title = matrixInfo.config.title;
        int count = matrixInfo.config.primaryCount;
        int backCount = matrixInfo.config.secondaryCount;
        int optionCount = matrixInfo.config.primaryLimit;
        int backupCount = matrixInfo.config.secondaryLimit;

        // Core groups left empty (设置胆码 with nothing picked) ask for the whole matrix.
        if (matrixInfo.groups != null && matrixInfo.groups.getAllGroups().size() > 0) {
            int firstCount = matrixInfo.groups.firstCount;
            int secondCount = matrixInfo.groups.secondCount;
            // Needs both mainCoreNums and minorCoreNums set whenever groups is present.
            int selectedCount = mainCoreNums.length + minorCoreNums.length;
            if (matrixCalc != null) {
                // A row depends only on num, the size of the core combination, so seenSizes keeps
                // a single request per size.
                ArrayList seenSizes = new ArrayList();
                // Each element is a comma-joined string of core numbers; its field count num
                // lowers the counts of the matrix that must be fetched for it.
                ArrayList coreCombinations = matrixCalc.expandWithOptional(mainCoreNums, minorCoreNums, firstCount, secondCount);
                for (Object item : coreCombinations) {
                    String[] row = new String[6];
                    int num = ((String) item).split(",").length;
                    // The first count drops by every selected core number and the other three by
                    // num. For example, primaryCount 12, secondaryCount 6, primaryLimit 5,
                    // secondaryLimit 5, three core numbers selected and num 2 give "9", "4", "3",
                    // "3".
                    String count2 = String.valueOf(count - selectedCount);
                    String backCount2 = String.valueOf(backCount - num);
                    String optionCount2 = String.valueOf(optionCount - num);
                    String backupCount2 = String.valueOf(backupCount - num);

                    row[0] = typeCode;
                    row[1] = title;
                    row[2] = count2;
                    row[3] = backCount2;
                    row[4] = optionCount2;
                    row[5] = backupCount2;

                    // Only sizes for which getMatrixLengthOf returns 0 are queued; the others are
                    // not downloaded.
                    if (matrixCalc.getMatrixLengthOf(row) == 0 && !seenSizes.contains(num)) {
                        seenSizes.add(num);
                        matrixRows.add(row);
                    }
                }
            }
        } else if (matrixCalc.getMatrixLength(matrixInfo.config) == 0) {
            matrixRows.add(new String[]{typeCode, title, "" + count, "" + backCount, "" + optionCount, "" + backupCount});
        }

        if (matrixRows.size() > 0)// 有矩阵数据,开始下载
            startDownload();
        else {// 无矩阵数据,开始生成
            startGenerate();
        }
    }

    /**
     * Does nothing while an earlier generate task is RUNNING; a finished or never-run task is
     * replaced by a new one, since an AsyncTask can be executed only once.
     */
    private void startGenerate() {
        if (generateTask != null && generateTask.getStatus() == AsyncTask.Status.RUNNING)
            return;
        generateTask = new MatrixGenerateTask();
        generateTask.execute(infoBundle);
    }

    private void startDownload() {
        // A fresh map per request: the download task removes the "URL" entry and sends the rest as
        // query parameters.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("URL", HttpUtil.baseUrl + "/ajax/GetMatrixByFileName.ashx");
        // The request at downloadIndex becomes the file name, e.g. {"1", "t", "9", "4", "3", "3"}
        // becomes "1_t_9_4_3_3".
        String fileName = LotteryUtils.joinArray("_", (String[]) matrixRows.get(this.downloadIndex));
        params.put("fileName", fileName);
        params.put("TerminalType", "0");

        // Each download replaces the previous download's 30-second check with its own, which
        // cancels this download if it is still running. onDestroy clears pending callbacks so none
        // fire after the activity is gone.
        this.downloadTask = new MatrixDownloadTask();
        downloadTask.execute(params); // 这里MainThread并不会被阻塞
        // 启动超时检测：30秒后如果下载仍在进行则取消
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onDownloadTimeout();
            }
        }, 30000);
    }

    /**
     * Asks before exiting; only the positive button acts, through onExitConfirmed, and "取消" just
     * closes the dialog.
     */
    private void confirmExit() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("提示");
        dialog.setMessage("您是否要退出应用？");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                onExitConfirmed(dialog, which);
            }
        });
        dialog.setNegativeButton("取消", null);
        dialog.show();
    }


    /**
     * 轮流填充模式
     *
     * @param combinations  待填充的列表
     * @param separator     分隔符
     */
    private void fillLoopMode(ArrayList combinations, String separator) {
        // Returns without change when any input is missing, leaving the arrays buildMatrixView
        // allocated.
        if (matrixInfo == null || matrixInfo.selectedRows == null || combinations == null) {
            return;
        }

        int totalRows = matrixInfo.selectedRows.size();
        int totalBlues = combinations.size();

        groupTexts = new String[totalRows];
        for (int i = 0; i < totalRows; i++) {
            groupTexts[i] = LotteryUtils.joinArray(separator, (String[]) matrixInfo.selectedRows.get(i));
        }

        detailTexts = new String[totalRows];
        // redRows is emptied and refilled so that entry i holds the blue combination shown for row
        // i; selectedRows itself is not changed.
        matrixInfo.redRows.clear();

        for (int i = 0; i < totalRows; i++) {
            // Combinations are reused in turn: with 5 rows and 2 combinations, rows 0 to 4 get
            // combinations 0, 1, 0, 1, 0.
            int bIndex = i % totalBlues;
            detailTexts[i] = LotteryUtils.joinArray(separator, (String[]) combinations.get(bIndex));
            matrixInfo.redRows.add((String[]) combinations.get(bIndex));
        }
    }

    /**
     * 逐一填充模式
     *
     * @param combinations  待填充的列表
     * @param separator     分隔符
     */
    private void fillOneByOneMode(ArrayList combinations, String separator) {

        // Pairs every red row with every blue combination, so the result has rows times
        // combinations entries.
        if (matrixInfo == null || matrixInfo.selectedRows == null || combinations == null) {
            return;
        }

        ArrayList list = new ArrayList();
        int totalRows = matrixInfo.selectedRows.size();
        int totalBlues = combinations.size();

        groupTexts = new String[totalRows * totalBlues];
        detailTexts = new String[totalRows * totalBlues];
        matrixInfo.redRows.clear();

        int index = 0;
        // The outer loop runs over combinations, so rows A and B with combinations x and y come
        // out as A+x, B+x, A+y, B+y.
        for (String[] bRow : (ArrayList<String[]>) combinations) {
            for (int i = 0; i < totalRows; i++) {
                groupTexts[index] = LotteryUtils.joinArray(separator, (String[]) matrixInfo.selectedRows.get(i));
                // list repeats the red rows in the same order as groupTexts.
                list.add((String[]) matrixInfo.selectedRows.get(i));
                detailTexts[index] = LotteryUtils.joinArray(separator, bRow);
                matrixInfo.redRows.add(bRow);
                index++;
            }
        }

        // selectedRows is replaced by the repeated rows so that index i there still matches
        // groupTexts[i], which getChild and the highlighting in getGroupView rely on.
        matrixInfo.selectedRows.clear();
        matrixInfo.selectedRows.addAll(list);
    }

    /**
     * 平均填充模式
     *
     * @param combinations  待填充的列表
     * @param separator     分隔符
     */
    private void fillEqualShareMode(ArrayList combinations, String separator) {

        if (matrixInfo == null || matrixInfo.selectedRows == null || combinations == null) {
            return;
        }

        int totalRows = matrixInfo.selectedRows.size();
        int totalBlues = combinations.size();
        // Each combination covers a block of share consecutive rows, with share = ceil(rows /
        // combinations). With 7 rows and 3 combinations share is 3, and the rows get 0, 0, 0, 1,
        // 1, 1, 2; the last combination gets whatever rows are left.
        int share = (int) Math.ceil((double) totalRows / totalBlues);

        groupTexts = new String[totalRows];
        for (int i = 0; i < totalRows; i++) {
            groupTexts[i] = LotteryUtils.joinArray(separator, (String[]) matrixInfo.selectedRows.get(i));
        }

        detailTexts = new String[totalRows];
        matrixInfo.redRows.clear();

        int index = 0;
        // With more combinations than rows only the first ones are used: 2 rows and 5 combinations
        // give share 1, so the rows get combinations 0 and 1.
        int blueCount = Math.min(totalBlues, totalRows);
        for (int j = 0; j < blueCount && index < totalRows; j++) {
            for (int i = 0; i < share; i++) {
                detailTexts[index] = LotteryUtils.joinArray(separator, (String[]) combinations.get(j));
                matrixInfo.redRows.add((String[]) combinations.get(j));
                index++;
                // Stops at the last row so a block never writes past the arrays.
                if (index >= totalRows) {
                    break;
                }
            }
        }
    }

    /**
     * 随机填充模式。
     *
     * @param combinations  待填充的列表
     * @param separator     分隔符
     */
    private void fillRandomMode(ArrayList combinations, String separator) {

        if (matrixInfo == null || matrixInfo.selectedRows == null || combinations == null) {
            return;
        }

        int totalRows = matrixInfo.selectedRows.size();
        int totalBlues = combinations.size();

        groupTexts = new String[totalRows];
        for (int i = 0; i < totalRows; i++) {
            groupTexts[i] = LotteryUtils.joinArray(separator, (String[]) matrixInfo.selectedRows.get(i));
        }

        detailTexts = new String[totalRows];
        matrixInfo.redRows.clear();

        // An unseeded Random, so the pairing differs from run to run; each row draws
        // independently, so a combination may be used several times or not at all.
        Random random = new Random();
        for (int i = 0; i < totalRows; i++) {
            int randIndex = random.nextInt(totalBlues);
            detailTexts[i] = LotteryUtils.joinArray(separator, (String[]) combinations.get(randIndex));
            matrixInfo.redRows.add((String[]) combinations.get(randIndex));
        }
    }

    //选号条件表达式
    private String conditionsText(ArrayList rows) {
        // Each rule is a "_"-separated string of a statistic type name, a flag and a value; a null
        // or empty list gives "无".
        if (rows == null || rows.isEmpty()) {
            return "无";
        }

        StringBuilder builder = new StringBuilder();
        for (String rule : (ArrayList<String>) rows) {
            if (rule == null) {
                continue;
            }

            String[] parts = rule.split("_");
            // Null rules and rules with fewer than three parts are skipped silently.
            if (parts.length < 3) {
                continue;
            }

            try {
                // valueOf throws IllegalArgumentException for a name that is not a StatisticType,
                // which the catch below turns into an "未知条件" line.
                StatisticType statisticType = StatisticType.valueOf(parts[0]);

                // Default text: LAST shows the value alone; other types prefix "介于" when the flag
                // is "0" and "等于" otherwise, so a rule with flag "0" and value "3-5" reads
                // "介于3-5".
                String description = (statisticType == StatisticType.LAST ? "" : parts[1].equals("0") ? "介于" : "等于") + parts[2];
                switch (statisticType) {
                    case FIRSTODDEVEN:
                        // Only the part before the first "-" of the value counts: "0" means 偶,
                        // anything else 奇.
                        description = (parts[2].split("-")[0].equals("0")) ? "偶" : "奇";
                        break;
                    case LASTODDEVEN:
                        description = (parts[2].split("-")[0].equals("0")) ? "偶" : "奇";
                        break;
                    case SUBAREA:
                        // The formatter cases replace the default text, but fall back to it when
                        // matrixCalc is null, or when matrixCondition is null in the cases that
                        // need one of its counts.
                        description = matrixCondition != null && matrixCalc != null ?
                                Combiner.formatRanges(matrixCondition.secondaryCount, parts, true) :
                                description;
                        break;
                    case TAILLOCATION:
                        description = matrixCalc != null ? Combiner.formatTailPositions(parts, true) : description;
                        break;
                    case NUMLOCATION:
                        description = matrixCalc != null ? Combiner.formatPositions(parts, true) : description;
                        break;
                    case ZOT:
                        description = matrixCondition != null && matrixCalc != null ?
                                Combiner.formatRoutes(matrixCondition.optionCount, parts, true) :
                                description;
                        break;
                    case ODDEVENRATIO:
                        description = matrixCalc != null ? Combiner.formatSeparated(parts, true) : description;
                        break;
                    case ODDEVENLOCATION:
                        description = matrixCondition != null && matrixCalc != null ?
                                Combiner.formatGroupPositions(matrixCondition.secondaryCount, parts, true) :
                                description;
                        break;
                    case COMBINATION:
                        description = matrixCalc != null ? Combiner.formatCombinations(parts, true) : description;
                        break;
                    default:
                        // Keep existing description for other types
                        break;
                }

                // Every line starts with a newline, so a non-empty result begins with "\n".
                builder.append("\n" + statisticType.getLabel() + "：" + description);
            } catch (IllegalArgumentException e) {
                builder.append("\n未知条件：" + rule);
            }
        }

        // If every rule was skipped the builder is empty and the result is "无".
        if (builder.length() > 0) {
            return builder.toString();
        }

        return "无";
    }

    /**
     * The current or last generate task; cancelTasks cancels it and sets it to null.
     */
    private MatrixGenerateTask generateTask;

    /**
     * Runs on the generate task's background thread; the task's onPostExecute afterwards reads
     * matrixInfo.status and builds the list only when it is "ok".
     */
    private void generateMatrix() {
        if (this.matrixInfo != null) {
            new NumberListLayout(this).computeResult(this.matrixInfo);
        }
    }


    /**
     * Must run before buildMatrixRows in onCreate, because the tasks show this dialog in
     * onPreExecute. Releasing the back key closes the dialog, cancels the work and finishes the
     * activity; any other dismissal only cancels the work.
     */
    private void initDialogs() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return onDialogKey(dialog, keyCode, event);
            }
        });
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDialogDismiss(dialog);
            }
        });
    }


    /**
     * Adds a 130 by 130 round "+" button to menuBallLayout; tapping it opens a popup built from
     * R.menu.matrix_result.
     */
    private void initMenu() {
        plusButton = new MyButton(this);
        plusButton.setText("+");
        plusButton.setTextColori(Color.WHITE);
        plusButton.setTextSize(28);
        plusButton.setGravity(Gravity.CENTER);
        plusButton.setShape(1);
        plusButton.setFillet(true);

        plusButton.setBackColor("#FF9797");
        plusButton.setBackColorSelected("#EA0000");
        LinearLayout.LayoutParams layoutParams
                = new LinearLayout.LayoutParams(130, 130);
        plusButton.setLayoutParams(layoutParams);

        menuBallLayout.addView(plusButton);
        popupMenu = new PopupMenu(this, plusButton);
        menu = popupMenu.getMenu();
        getMenuInflater().inflate(R.menu.matrix_result, menu);
        // Enabled states are set once, here. The win-info item needs sameTail, XZJZ style and at
        // most 49 options; the win-check item needs sameTail and a lottery type other than M_ZC.
        if (menu != null && matrixInfo != null) {
            MenuItem countItem = menu.findItem(R.id.action_winInfo);
            MenuItem checkItem = menu.findItem(R.id.action_winCheck);
            if (countItem != null) {
                countItem.setEnabled(matrixInfo.sameTail && (matrixInfo.config.styleType == BetStyle.XZJZ && matrixInfo.config.optionCount <= 49));
            }
            if (checkItem != null) {
                checkItem.setEnabled(matrixInfo.sameTail && matrixInfo.type != LotteryType.M_ZC);
            }
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onMenuItemSelected(item);
            }
        });
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlusClicked(v);
            }
        });

    }

    /**
     * Runs 30 seconds after the latest startDownload and acts only if that task is still RUNNING.
     * A cancelled AsyncTask skips onPostExecute, and MatrixDownloadTask has no onCancelled, so the
     * dialog is dismissed and the error shown here.
     */
    private void onDownloadTimeout() {
        if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
            downloadTask.cancel(true);
            ViewUtils.dismissDialog(this, progressDialog);
            ViewUtils.showMessage(this, "下载矩阵出错！");
        }
    }

    /**
     * Sends an application-wide broadcast with action "finish"; this method does not finish the
     * activity itself.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        Context context = getApplicationContext();
        Intent intent = new Intent("finish");
        context.sendBroadcast(intent);
    }

    /**
     * Reacts only on ACTION_UP so that one back press is handled once; returning true consumes it.
     * dialog.dismiss also fires onDialogDismiss, which calls cancelTasks a second time with
     * nothing left to cancel.
     */
    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
            dialog.dismiss();
            cancelTasks();
            finish();
            return true;
        }
        return false;
    }

    /**
     * Any dismissal, including the ones the tasks make when they end, cancels the background work
     * and nulls the task references.
     */
    private void onDialogDismiss(DialogInterface dialog) {
        cancelTasks();
    }

    /**
     * Runs on the worker thread. The table goes into winAnalysis, and message 1 makes the handler
     * show it on the main thread. The finally block clears the busy flag and dismisses the dialog
     * even when buildHitRateTable throws.
     */
    private void computeWinAnalysis() {
        try {
            winAnalysis = matrixCalc.buildHitRateTable(matrixInfo);
            if (!isFinishing() && !isDestroyed()) {
                handler.sendEmptyMessage(1);
            }
        } finally {
            analysing.set(false);
            ViewUtils.dismissDialog(this, progressDialog);
        }
    }

    /**
     * Written by the worker thread before message 1 is sent, then read by the handler on the main
     * thread.
     */
    private ArrayList winAnalysis;


    /**
     * Every branch returns false after acting. Copy-left passes mode 0 (clipboard) and copy-right
     * passes mode 1 (file).
     */
    private boolean onMenuItemSelected(MenuItem item) {
        if (matrixInfo == null) return false;

        switch (item.getItemId()) {
            case R.id.action_copyLeft:
                showCopyOptions(0);
                break;
            case R.id.action_copyRight:
                showCopyOptions(1);
                break;
            case R.id.action_matrixCount:
                showNumberCount();
                break;
            case R.id.action_matrixInfo:
                showMatrixInfo();
                break;
            case R.id.action_matrixBack: {
                Intent intent = new Intent(this, MatrixMain.class);
                // CLEAR_TOP brings back an existing MatrixMain from the back stack instead of
                // stacking a new one, and this activity then finishes.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            }
            case R.id.action_exit:
                confirmExit();
                break;
            case R.id.action_winInfo:
                if (!analysing.get()) {
                    ViewUtils.showProgress(this, progressDialog, "分析可能要几分钟时间(触屏可取消)");
                    // The flag is set on the main thread before the thread starts, so a second tap
                    // arriving in the meantime is refused.
                    analysing.set(true);
                    worker = new Thread(() -> computeWinAnalysis());
                    worker.start();
                }
                break;
            case R.id.action_winCheck: {
                Intent intent = new Intent(this, WinCheck.class);
                // The matrix is handed to WinCheck through MatrixInfoHolder's static instance
                // rather than through the intent.
                MatrixInfoHolder.setInstance(matrixInfo);
                startActivity(intent);
                break;
            }
        }

        return false;
    }

    private void onPlusClicked(View view) {
        if (popupMenu != null) {
            popupMenu.show();
        }
    }

    /**
     * Reads the copy dialog's choices, formats the chosen range with formatLines, and then either
     * copies the text (mode 0) or saves it (mode 1).
     */
    private void onCopyConfirmed(CheckBox hasNo, final CheckBox emptyRow, RadioButton noSpaceRadio, RadioButton spaceRadio, RadioButton plusRadio, EditText startText, EditText endText, int mode, DialogInterface dialog, int which) {
        copyText = "";
        int startNum = 0;
        int endNum = 0;
        boolean hasNOFlag = hasNo.isChecked();
        boolean emptyRowFlag = emptyRow.isChecked();
        // target is 0 for no space, 1 for space and 2 otherwise, which is the comma choice; the
        // splitter is "+" only when the plus radio is checked, else "|".
        int target = noSpaceRadio.isChecked() ? 0 : spaceRadio.isChecked() ? 1 : 2;
        String splitter = plusRadio.isChecked() ? "+" : "|";

        if (startText.getText().toString().length() == 0 || endText.getText().toString().length() == 0) {
            ViewUtils.showMessage(this, "请输入正确的复制范围！");
            return;
        }

        // Text that does not parse becomes 0 and fails the check below. The range is 1-based and
        // inclusive, so "3" to "2" or "0" to "5" is rejected.
        startNum = LotteryUtils.parseIntOrDefault(startText.getText().toString(), 0);
        endNum = LotteryUtils.parseIntOrDefault(endText.getText().toString(), 0);
        if (startNum <= 0 || endNum <= 0 || startNum > endNum) {
            ViewUtils.showMessage(this, "请输入正确的复制范围！");
            return;
        }

        boolean hasBlue = matrixInfo == null ? false : matrixInfo.hasBlueBall();

        copyText = matrixCalc.formatLines(groupTexts, detailTexts, hasBlue, hasNOFlag, target, emptyRowFlag, splitter, startNum, endNum);

        if (mode == 0) {
            if (copyText.length() == 0) {
                ViewUtils.showMessage(this, "没有可复制的内容！");
            } else {
                // Texts over 1,000,000 bytes in the platform's default charset are refused and
                // must be copied in pieces.
                if (copyText.getBytes().length > (1000000)) {
                    ViewUtils.showMessage(this, "内容过长超出限制，请分段复制！");
                    return;
                }
                // Gets a handle to the clipboard service.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Put the text on the clipboard.
                clipboard.setText(copyText);
                ViewUtils.showMessage(this, "已复制矩阵到剪贴板！");
            }
        } else {
            if (copyText.length() == 0) {
                ViewUtils.showMessage(this, "没有可保存的内容！");
            }
            else
                try {
                    // Without storage permission, a request with code 10 is made and this returns;
                    // onRequestPermissionsResult then saves copyText, which is why it is kept in a
                    // field.
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
                        return;
                    } else saveMatrixToFile();
                } catch (Exception e) {
                    ViewUtils.showMessage(this, "矩阵保存失败！");
                }
        }
    }

    /**
     * Writes copyText to a .txt file under the "/matrix/" storage path. The name comes from the
     * four counts and the row count: counts 10, 6, 5, 5 with 20 rows give "10选6中5保5(20注).txt".
     */
    private void saveMatrixToFile() {
        if (matrixCondition == null) return;
        String fileName;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");//设置时间格式
        fileName = "" + matrixCondition.primaryCount + "选" + matrixCondition.secondaryCount + "中" + matrixCondition.primaryLimit + "保" + matrixCondition.secondaryLimit + "(" + (matrixInfo != null ? matrixInfo.selectedRows.size() : 0) + "注)" + ".txt";

        StorageHelper helper = new StorageHelper(this);
        String filePath;
        try {
            filePath = helper.getStoragePath("/matrix/");
            helper.writeTextFile(filePath, fileName, copyText);
            // The message drops the "/storage/emulated/0/" prefix, so the path is shown relative
            // to shared storage.
            ViewUtils.showMessage(this, "矩阵已成功保存到以下路径：" + filePath.replace("/storage/emulated/0/", "") + fileName);
        } catch (IOException e) {
            ViewUtils.showMessage(this, "矩阵保存失败！");
        }
    }

    /**
     * index becomes the mode passed on to onCopyConfirmed. The comma and vertical-line radios are
     * never read: they take effect whenever neither of the other choices is checked.
     */
    private void showCopyOptions(int index) {
        if (matrixInfo == null) return;
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.copy_options, null);

        final RadioButton spaceRadio = (RadioButton) dialogView.findViewById(R.id.rdoSpace);
        final RadioButton commaRadio = (RadioButton) dialogView.findViewById(R.id.rdoComma);
        final RadioButton noSpaceRadio = (RadioButton) dialogView.findViewById(R.id.rdoNoSpace);
        final RadioButton plusRadio = (RadioButton) dialogView.findViewById(R.id.rdoPlus);
        final RadioButton verticalLineRadio = (RadioButton) dialogView.findViewById(R.id.rdoVerticalLine);
        final CheckBox hasNo = (CheckBox) dialogView.findViewById(R.id.cbHasNO);
        final CheckBox emptyRow = (CheckBox) dialogView.findViewById(R.id.cbEmptyRow);

        final EditText startText = (EditText) dialogView.findViewById(R.id.txtCopyStart);
        final EditText endText = (EditText) dialogView.findViewById(R.id.txtCopyEnd);
        startText.setText("1");
        // The default end is groupTexts.length, which after one-by-one filling is larger than
        // rowCount.
        endText.setText(rowCount > 0 ? String.valueOf(groupTexts.length) : "1");

        final int mode = index;

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("请选择复制选项");
        dialog.setView(dialogView);
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                onCopyConfirmed(hasNo, emptyRow, noSpaceRadio, spaceRadio, plusRadio, startText, endText, mode, d, which);
            }
        });
        dialog.setNegativeButton("取消", null);
        showDialog(dialog);
    }

    /**
     * Skips the dialog once the activity is finishing or destroyed, when its window can no longer
     * show one.
     */
    private void showDialog(AlertDialog.Builder dialog) {
        if (isFinishing() || isDestroyed()) return;
        dialog.show();
    }

    private void showMatrixInfo() {
        if (matrixInfo == null) return;

        String mainCores = "";
        if (matrixInfo.groups != null) {
            int firstCount = matrixInfo.groups.firstCount;
            int secondCount = matrixInfo.groups.secondCount;
            // Core combinations are listed one per line, and only when the matrix has core groups
            // and matrixCalc exists; otherwise the field shows "无".
            mainCores = matrixCalc != null ? LotteryUtils.joinStrings("\n", matrixCalc.expandWithOptional(mainCoreNums, minorCoreNums, firstCount, secondCount)) : "";
        }
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.matrix_info, null);
        final TextView typeText = (TextView) dialogView.findViewById(R.id.txtMatrixType);
        final TextView numsText = (TextView) dialogView.findViewById(R.id.txtNums);
        final TextView mainCoresText = (TextView) dialogView.findViewById(R.id.txtMainCores);
        final TextView conditionText = (TextView) dialogView.findViewById(R.id.txtCondition);
        final TextView conditionText2 = (TextView) dialogView.findViewById(R.id.txtCondition2);
        final TextView maxNumText = (TextView) dialogView.findViewById(R.id.txtMaxNum);
        final TextView overlayRatioText = (TextView) dialogView.findViewById(R.id.txtOverlayRatio);

        typeText.setText(matrixInfo.getDescription());
        numsText.setText(matrixInfo.getSummary());
        if (matrixCondition != null)
            maxNumText.setText("" + matrixCondition.optionCount);
        mainCoresText.setText(mainCores.length() == 0 ? "无" : mainCores);
        conditionText.setText(matrixInfo.extraGroups == null ? "无" : conditionsText(matrixInfo.extraGroups));
        conditionText2.setText(overlayInfo.length() != 0 ? overlayInfo : "无");
        // scale is a fraction shown as a percentage: 0.5 shows "50.0%".
        overlayRatioText.setText((100.0f * matrixInfo.scale) + "%");

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("矩阵详情");
        dialog.setView(dialogView);
        dialog.setNegativeButton("关闭", null);
        showDialog(dialog);
    }

    private void showNumberCount() {
        // Shows the per-number occurrence text from formatNumberCounts; does nothing when there
        // are no selected rows.
        if (matrixInfo != null && matrixInfo.selectedRows != null) {
            View dialogView = LayoutInflater.from(this).inflate(R.layout.matrix_count, null);

            TextView countText = (TextView) dialogView.findViewById(R.id.lbMatrixCount);
            countText.setText(matrixCalc.formatNumberCounts(matrixInfo));
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("各号码出现次数");
            dialog.setView(dialogView);
            dialog.setNegativeButton("关闭", null);
            showDialog(dialog);
        }
    }

    /**
     * 根据分析结果更新UI显示
     *
     * @param analysisRows 分析结果
     */
    private void showWinAnalysis(ArrayList analysisRows) {
        // The highlighting and the title need matrixCondition, so nothing is shown without it or
        // without result rows.
        if (analysisRows == null || analysisRows.isEmpty() || matrixCondition == null) return;

        // 1. 获取并初始化UI组件
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.matrix_win_analyse, null);
        LinearLayout allLayout = (LinearLayout) dialogView.findViewById(R.id.llContainer_analyse);
        LinearLayout llTips = (LinearLayout) dialogView.findViewById(R.id.llTips);

        // 2. 填充分析结果表格
        for (Object o : analysisRows) {
            // Each result row becomes a vertical column of text views, one per cell; null rows are
            // skipped.
            String[] ws = (String[]) o;
            if (ws == null) continue;

            LinearLayout layoutrow = new LinearLayout(this);
            layoutrow.setOrientation(LinearLayout.VERTICAL);
            layoutrow.setPadding(5, 5, 5, 5);

            for (int i = 0; i < ws.length; i++) {
                TextView tv_row = ViewUtils.createTextView(this);
                tv_row.setText(ws[i]);

                // 设置特殊格式
                if (i > 0 && isHighlightedCell(ws, i)) {
                    tv_row.setTextColor(Color.parseColor("#A2342A"));
                }

                layoutrow.addView(tv_row);
            }
            allLayout.addView(layoutrow);
        }

        // 3. 添加提示信息
        TextView tv_tips = ViewUtils.createTextView(this);
        tv_tips.setTextColor(Color.parseColor("#B59363"));
        tv_tips.setText("注:对N个的意思是你包的号码与开奖号码比较对了几个。左侧的中N个意思是矩阵组合中了几个号码。红色字体为当前矩阵的中奖保证，如果覆盖率是100%，并且没有设置胆码、也不过滤矩阵，该值应该是100%，如果不是100%说明矩阵有问题，请向我们反馈，谢谢！");
        llTips.addView(tv_tips);

        // 4. 显示对话框
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("中奖概率分析(选" + matrixCondition.secondaryCount + "型中" + matrixCondition.primaryLimit + "保" + matrixCondition.secondaryLimit + ")");
        dialog.setView(dialogView);
        dialog.setNegativeButton("关闭", null);
        // dialog.show is called directly; the handler calls this method only while the activity is
        // alive.
        dialog.show();
    }


    /**
     * 判断是否需要高亮显示单元格
     *
     * @param rowData  整行数据
     * @param cellIndex 当前单元格索引
     * @return 是否需要高亮
     */
    private boolean isHighlightedCell(String[] rowData, int cellIndex) {
        // Highlights only when the limit digits appear after the first character of both cells.
        // With primaryLimit 5 and secondaryLimit 5, label "中5个" and cell "对5个" match, while a
        // label starting with "5" does not, because indexOf must be greater than 0.
        String col0 = rowData[0];
        if (col0 == null || col0.indexOf(matrixCondition.primaryLimit + "") <= 0) {
            return false;
        }

        String col1 = rowData[cellIndex];
        return col1 != null && col1.indexOf(matrixCondition.secondaryLimit + "") > 0;
    }

    /**
     * Builds one "|"-separated line of statistics for a row of numbers and removes the trailing
     * "|" at the end. It needs at least one number, since the parity entries read the first and
     * last elements. maxOptionCount sets the large/small threshold. The previous-draw entries
     * appear only for a non-empty lastDraw, and two of them read the lastDrawTails field instead.
     */
    public String buildStatsText(int[] result, int[] lastDraw, int maxOptionCount) {
        if (result == null || matrixCalc == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        int count = result.length;
        int oddCount = matrixCalc.countOddValues(result);
        int largeCount = matrixCalc.countAboveHalf(result, maxOptionCount);
        int primeCount = matrixCalc.countPrimes(result);
        int[] residues = matrixCalc.countMod3Classes(result);

        builder.append("和值:" + matrixCalc.sumValues(result) + "|");
        builder.append("和值尾:" + matrixCalc.sumTailMod(result) + "|");
        builder.append("平均值:" + matrixCalc.averageRounded(result) + "|");
        builder.append("跨度:" + matrixCalc.calcSpan(result, spanReady) + "|");
        // Ratios are written as a count against the rest: 6 numbers with 4 odd give "单双比:4:2".
        builder.append("单双比:" + oddCount + ":" + (count - oddCount) + "|");
        builder.append("大小比:" + largeCount + ":" + (count - largeCount) + "|");
        builder.append("连号个数:" + matrixCalc.findConsecutiveRuns(result) + "个|");
        builder.append("连号组数:" + matrixCalc.countConsecutivePairs(result) + "组|");
        builder.append("尾数:" + LotteryUtils.joinIntArray(",", matrixCalc.lastDigits(result), false) + "|");
        builder.append("同尾组数:" + matrixCalc.countRepeatedTails(result) + "组|");
        builder.append("尾数和:" + matrixCalc.sumDigitTails(result) + "|");
        builder.append("AC值:" + matrixCalc.calcAcValue(result) + "|");
        builder.append("质合比:" + primeCount + ":" + (count - primeCount) + "|");
        builder.append("012路:" + residues[0] + ":" + residues[1] + ":" + residues[2] + "|");
        if (lastDraw != null && lastDraw.length > 0) {
            builder.append("重码:" + matrixCalc.countCommon(result, lastDraw) + "个|");
            builder.append("邻码:" + matrixCalc.countAdjacent(result, lastDraw) + "个|");
            builder.append("相同尾数(上期):" + matrixCalc.lastDigitRepeats(lastDrawTails, result) + "|");
            builder.append("重尾个数(上期):" + matrixCalc.countLastRepeats(lastDrawTails, result) + "个|");
        }
        builder.append("最大号码:" + matrixCalc.lastValue(result) + "|");
        builder.append("最大间距:" + matrixCalc.maxGap(result) + "|");
        builder.append("最小间距:" + matrixCalc.minGap(result) + "|");
        builder.append("奇号连续:" + matrixCalc.collectOddPairs(result) + "|");
        builder.append("偶号连续:" + matrixCalc.collectEvenPairs(result) + "|");
        builder.append("连号位置:" + matrixCalc.collectConsecutiveIndices(result) + "|");
        builder.append("尾数个数:" + matrixCalc.countTailBuckets(result) + "个|");
        builder.append("重尾尾数:" + matrixCalc.repeatedTails(result) + "|");
        builder.append("首位奇偶:" + (result[0] % 2 == 0 ? "偶" : "奇") + "|");
        builder.append("末位奇偶:" + (result[result.length - 1] % 2 == 0 ? "偶" : "奇") + "|");
        return builder.deleteCharAt(builder.length() - 1).toString();
    }

    /**
     * Order matters here. matrixCalc is needed by uniqueDigitsList and buildMatrixRows,
     * initDialogs must come before any task starts, and matrixRows must exist before
     * buildMatrixRows adds to it. The "Info" bundle extra is required.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matrixresult);

        matrixCalc = new Combiner(this);
        menuBallLayout = (LinearLayout) findViewById(R.id.llMenuBall);
        infoBundle = getIntent().getBundleExtra("Info");
        matrixInfo = (MatrixInfo) infoBundle.get("MatrixInfo");

        if (matrixInfo != null) {
            matrixCondition = matrixInfo.config;
            lastDrawNumbers = LotteryUtils.parseIntArray(matrixInfo.labelArray);
            lastDrawTails = matrixCalc.uniqueDigitsList(lastDrawNumbers);
            spanReady = true;
            matrixType = matrixCondition.title;
            // The core arrays are set only when the groups and their lists exist; buildMatrixRows
            // and showMatrixInfo read both arrays whenever groups is present.
            if (matrixInfo.groups != null) {
                if (matrixInfo.groups.firstGroup != null)
                    mainCoreNums = (String[]) matrixInfo.groups.firstGroup.toArray(new String[0]);
                if (matrixInfo.groups.secondGroup != null)
                    minorCoreNums = (String[]) matrixInfo.groups.secondGroup.toArray(new String[0]);
                maxMinorCount = matrixInfo.groups.secondCount;
            }
        }

        initDialogs();
        initMenu();
        matrixRows = new ArrayList();
        buildMatrixRows();
    }

    /**
     * Cancels all work and dismisses the dialog so that its window is not leaked. It then empties
     * the lists and removes every pending handler message and the timeout before the superclass
     * destroys the activity.
     */
    @Override
    protected void onDestroy() {
        cancelTasks();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (cachedRows != null) {
            cachedRows.clear();
        }
        if (winAnalysis != null) {
            winAnalysis.clear();
        }
        if (matrixRows != null) {
            matrixRows.clear();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Codes 10, used by onCopyConfirmed, and 125 both save the stored copyText once the first
     * permission is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 10:
            case 125: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveMatrixToFile();
                } else {
                    ViewUtils.showMessage(this, "您拒绝了授权，无法保存！");
                }
                return;

            }
        }
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a destroyed
     * activity in memory; it runs on the main looper, so handleMessage may touch views.
     */
    private static class ResultHandler extends Handler {
        private final WeakReference activityRef;

        public ResultHandler(MatrixResult2 activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message message) {
            // Messages that arrive after the activity is gone or finishing are dropped.
            MatrixResult2 activity = (MatrixResult2) activityRef.get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                switch (message.what) {
                    case 1:
                        activity.showWinAnalysis(activity.winAnalysis);
                        break;
                    case 3:
                        // 下载完毕后，重新生成矩阵。
                        activity.startGenerate();
                        break;
                }
            }
        }
    }

    /**
     * Downloads one matrix per execution; on success it starts the next request or, after the last
     * one, sends message 3 to begin generation.
     */
    public class MatrixDownloadTask
            extends AsyncTask<Map<String, Object>, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ViewUtils.showProgress(MatrixResult2.this, progressDialog, "正在下载矩阵...");

        }

        @Override
        protected String doInBackground(Map<String, Object>... params) {
            // A task cancelled before it started returns at once; the result goes unused, since
            // onPostExecute does not run for a cancelled task.
            if (isCancelled()) {
                return "任务已取消";
            }
            Map<String, Object> p = params[0];
            String url = (String) p.get("URL");
            // The URL entry is removed so that only the request fields are sent as parameters.
            p.remove("URL");
            return HttpUtil.httpGet(url, p);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Ignores results that arrive after the activity has begun finishing.
            if (isFinishing() || isDestroyed()) return;
            try {
                JSONObject jsonObj = new JSONObject(result);
                boolean success = jsonObj.getBoolean("success");
                if (success) {
                    JSONObject data = jsonObj.getJSONObject("data");
                    // MatrixType holds at least seven "_" fields: the style ("0" for XZJZ,
                    // otherwise WSJZ), the title, four counts and the matrix size. Missing keys or
                    // fields throw, and the catch reports them.
                    String[] codes = data.getString("MatrixType").split("_");
                    String matrixSet = data.getString("MatrixSet");
                    boolean xzjz = codes[0].equals("0");
                    String title = codes[1];
                    String matrixMD5 = data.getString("MD5");
                    int count = LotteryUtils.parseIntOrDefault(codes[2], 0);
                    int backCount = LotteryUtils.parseIntOrDefault(codes[3], 0);
                    int optionCount = LotteryUtils.parseIntOrDefault(codes[4], 0);
                    int backupCount = LotteryUtils.parseIntOrDefault(codes[5], 0);
                    // Fields that do not parse become 0.
                    int matrixSize = LotteryUtils.parseIntOrDefault(codes[6], 0);

                    // The set is applied only when the MD5 field equals md5Salted of the MatrixSet
                    // text. If it does not match, or updateMatrix returns false, the failure is
                    // reported below.
                    if (matrixMD5.equals(LotteryUtils.md5Salted(matrixSet))) {
                        PickConfig config = xzjz ? new PickConfig(BetStyle.XZJZ, title, count, backCount, optionCount, backupCount) : new PickConfig(BetStyle.WSJZ, title, count, backCount, optionCount, backupCount);
                        if (matrixCalc.updateMatrix(config, matrixSize, matrixSet)) {
                            // While more requests are queued, the index advances and the next
                            // download starts, which also resets the timeout. After the last one
                            // the dialog is closed and generation is started through the handler.
                            if (downloadIndex < matrixRows.size() - 1) {
                                downloadIndex++;
                                startDownload();
                            } else {
                                ViewUtils.dismissDialog(MatrixResult2.this, progressDialog);
                                // 下载完毕，重新生成
                                handler.sendEmptyMessage(3);
                            }
                            // Returning here skips the throw below, which every failure path
                            // reaches.
                            return;
                        }
                    }
                }
                // A refusal by the server, a checksum mismatch or a failed store ends here, and is
                // reported with the server's info by the catch below.
                throw new Exception(jsonObj.optString("info"));
            } catch (Exception ex) {
                ViewUtils.dismissDialog(MatrixResult2.this, progressDialog);
                ViewUtils.showMessage(MatrixResult2.this, "下载矩阵出错！" + ex.getMessage());
            }
        }


    }


    /**
     * Generates the matrix off the main thread and builds the list on success. An empty string
     * from doInBackground means success; any other string is shown as an error.
     */
    public class MatrixGenerateTask
            extends AsyncTask<Bundle, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ViewUtils.showProgress(MatrixResult2.this, progressDialog, "正在生成...");
        }


        @Override
        protected String doInBackground(Bundle... params) {
            try {
                // A task cancelled before it started returns at once, and its result is discarded.
                if (isCancelled()) {
                    return "任务已取消";
                }
                generateMatrix();
            } catch (Exception ex) {
                // On failure the cached lists are emptied, and the error text becomes the result
                // shown to the user.
                if (cachedRows != null) {
                    cachedRows.clear();
                }
                if (winAnalysis != null) {
                    winAnalysis.clear();
                }
                return "生成矩阵时出错: " + ex.getMessage();
            }
            return "";
        }

        /**
         * A cancelled task skips onPostExecute, so the dialog is dismissed here.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            ViewUtils.dismissDialog(MatrixResult2.this, progressDialog);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isFinishing() || isDestroyed()) return;
            ViewUtils.dismissDialog(MatrixResult2.this, progressDialog);
            // An error string is shown as it is; otherwise a status other than "ok" is shown
            // instead of building the list.
            if (result != null && result.length() > 0) {
                ViewUtils.showMessage(MatrixResult2.this, result);
            } else
            if (matrixInfo != null) {
                if ("ok".equals(matrixInfo.status))
                    buildMatrixView();
                else ViewUtils.showMessage(MatrixResult2.this, matrixInfo.status);
            }
        }
    }

    /**
     * Shows one group per entry of groupTexts, with its detail text beside it, and one child
     * holding that row's statistics. It reads the activity's arrays directly, which is why
     * buildMatrixView sets a new adapter after replacing them.
     */
    public class MatrixListAdapter
            extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupIndex, int childIndex) {
            // Out-of-range groups give an empty string rather than failing.
            if (matrixInfo == null || matrixInfo.selectedRows == null || groupIndex < 0 || groupIndex >= matrixInfo.selectedRows.size()) {
                return "";
            }
            String[] selectedRow = (String[]) matrixInfo.selectedRows.get(groupIndex);
            // The statistics use selectedRows, not groupTexts; after fillOneByOneMode both have
            // the same length and order.
            int[] rowNumbers = LotteryUtils.parseIntArray(selectedRow);
            return buildStatsText(rowNumbers, lastDrawNumbers, matrixCondition != null ? matrixCondition.optionCount : 0);
        }

        @Override
        public long getChildId(int groupIndex, int childIndex) {
            // Every id is 0, in line with hasStableIds returning false.
            return 0L;
        }

        @Override
        public View getChildView(int groupIndex, int childIndex, boolean isLastChild, View convertView, ViewGroup parentItem) {
            // A new view is built on every call and convertView is not reused; the horizontal
            // scroll view lets the long statistics line scroll sideways.
            HorizontalScrollView scrollView = new HorizontalScrollView(MatrixResult2.this);
            LinearLayout ll = new LinearLayout(MatrixResult2.this);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setBackgroundColor(Color.parseColor("#FFFCEC"));
            TextView tv = ViewUtils.createTextView(MatrixResult2.this);
            tv.setText(this.getChild(groupIndex, childIndex).toString());
            ll.addView(tv);
            scrollView.addView(ll);
            return scrollView;
        }

        @Override
        public int getChildrenCount(int index) {
            // Each group has exactly one child, the statistics line.
            return 1;
        }

        @Override
        public Object getGroup(int index) {
            if (groupTexts == null || index >= groupTexts.length) {
                return "";
            }
            return groupTexts[index];
        }

        @Override
        public int getGroupCount() {
            // The group count follows groupTexts, which can exceed the matrix row count after
            // one-by-one filling.
            return (groupTexts != null) ? groupTexts.length : 0;
        }

        @Override
        public long getGroupId(int groupIndex) {
            return 0L;
        }

        @Override
        public View getGroupView(int groupIndex, boolean isExpanded, View convertView, ViewGroup parentItem) {
            // Out-of-range requests get an empty placeholder view.
            if (groupTexts == null || groupIndex >= groupTexts.length) {
                return new View(MatrixResult2.this);
            }
            TextView tvIndex = ViewUtils.createTextView(MatrixResult2.this);
            TextView tvGroupTexts = ViewUtils.createTextView(MatrixResult2.this);
            tvGroupTexts.setTextColor(Color.parseColor("#A2342A"));
            tvGroupTexts.setTextSize(15);
            TextView tvDetailTexts = ViewUtils.createTextView(MatrixResult2.this);
            tvDetailTexts.setTextColor(Color.parseColor("#206ED6"));
            tvDetailTexts.setPadding(20, 0, 0, 0);
            tvDetailTexts.setTextSize(15);

            LinearLayout texts = new LinearLayout(MatrixResult2.this);

            texts.setOrientation(LinearLayout.HORIZONTAL);

            tvIndex.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tvDetailTexts.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tvGroupTexts.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            texts.addView(tvIndex);
            texts.addView(tvGroupTexts);
            texts.addView(tvDetailTexts);
            // Highlighting runs only when both core arrays exist; otherwise the plain text is
            // shown.
            if (mainCoreNums != null && minorCoreNums != null) {
                if (matrixInfo != null && matrixInfo.selectedRows != null && groupIndex < matrixInfo.selectedRows.size()) {
                    String[] currentRow = (String[]) matrixInfo.selectedRows.get(groupIndex);
                    // 将指定号码设置成高亮颜色。
                    SpannableStringBuilder spannable = new SpannableStringBuilder(groupTexts[groupIndex]);
                    for (String core : mainCoreNums) {
                        if (core != null) {
                            // index is the position of the core number within this row; a negative
                            // value means it is absent.
                            int index = LotteryUtils.indexOf(currentRow, core);
                            if (index >= 0) {
                                // When the text has no "）", indexOf gives -1 and start becomes 0,
                                // the first character.
                                int start = groupTexts[groupIndex].indexOf("）") + 1;
                                ForegroundColorSpan foreColor = new ForegroundColorSpan(Color.parseColor("#808040"));
                                // Each number is taken to be two characters plus a one-character
                                // separator, so the number at position index starts at start +
                                // index * 3. For example, index 2 in "01 05 09" covers characters
                                // 6 to 8, which is "09".
                                spannable.setSpan(foreColor, start + index * 3, start + index * 3 + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                    // Minor core numbers get the same color and the same offset arithmetic as the
                    // main ones.
                    for (String core : minorCoreNums) {
                        if (core != null) {
                            int index = LotteryUtils.indexOf(currentRow, core);
                            if (index >= 0) {
                                int start = groupTexts[groupIndex].indexOf("）") + 1;
                                ForegroundColorSpan foreColor = new ForegroundColorSpan(Color.parseColor("#808040"));
                                spannable.setSpan(foreColor, start + index * 3, start + index * 3 + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                    tvGroupTexts.setText(spannable);
                } else {
                    tvGroupTexts.setText(groupTexts[groupIndex]);
                }

            } else {
                tvGroupTexts.setText(groupTexts[groupIndex]);
            }
            if (detailTexts != null && groupIndex < detailTexts.length) {
                tvDetailTexts.setText(detailTexts[groupIndex]);
            }

            // Row numbers are zero-padded to the digit count of the total: with 120 rows, row 7 is
            // shown as "007）".
            int width = groupTexts.length > 0 ? ("" + groupTexts.length).length() : 1;
            String no = groupIndex + 1 + "";
            while (no.length() < width) {
                no = "0" + no;
            }
            tvIndex.setText(no + "）");

            return texts;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are not stable, since every id is 0.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupIndex, int childIndex) {
            // Children cannot be selected; the statistics line is for display only.
            return false;
        }

    }
}
