/*
 * Lets the user describe a multi-number lottery bet and prices it against a past draw: how many
 * tickets it covers and what they win. onCreate binds the views, wires the listeners and starts
 * FetchIssueTask, which fills issueResultMap and the issue spinner and then refreshes the spinner
 * ranges. The lottery-type listener sets redPickCount, redPoolSize, bluePoolSize and
 * bluePickCount, which every range-filling and counting method reads. betMode picks between the
 * compound path (resetSpinnerRanges, updateBetInfo) and the core/drag path (adjustDragRanges,
 * updateDragBetInfo). calculate turns the spinner values into core and drag counts.
 * computeWinnings then counts tickets per number of red hits, splits them by blue hits with
 * buildPrizeCombos and prices them through loadPrizeTable and addPrize.
 */
package com.valnolix.main;

import app.lottery.types.BallColor;

import model.BallState;

import app.lottery.BaseActivity;
import app.lottery.HttpUtil;
import app.lottery.LotteryUtils;
import app.lottery.ViewUtils;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.valnolix.controls.MyButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is kept in instance fields shared by the listeners, the background task callback and
 * the calculation methods. The methods must therefore run on the UI thread, as the spinner and
 * AsyncTask callbacks do.
 */
public class BonusCalculator extends BaseActivity {

    // region Fields
    LinearLayout winNumsLayout, winNumsRedLayout, winNumsBlueLayout;
    LinearLayout winNumsKl8Layout, winNumsOuterBlueLayout, kl8SelectNLayout;
    LinearLayout combinButtonLayout, combinTabLayout, coreDragButtonLayout, coreDragTabLayout;
    LinearLayout redDragBetLayout, redDragWinLayout;
    /**
     * "Bet" spinners hold how many numbers were chosen and "Win" spinners how many of them were
     * drawn. In core/drag mode the plain red and blue spinners hold core counts and the Drag
     * spinners hold drag counts.
     */
    Spinner lotteryTypeSpinner, issueNoSpinner, redCountBetSpinner, redDragCountBetSpinner, blueCountBetSpinner, blueDragCountBetSpinner,
     redCountWinSpinner, redDragCountWinSpinner, blueCountWinSpinner, blueDragCountWinSpinner, selectNSpinner;
    MyButton calculateButton;

    // Bet and Win
    TextView betInfoText, winInfoText, totalMoneyText,
    redCountBetText, redCountWinText, blueCountBetText, blueCountWinText,
    blueDragCountBetText, blueDragCountWinText;

    // 近期开奖记录：期号 => 开奖号码（红球以逗号分隔，有蓝球时以 | 接在后面）
    LinkedHashMap issueResultMap;

    /**
     * Maps a prize key to a Float amount. For ssq and dlt the key is "redHits+blueHits"; for kl8
     * it is the hit count alone. An amount of 0 marks a floating prize.
     */
    HashMap prizeMap;
    /**
     * Rebuilt by each computeWinnings call; addPrize appends one line per priced bucket.
     */
    StringBuilder winInfoBuilder;
    private ProgressDialog progressDialog;
    int pendingCount = 0;
    /**
     * Running whole-unit total for one computeWinnings call; addPrize truncates it to int after
     * each addition.
     */
    int totalPrize = 0;

    // 用来区别是 组合投注(普通复式)，或者 胆拖投注
    int betMode = 0;
    /**
     * These four defaults match ssq. The lottery-type listener overwrites them, and for kl8 it
     * changes only the red pair, so the blue pair keeps its previous values.
     */
    int redPickCount = 6; // 一般情况下，即选中红球6个就是普通复式
    int redPoolSize = 33; // 一般，红球的总数是33
    int bluePoolSize = 16; // 一般情况下, 蓝球有16个
    int bluePickCount = 1; //一般情况下, 蓝球有16个, 选一个就是普通复式

    // endregion Fields

    // region 彩球的显示
    private void buildBallButtons(LinearLayout parent, BallColor colorType, String[] winningNums, boolean isKl8) {
        // One flag per drawn number, so the whole drawn row is shown as picked.
        int nums[] = new int[winningNums.length];
        for (int i = 0; i < nums.length; i++) {
            nums[i] = 1;  // 全部初始化为选中
        }
        BallState ballState = new BallState(null, colorType);
        // The cap handed to BallState is 8 for the kl8 row, 6 for an ssq/dlt red row and 2 for a
        // blue row.
        ballState.maxPick = (isKl8) ? 8 : (colorType == BallColor.RED) ? 6 : 2;
        ballState.labels = winningNums;
        ballState.colorType = colorType;
        ballState.slotLists = null;
        ballState.pickedIndexes = nums;
        // Renders the balls into parent; the caller chooses which layout receives the row.
        ViewUtils.bindBallRow(BonusCalculator.this, ballState, parent);
    }

    // endregion 彩球的显示

    // region 组合投注的计算
    /**
     * 按蓝球的中奖情况拆分注数
     *
     * @param redWinCount 中的红球数
     * @param bluePickCount 每注的蓝球个数
     * @param blueCountBet 蓝胆个数
     * @param blueCountWin 蓝胆中的个数
     * @param blueDragCountBet 蓝拖（组合投注时为蓝球）个数
     * @param blueDragCountWin 蓝拖（组合投注时为蓝球）中的个数
     * @return 例如 {"5+1":1, "5+0":15}，键为 红球中数+蓝球中数，值为注数
     */
    private HashMap buildPrizeCombos(int redWinCount, int bluePickCount, int blueCountBet, int blueCountWin, int blueDragCountBet, int blueDragCountWin) {
        // Counts are per single red combination. computeWinnings multiplies each value by the
        // number of red combinations that have this red hit count.
        HashMap<String, Integer> prizeCombos = new HashMap<>();
        Integer one = 1;
        String prizeType;
        Integer count;

        // The ssq path: each ticket carries exactly one blue.
        if (bluePickCount == 1) { // 每注1个蓝球
            // In compound mode calculate moves the blue counts into the drag parameters, so those
            // are read instead of the core ones.
            int blueWin = (betMode == 0) ? blueDragCountWin : blueCountWin;
            // With one blue per ticket, C(n,1) = n tickets per red combination. One of them holds
            // the drawn blue when it was bet.
            int blueComb = (int) LotteryUtils.lookupBinomial((betMode == 0) ? blueDragCountBet : blueCountBet, bluePickCount);
            if (blueWin == 1) {
                prizeCombos.put(redWinCount + "+1", one);
                blueComb--;
            }
            prizeType = redWinCount + "+0";
            count = blueComb;
        } else { // 每注2个蓝球
            // The dlt path: each ticket carries two blues, and two blues are drawn.
            int blueTotalBet = blueCountBet + blueDragCountBet;
            int blueTotalWin = blueCountWin + blueDragCountWin;
            // No core blue, so every ticket is a pair taken from the drag blues. In compound mode
            // blueCountWin is 0, so blueTotalWin equals the drag hits.
            if (blueCountBet == 0) { // 没有蓝胆
                int blueComb = (int) LotteryUtils.lookupBinomial(blueDragCountBet, bluePickCount);
                // Both drawn blues were bet. One pair holds both. Pairs holding exactly one number
                // (C(n-1,1)-1 = n-2 partners) times 2 hit numbers. With n=4: 6 pairs, 1 "+2", 4
                // "+1", 1 "+0".
                if (blueTotalWin == 2) {
                    prizeCombos.put(redWinCount + "+2", one);
                    int oneBlueCount = ((int) LotteryUtils.lookupBinomial(blueTotalBet - 1, bluePickCount - 1) - 1)
                            * (int) LotteryUtils.lookupBinomial(blueTotalWin, 1);
                    prizeCombos.put(redWinCount + "+1", oneBlueCount);
                    blueComb = blueComb - oneBlueCount - 1;
                    // Returns early so that no "+0" bucket with a zero or negative count is added.
                    if (blueComb <= 0) {
                        return prizeCombos;
                    }
                } else if (blueTotalWin == 1) {
                    int oneBlueCount = (int) LotteryUtils.lookupBinomial(blueTotalBet - 1, bluePickCount - 1);
                    prizeCombos.put(redWinCount + "+1", oneBlueCount);
                    blueComb -= oneBlueCount;
                    if (blueComb <= 0) {
                        return prizeCombos;
                    }
                }
                prizeType = redWinCount + "+0";
                count = blueComb;
            } else { // 有蓝胆
                // Core missed. Each hit drag blue gives one "+1" ticket and the remaining drag
                // blues give "+0".
                if (blueCountWin == 0) {
                    if (blueDragCountWin != 0) {
                        prizeCombos.put(redWinCount + "+1", blueDragCountWin);
                        blueDragCountBet -= blueDragCountWin;
                        if (blueDragCountBet <= 0) {
                            return prizeCombos;
                        }
                    }
                    prizeType = redWinCount + "+0";
                } else if (blueDragCountWin != 0) {
                    prizeCombos.put(redWinCount + "+2", one);
                    prizeType = redWinCount + "+1";
                    blueDragCountBet--;
                } else {
                    prizeType = redWinCount + "+1";
                }
                count = blueDragCountBet;
            }
        }
        // The last bucket, whose key and count were chosen in the branches above.
        prizeCombos.put(prizeType, count);
        return prizeCombos;
    }
    // endregion 组合投注的计算

    // region 各彩种的奖金表
    /**
     * 按当前彩种（快乐8按选N）填充奖金表，奖金为0表示浮动奖金
     */
    private void loadPrizeTable() {

        // Rebuilt on every call because the kl8 table depends on redPickCount, which the select-N
        // spinner can change.
        prizeMap = new HashMap();
        String lotteryType = selectedLotteryType();

        if (lotteryType.equals("ssq")) {
            prizeMap.put("6+1", 0F); // 一等奖，浮动奖金
            prizeMap.put("6+0", 0F); // 二等奖，浮动奖金
            prizeMap.put("5+1", 3000F);
            prizeMap.put("5+0", 200F);
            prizeMap.put("4+1", 200F);
            prizeMap.put("4+0", 10F);
            prizeMap.put("3+1", 10F);
            prizeMap.put("2+1", 5F);
            prizeMap.put("1+1", 5F);
            prizeMap.put("0+1", 5F);

        } else if (lotteryType.equals("dlt")) {
            prizeMap.put("5+2", 0F); // 一等奖，浮动奖金
            prizeMap.put("5+1", 0F); // 二等奖，浮动奖金
            prizeMap.put("5+0", 5000F);
            prizeMap.put("4+2", 5000F);
            prizeMap.put("4+1", 300F);
            prizeMap.put("4+0", 150F);
            prizeMap.put("3+2", 150F);
            prizeMap.put("3+1", 15F);
            prizeMap.put("3+0", 5F);
            prizeMap.put("2+2", 15F);
            prizeMap.put("2+1", 5F);
            prizeMap.put("1+2", 5F);
            prizeMap.put("0+2", 5F);

        } else { // 快乐8, 按选N区分

            // kl8 keys are the number of hits for the current pick count. Hit counts with no key
            // (for example 1 to 4 hits when picking 10) win nothing, because addPrize skips
            // unknown keys.
            switch (redPickCount) {
                case 10: {
                    prizeMap.put("0", 2F);
                    prizeMap.put("5", 3F);
                    prizeMap.put("6", 5F);
                    prizeMap.put("7", 80F);
                    prizeMap.put("8", 720F);
                    prizeMap.put("9", 8000F);
                    prizeMap.put("10", 0F); // 一等奖，浮动奖金
                    break;
                }
                case 9: {
                    prizeMap.put("0", 2F);
                    prizeMap.put("4", 3F);
                    prizeMap.put("5", 5F);
                    prizeMap.put("6", 22F);
                    prizeMap.put("7", 225F);
                    prizeMap.put("8", 2000F);
                    prizeMap.put("9", 250000F); // 一等奖
                    break;
                }
                case 8:{
                    prizeMap.put("0", 2F);
                    prizeMap.put("4", 3F);
                    prizeMap.put("5", 10F);
                    prizeMap.put("6", 80F);
                    prizeMap.put("7", 800F);
                    prizeMap.put("8", 50000F); // 一等奖
                    break;
                }
                case 7: {
                    prizeMap.put("0", 2F);
                    prizeMap.put("4", 4F);
                    prizeMap.put("5", 30F);
                    prizeMap.put("6", 300F);
                    prizeMap.put("7", 8500F); // 一等奖
                    break;
                }
                case 6: {
                    prizeMap.put("3", 3F);
                    prizeMap.put("4", 10F);
                    prizeMap.put("5", 30F);
                    prizeMap.put("6", 2880F); // 一等奖
                    break;
                }
                case 5: {
                    prizeMap.put("3", 3F);
                    prizeMap.put("4", 20F);
                    prizeMap.put("5", 1000F); // 一等奖
                    break;
                }
                case 4: {
                    prizeMap.put("2", 3F);
                    prizeMap.put("3", 5F);
                    prizeMap.put("4", 93F); // 一等奖
                    break;
                }
                case 3: {
                    prizeMap.put("2", 3F);
                    prizeMap.put("3", 52F); // 一等奖
                    break;
                }
                case 2: {
                    prizeMap.put("2", 19F); // 一等奖
                    break;
                }
                case 1: {
                    prizeMap.put("1", 4.5F); // 一等奖
                    break;
                }
            } // switch
        }
    }
    // endregion 各彩种的奖金表

    // region 刷新本期开奖结果
    private void updateWinNumbers() {
        // 比如 "15064";
        String issureNumber = ViewUtils.getSelectedText(issueNoSpinner, "");

        // 比如 "dlt"
        String lotteryType = selectedLotteryType();
        // If the selected issue is not in the map, the ball rows are left as they were.
        if (issueResultMap.containsKey(issureNumber) == true) {
            // 比如 "05,14,16,23,31|03,11"
            String winningNums = (String) issueResultMap.get(issureNumber);
            // JSONArray.join quotes string elements, so the stored value carries quotes that must
            // be removed before splitting.
            winningNums = winningNums.replace("\"","");
            // Splits on a literal "|": index 0 is the red list and index 1, present only when
            // blues were stored, is the blue list.
            String[] lists = winningNums.split("[\\|]");
            String[] redNumsList = lists[0].split(",");

            if (lotteryType.equals("kl8")) {
                buildBallButtons(winNumsKl8Layout, BallColor.RED, redNumsList, true);
            } else { // 比如 ssq 和 dlt
                buildBallButtons(winNumsRedLayout, BallColor.RED, redNumsList, false);
                // ssq and dlt rely on the stored value having a "|" blue part.
                String[] blueNumsList = lists[1].split(",");
                buildBallButtons(winNumsBlueLayout, BallColor.BLUE, blueNumsList, false);
            }

        }
    }
    // endregion 刷新本期开奖结果

    // region To update the result text fields
    private void clearResult() {
        // Called whenever an input that affects the result changes, so a stale result is never
        // left beside new inputs.
        totalMoneyText.setText("0");
        winInfoText.setText("");
    }
    // endregion To update the result text fields

    /**
     * Returns the selected lottery type
     * @return ssq, dlt, kl8
     */
    private String selectedLotteryType() {
        String text = ViewUtils.getSelectedText(lotteryTypeSpinner, "");
        // Any text other than the two labels, including an empty selection, maps to "kl8".
        String lotteryType = text.equals("双色球") ? "ssq" :
                (text.equals("大乐透") ? "dlt" : "kl8");
        return lotteryType;
    }

    // region 快乐8生成选N还是选七
    private int selectedNumberCount() {
        int count = 0;
        String text = ViewUtils.getSelectedText(selectNSpinner, "");
        // Unmatched or empty text falls through to the default and counts as pick one.
        switch (text) {
            case "选二": { count = 2; break;}
            case "选三": { count = 3; break;}
            case "选四": { count = 4; break;}
            case "选五": { count = 5; break;}
            case "选六": { count = 6; break;}
            case "选七": { count = 7; break;}
            case "选八": { count = 8; break;}
            case "选九": { count = 9; break;}
            case "选十": { count = 10; break;}
            case "选一":
            default: { count = 1; break;}
        }
        return count;
    }
    // endregion 快乐8生成选N还是选七

    // region setup all the listeners
    private void setupListeners() {
        // Setup the spinner for lottery type selection
        String[] lotteryTypeList = new String[]{"双色球", "大乐透", "快乐8"};
        // Index 0 selects the first label, so the screen starts on ssq.
        ViewUtils.setSpinnerItems(this, lotteryTypeSpinner, lotteryTypeList, 0);

        // Setup the spinner for kl8's select n type selection
        String[] selectNList = new String[]{"选一", "选二", "选三", "选四", "选五", "选六", "选七", "选八", "选九","选十"};
        // Index 4 is the fifth label, so kl8 starts on pick five.
        ViewUtils.setSpinnerItems(this, selectNSpinner, selectNList, 4);

        lotteryTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Every control is first made visible and then hidden per type. Switching from kl8
            // back to ssq or dlt therefore restores the blue controls.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                final String lotteryType = selectedLotteryType();

                blueCountBetText.setVisibility(View.VISIBLE);
                blueCountWinText.setVisibility(View.VISIBLE);
                blueDragCountBetText.setVisibility(View.VISIBLE);
                blueDragCountWinText.setVisibility(View.VISIBLE);
                blueDragCountBetSpinner.setVisibility(View.VISIBLE);
                blueDragCountWinSpinner.setVisibility(View.VISIBLE);
                blueCountBetSpinner.setVisibility(View.VISIBLE);
                blueCountWinSpinner.setVisibility(View.VISIBLE);
                kl8SelectNLayout.setVisibility(View.GONE);
                winNumsLayout.setVisibility(View.VISIBLE);
                winNumsKl8Layout.setVisibility(View.GONE);

                if (lotteryType.equals("kl8")) {
                    blueCountBetText.setVisibility(View.INVISIBLE);
                    blueCountWinText.setVisibility(View.INVISIBLE);
                    blueDragCountBetText.setVisibility(View.INVISIBLE);
                    blueDragCountWinText.setVisibility(View.INVISIBLE);
                    blueDragCountBetSpinner.setVisibility(View.INVISIBLE);
                    blueDragCountWinSpinner.setVisibility(View.INVISIBLE);
                    blueCountBetSpinner.setVisibility(View.INVISIBLE);
                    blueCountWinSpinner.setVisibility(View.INVISIBLE);
                    kl8SelectNLayout.setVisibility(View.VISIBLE);
                    winNumsLayout.setVisibility(View.GONE);
                    winNumsKl8Layout.setVisibility(View.VISIBLE);
                    // kl8 reuses the red fields for its single number set. The pick count comes
                    // from the select-N spinner and the pool is 80.
                    redPickCount = selectedNumberCount();
                    redPoolSize = 80;

                } else if (lotteryType.equals("ssq")) {
                    blueDragCountBetText.setVisibility(View.INVISIBLE);
                    blueDragCountWinText.setVisibility(View.INVISIBLE);
                    blueDragCountBetSpinner.setVisibility(View.INVISIBLE);
                    blueDragCountWinSpinner.setVisibility(View.INVISIBLE);
                    redPickCount = 6;
                    redPoolSize = 33;
                    bluePoolSize = 16;
                    bluePickCount = 1;
                } else {
                    redPickCount = 5;
                    redPoolSize = 35;
                    bluePoolSize = 12;
                    bluePickCount = 2;
                }
                // Loads the draws for the new type. The spinner ranges are refreshed only in
                // FetchIssueTask.onPostExecute, after the response arrives.
                fetchIssueData();
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        issueNoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateWinNumbers();
                clearResult();
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        redCountBetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // In compound mode this spinner is the total red count and only the ticket count
            // changes. In core/drag mode it is the core count, so the dependent hit and drag
            // ranges are rebuilt first.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int redBetCount = 0;
                if (betMode == 0) {
                    updateBetInfo();
                } else {
                    redBetCount = ViewUtils.getSelectedInt(redCountBetSpinner,10);
                    // Core hits can range from 0 up to the number of cores.
                    ViewUtils.fillNumberSpinner(BonusCalculator.this, redCountWinSpinner, 0, redBetCount,0);
                    // The drag minimum is pick − cores, so at least one ticket can be formed. ssq
                    // with 2 cores needs at least 4 drag balls. The maximum is the pool less the
                    // cores.
                    ViewUtils.fillNumberSpinner(BonusCalculator.this, redDragCountBetSpinner, redPickCount - redBetCount, redPoolSize - redBetCount,0);
                    // The ticket count must be recomputed after the drag range is refilled,
                    // because it reads the drag spinner.
                    updateDragBetInfo();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) { }
        });

        redCountWinSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String lotteryTypeStr = selectedLotteryType();

                int redDragCountBetCount = ViewUtils.getSelectedInt(redDragCountBetSpinner, 10);
                int redCountWinCount = ViewUtils.getSelectedInt(redCountWinSpinner, 1);

                // kl8 draws 20 numbers, so drag hits are capped at min(drag bet, 20 - core hits).
                // Other types are capped at pick - core hits; ssq with 2 core hits allows 0 to 4
                // drag hits.
                int max = (lotteryTypeStr.equals("kl8")) ? (redDragCountBetCount + redCountWinCount >= 20 ? 20 - redCountWinCount : redDragCountBetCount) : redPickCount - redCountWinCount;

                ViewUtils.fillNumberSpinner(BonusCalculator.this, redDragCountWinSpinner, 0, max,0);
            }

            public void onNothingSelected(AdapterView<?> parent) { }
        });

        redDragCountBetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String lotteryTypeStr = selectedLotteryType();
                int redDragCountBetCount = ViewUtils.getSelectedInt(redDragCountBetSpinner, 10);
                int redCountWinCount = ViewUtils.getSelectedInt(redCountWinSpinner, 0);

                // Same cap as the core-hit listener, recomputed because the drag count changed.
                int max = (lotteryTypeStr.equals("kl8")) ? (redDragCountBetCount + redCountWinCount >= 20 ? 20 - redCountWinCount : redDragCountBetCount) : redPickCount - redCountWinCount;

                ViewUtils.fillNumberSpinner(BonusCalculator.this, redDragCountWinSpinner, 0, max,0);
                BonusCalculator.this.updateDragBetInfo();

            }
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        blueCountBetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String lotteryType = selectedLotteryType();
                // kl8 has no blue balls, so blue changes are ignored.
                if (lotteryType.equals("kl8")) { // 快乐八跳过
                    return;
                }

                int blueCountBetCount = ViewUtils.getSelectedInt(blueCountBetSpinner, 1);
                if (lotteryType.equals("dlt")) {
                    // dlt drag blues range from pick - core to pool - core. With one core blue
                    // that is 1 to 11.
                    ViewUtils.fillNumberSpinner(BonusCalculator.this, blueDragCountBetSpinner,  bluePickCount - blueCountBetCount, bluePoolSize - blueCountBetCount,0);
                    // Compound mode allows up to the two drawn blues. In core/drag mode the core
                    // count bounds the core hits.
                    int blueCountMax = (betMode == 0) ? 2 : blueCountBetCount;
                    ViewUtils.fillNumberSpinner(BonusCalculator.this, blueCountWinSpinner, 0, blueCountMax,0);
                } else {
                    // ssq draws one blue, so at most one can be hit.
                    ViewUtils.fillNumberSpinner(BonusCalculator.this, blueCountWinSpinner, 0, 1,0);
                }

                if (betMode == 0) {
                    BonusCalculator.this.updateBetInfo();
                } else {
                    BonusCalculator.this.updateDragBetInfo();
                }

            }

            public void onNothingSelected(AdapterView<?> parent) { }
        });

        blueDragCountBetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                int blueDragCountBetCount = ViewUtils.getSelectedInt(blueDragCountBetSpinner, 2);
                int blueCountWinCount = ViewUtils.getSelectedInt(blueCountWinSpinner, 0);
                // Drag hits are capped at the drag balls bet and at the two drawn blues less the
                // core hits.
                int blueDragCountWinMax = Math.min(blueDragCountBetCount, 2 - blueCountWinCount);
                ViewUtils.fillNumberSpinner(BonusCalculator.this, blueDragCountWinSpinner, 0, blueDragCountWinMax,0);

                if (betMode == 0) {
                    BonusCalculator.this.updateBetInfo();
                } else {
                    BonusCalculator.this.updateDragBetInfo();
                }

            }
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        blueCountWinSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String lotteryType = selectedLotteryType();

                // 大乐透胆拖：蓝拖中奖数的上限随蓝胆中奖数变化
                if (lotteryType.equals("dlt") && (betMode == 1)) {
                    int blueDragCountBetCount = ViewUtils.getSelectedInt(blueDragCountBetSpinner, 2);
                    int blueCountWinCount = ViewUtils.getSelectedInt(blueCountWinSpinner, 0);

                    int blueDragCountWinMax = Math.min(blueDragCountBetCount, 2 - blueCountWinCount);
                    ViewUtils.fillNumberSpinner(BonusCalculator.this, blueDragCountWinSpinner, 0, blueDragCountWinMax, 0);
                }

            }
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        selectNSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The pick count drives every range and the kl8 prize table, so the ranges are
                // rebuilt for the current mode.
                redPickCount = selectedNumberCount();
                if (betMode == 0) {
                    BonusCalculator.this.resetSpinnerRanges();
                } else {
                    BonusCalculator.this.adjustDragRanges();
                }
                clearResult();
            }

            public void onNothingSelected(AdapterView<?> parent) { }
        });

        combinButtonLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                betMode = 0;
                String lotteryTypeStr = selectedLotteryType();
                combinTabLayout.setBackgroundColor(getResources().getColor(R.color.result_red));
                coreDragTabLayout.setBackgroundColor(getResources().getColor(R.color.gray));

                redDragBetLayout.setVisibility(View.GONE);
                redDragWinLayout.setVisibility(View.GONE);
                // kl8 has no blues, so the blue count column stays hidden but keeps its space.
                int visibility = lotteryTypeStr.equals("kl8") ? View.INVISIBLE : View.VISIBLE;
                blueCountBetText.setVisibility(visibility);
                blueCountBetSpinner.setVisibility(visibility);

                redCountBetText.setText("红球");
                redCountWinText.setText("红球");
                blueCountBetText.setText("蓝球");
                blueCountWinText.setText("蓝球");

                // Compound ranges need at least pick-count numbers, which differs from the
                // core/drag ranges.
                BonusCalculator.this.resetSpinnerRanges();
                clearResult();
            }
        });

        coreDragButtonLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                betMode = 1;
                String lotteryTypeStr = selectedLotteryType();

                combinTabLayout.setBackgroundColor(getResources().getColor(R.color.gray));
                coreDragTabLayout.setBackgroundColor(getResources().getColor(R.color.result_red));

                redDragBetLayout.setVisibility(View.VISIBLE);
                redDragWinLayout.setVisibility(View.VISIBLE);

                String ballNameBet;
                // Only dlt has blue drag spinners. ssq core/drag keeps a plain blue count under a
                // "blue ball" label.
                if (lotteryTypeStr.equals("dlt")) {
                    ballNameBet = "蓝胆";
                    blueDragCountBetText.setVisibility(View.VISIBLE);
                    blueDragCountWinText.setVisibility(View.VISIBLE);
                    blueDragCountBetSpinner.setVisibility(View.VISIBLE);
                    blueDragCountWinSpinner.setVisibility(View.VISIBLE);
                } else {
                    ballNameBet = "蓝球";
                    blueDragCountBetText.setVisibility(View.INVISIBLE);
                    blueDragCountWinText.setVisibility(View.INVISIBLE);
                    blueDragCountBetSpinner.setVisibility(View.INVISIBLE);
                    blueDragCountWinSpinner.setVisibility(View.INVISIBLE);
                }
                blueCountBetText.setText(ballNameBet);
                blueCountWinText.setText(ballNameBet);
                redCountBetText.setText("红胆");
                redCountWinText.setText("红胆");

                // Rebuilds the ranges for core/drag: cores go from 0 to pick - 1.
                BonusCalculator.this.adjustDragRanges();
                clearResult();
            }
        });
    }
    // endregion setup all the listeners

    // region Process Bar and cancelling of operation
    private void setupProgressDialog() {
        progressDialog = new ProgressDialog(this);

        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back while loading closes the dialog and leaves the screen. Returning false
                // leaves the key event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    finish();
                }

                return false;
            }
        });

        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }
    // endregion Process Bar and cancelling of operation


    // region 获取近30期的开奖号码 - 用来计算
    /**
     * 向服务器请求当前彩种近30期的开奖号码
     */
    private void fetchIssueData() {
        String lotteryType = selectedLotteryType();
        // The lottery is sent to the server as 0 for ssq, 1 for dlt and 2 for kl8.
        int code = lotteryType.equals("ssq") ? 0 : (lotteryType.equals("dlt") ? 1 : 2);

        Map parameters = new HashMap<String, String>();
        String url = HttpUtil.baseUrl + "/ajax/GetWinInfoSet.ashx";

        //设置要post的参数
        parameters.put("LotteryType", String.valueOf(code));
        parameters.put("IssureCount", "30");
        // The URL rides in the parameter map only to reach doInBackground, which removes it before
        // posting.
        parameters.put("URL", url);

        // Runs off the UI thread; results are applied in onPostExecute.
        new FetchIssueTask().execute(parameters);
    }
    // endregion 获取近30期的开奖号码 - 用来计算

    // region To calculate winnings
    private void addPrize(String prizeType, int count) {
        // Keys with no prize, such as "1+0" for ssq, add nothing and produce no line.
        if ((prizeMap == null) || (prizeType == null)) return;
        if (prizeMap.containsKey(prizeType) == false) return;

        // Amounts are stored as Float, so the raw map value is cast back to float.
        float money = (float)prizeMap.get(prizeType);
        float totalMoney = money * count;
        // Fractions are dropped each time. A kl8 pick-one win of 4.5 x 3 = 13.5 adds 13.
        totalPrize = (int) (totalPrize + totalMoney);
        // A zero amount means a floating prize. That wording is what computeWinnings searches for
        // when it adds the floating suffix to the total.
        String moneyText = totalMoney == 0 ? "浮动奖金" : totalMoney + "元";
        winInfoBuilder.append( String.format("中%s：%s注      %s\n", prizeType, count + "", (moneyText)) );
    }

    public void calculate() {
        String lotteryTypeStr = selectedLotteryType();

        // In compound mode these spinners are full counts; in core/drag mode they are core counts.
        int redCountBet = ViewUtils.getSelectedInt(redCountBetSpinner, 10);
        int blueCountBet = ViewUtils.getSelectedInt(blueCountBetSpinner, 2);
        int redCountWin = ViewUtils.getSelectedInt(redCountWinSpinner, 0);
        int blueCountWin = ViewUtils.getSelectedInt(blueCountWinSpinner, 0);

        int redDragCountBet = 0, redDragCountWin = 0, blueDragCountWin = 0, blueDragCountBet = 0;
        if (betMode == 0) { // 组合投注：所有号码都按拖码计算，没有胆码
            // Moving every count into the drag slots and zeroing the cores lets one formula handle
            // both modes: a compound bet is a core/drag bet with no cores.
            redDragCountBet = redCountBet;
            blueDragCountBet = blueCountBet;
            redDragCountWin = redCountWin;
            blueDragCountWin = blueCountWin;
            redCountBet = 0;
            blueCountBet = 0;
            redCountWin = 0;
            blueCountWin = 0;

        } else { // 胆拖投注

            if (lotteryTypeStr.equals("kl8")) { // 快乐8没有蓝球
                blueCountBet = 0;
                blueCountWin = 0;
            }

            redDragCountBet = ViewUtils.getSelectedInt(redDragCountBetSpinner, 10);
            redDragCountWin = ViewUtils.getSelectedInt(redDragCountWinSpinner, 0);

            // Only dlt has blue drag spinners. For ssq core/drag the blue drag values stay 0 and
            // buildPrizeCombos reads the plain blue counts.
            if (lotteryTypeStr.equals("dlt")) {
                blueDragCountBet = ViewUtils.getSelectedInt(blueDragCountBetSpinner, 2);
                blueDragCountWin = ViewUtils.getSelectedInt(blueDragCountWinSpinner, 0);
            }
        }
        computeWinnings(redCountBet, blueCountBet, redCountWin, blueCountWin,
                redDragCountBet, blueDragCountBet, redDragCountWin, blueDragCountWin);

    }

    /**
     *
     * @param redCountBet 几个红球是胆码
     * @param blueCountBet 几个蓝球是胆码
     */
    public void computeWinnings(int redCountBet, int blueCountBet, int redCountWin, int blueCountWin,
                                int redDragCountBet, int blueDragCountBet, int redDragCountWin, int blueDragCountWin) {

        // Loaded here so the kl8 table always matches the current pick count.
        loadPrizeTable();

        String lotteryType = selectedLotteryType();

        // Each ticket holds every core, so it needs redPickCount - cores numbers from the drag
        // set.
        int redPureCount = redPickCount - redCountBet;

        // Both accumulators are reset so that a second calculation does not add to the first.
        totalPrize = 0;
        winInfoBuilder = new StringBuilder();

        // i is the number of drag hits on a ticket. It runs from the most to the fewest, so higher
        // prizes are listed first.
        for (int i = redPureCount; i >= 0; i--) {
            // A ticket cannot contain more hit drag numbers than were drawn among the drag
            // numbers.
            if (i > redDragCountWin) {
                continue;
            }

            int winDragRedBall = 0;
            // Ways to choose which i of the hit drag numbers the ticket holds.
            long winDragRedBallComb = LotteryUtils.lookupBinomial(redDragCountWin, i);
            // Ways to fill the remaining slots from the other drag numbers. This also counts fills
            // that contain further hits, which the loop below removes.
            long redDragCountComb = LotteryUtils.lookupBinomial(redDragCountBet - i, redPureCount - i);
            long redDragCountCombNumber = winDragRedBallComb * redDragCountComb;

            // 扣除拖码中多中了红球的组合
            int redPureWinNumber = 0;
            // For each extra hit count j, counts fills that take j more hit numbers (a left) and
            // the rest from the r missed numbers. With 7 drag, 6 hit and pick 6, at i = 5: 6 x
            // C(2,1) = 12, less 6 x 1 = 6, gives 6 five-hit tickets.
            for (int j = 1; j <= redPureCount - i; j++) {
                if (i == redDragCountWin) {
                    break;
                }
                if ((redDragCountWin - i) >= j) {
                    int a = redDragCountWin - i;
                    int r = (redDragCountBet - i) - a;
                    long b = LotteryUtils.lookupBinomial(a, j);
                    long d = (r < (redPureCount - i - j)) ? 1L : LotteryUtils.lookupBinomial(r, redPureCount - i - j);
                    redPureWinNumber += b * d;
                }
            }
            // The extra-hit fills are counted per fixed choice of the i hit numbers, so they are
            // multiplied by that choice count.
            winDragRedBall = (int)(redPureWinNumber * winDragRedBallComb);

            redDragCountCombNumber -= winDragRedBall;
            if (redDragCountCombNumber > 0) {
                if (lotteryType.equals("kl8")) {
                    // kl8 totals the hits: drag hits plus core hits, since every ticket holds all
                    // cores.
                    addPrize("" + (i + redCountWin), (int) redDragCountCombNumber);

                } else {
                    // Every ticket holds all red cores, so its red hits are the drag hits plus the
                    // core hits.
                    HashMap prizeCombos = buildPrizeCombos(i + redCountWin, bluePickCount, blueCountBet, blueCountWin, blueDragCountBet, blueDragCountWin);
                    ArrayList prizeCombosCopy = LotteryUtils.sortEntriesByKeyDesc(prizeCombos);
                    for (int prizeIndex = 0; prizeIndex < prizeCombosCopy.size(); prizeIndex++) {
                        // Each per-combination blue bucket is scaled by the number of red
                        // combinations that have i drag hits.
                        int count = (int) (((Map.Entry<String, Integer>) prizeCombosCopy.get(prizeIndex)).getValue().intValue() * redDragCountCombNumber);
                        if (count > 0) {
                            addPrize(((Map.Entry<String, Integer>) prizeCombosCopy.get(prizeIndex)).getKey(), count);
                        }
                    }
                }
            }
        }

        winInfoText.setText(winInfoBuilder.toString());
        // Any floating-prize line adds a "+ floating prize" suffix to the total, because floating
        // amounts counted as 0.
        String totalText = ((winInfoBuilder.indexOf("浮动") > -1) ? totalPrize + "元+浮动奖金" : totalPrize + "元");
        totalMoneyText.setText(String.format("%s", totalText));
    }


    public void updateBetInfo() {
        String lotteryType = selectedLotteryType();

        int redBetCount = ViewUtils.getSelectedInt(redCountBetSpinner, 10);
        int blueBetCount = ViewUtils.getSelectedInt(blueCountBetSpinner, 2);

        long count = 0;
        // With no reds chosen the count stays 0.
        if (redBetCount > 0) {
            // Compound tickets are C(red, pick) x C(blue, pick). ssq with 7 reds and 2 blues gives
            // 7 x 2 = 14 tickets costing 28, at 2 per ticket.
            count = LotteryUtils.lookupBinomial(redBetCount, redPickCount);
            // If fewer blues are chosen than the pick needs, the factor is 1, so the red count
            // alone decides the total.
            count *= blueBetCount < bluePickCount ? 1 : LotteryUtils.lookupBinomial(blueBetCount, bluePickCount);
        }
        betInfoText.setText(String.format("共%d注%d元",count, count * 2));

        // kl8 draws 20 numbers, so red hits are capped at 20 even when more numbers are bet.
        if (lotteryType.equals("kl8")) { // 快乐8中奖号码数最多为20
            int redWinCountMax = redBetCount > 20 ? 20 : redBetCount;
            ViewUtils.fillNumberSpinner(BonusCalculator.this, redCountWinSpinner, 0, redWinCountMax, 0);
        }
    }

    public void updateDragBetInfo() {

        String lotteryType = selectedLotteryType();
        int redBetCount = ViewUtils.getSelectedInt(redCountBetSpinner, 10);
        int redDragBetCount = ViewUtils.getSelectedInt(redDragCountBetSpinner, 10);
        int blueBetCount = ViewUtils.getSelectedInt(blueCountBetSpinner, 2);
        // With no drag numbers the previous ticket text is left unchanged.
        if (redDragBetCount == 0) {
            return;
        }

        long count = 0;
        if (lotteryType.equals("dlt")) {
            int blueDragBetCount = ViewUtils.getSelectedInt(blueDragCountBetSpinner, 2);
            // dlt with a core blue pairs it with each drag blue; without one, tickets use C(drag,
            // 2). Two red cores, five red drags and one core plus four drag blues give C(5,3) x 4
            // = 40.
            long comb = blueBetCount == 0 ? LotteryUtils.lookupBinomial(blueDragBetCount, bluePickCount) : blueDragBetCount;
            count = LotteryUtils.lookupBinomial(redDragBetCount, redPickCount - redBetCount) * comb;

        } else if (lotteryType.equals("kl8")) {
            count = LotteryUtils.lookupBinomial(redDragBetCount, redPickCount - redBetCount);

        } else {
            // ssq core/drag combines the red drag combinations with C(blue, 1).
            count = LotteryUtils.lookupBinomial(redDragBetCount, redPickCount - redBetCount);
            count *= blueBetCount < bluePickCount ? 1 : LotteryUtils.lookupBinomial(blueBetCount, bluePickCount);
        }
        betInfoText.setText(String.format("共%d注%d元",count, count * 2));

    }
    // endregion To calculate winnings

    // region To setup default parameters
    public void resetSpinnerRanges() {
        // A compound bet needs at least the pick count, and at most the whole pool, in each
        // colour.
        ViewUtils.fillNumberSpinner(BonusCalculator.this, redCountBetSpinner, redPickCount, redPoolSize, 0);
        ViewUtils.fillNumberSpinner(BonusCalculator.this, blueCountBetSpinner,  bluePickCount, bluePoolSize,0);

        // At most the pick count of each colour can be hit.
        ViewUtils.fillNumberSpinner(BonusCalculator.this, redCountWinSpinner,0, redPickCount,0);
        ViewUtils.fillNumberSpinner(BonusCalculator.this, blueCountWinSpinner,0, bluePickCount,0);
    }

    public void adjustDragRanges() {
        // Read before the spinner is refilled, so the red core-hit range below uses the count that
        // was selected.
        int redDefaultCountBet = ViewUtils.getSelectedInt(redCountBetSpinner, 10);
        // At least one drag number must remain in each ticket, so cores stop at pick - 1.
        ViewUtils.fillNumberSpinner(BonusCalculator.this, redCountBetSpinner, 0, redPickCount - 1, 0);
        if ((betMode == 1) && (bluePickCount == 2)) { // 大乐透胆拖：蓝胆最多1个
            ViewUtils.fillNumberSpinner(BonusCalculator.this, blueCountBetSpinner, 0, 1,0);
        } else {
            ViewUtils.fillNumberSpinner(BonusCalculator.this, blueCountBetSpinner, bluePickCount, bluePoolSize,0);
        }
        // Blue drag spinners are visible only for dlt, but they are refilled for every type.
        ViewUtils.fillNumberSpinner(BonusCalculator.this, blueDragCountBetSpinner, bluePickCount, bluePoolSize,0);

        // Core hits are bounded by the core count selected before the refill.
        ViewUtils.fillNumberSpinner(BonusCalculator.this, redCountWinSpinner,0, redDefaultCountBet,0);
    }

    // endregion To setup default parameters

    // region override Method
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bonus_calculator);

        // Lottery Type
        lotteryTypeSpinner = (Spinner)findViewById(R.id.spLotteryType);
        issueNoSpinner = (Spinner)findViewById(R.id.spIssureNO);
        redCountBetSpinner = (Spinner)findViewById(R.id.spRedCount_bet);
        blueCountBetSpinner = (Spinner)findViewById(R.id.spBlueCount_bet);
        redCountWinSpinner = (Spinner)findViewById(R.id.spRedCount_win);
        blueCountWinSpinner = (Spinner)findViewById(R.id.spBlueCount_win);
        redDragCountBetSpinner = (Spinner)findViewById(R.id.spRedDragCount_bet);
        redDragCountWinSpinner = (Spinner)findViewById(R.id.spRedDragCount_win);
        blueDragCountBetSpinner = (Spinner)findViewById(R.id.spBlueDragCount_bet);
        blueDragCountWinSpinner = (Spinner)findViewById(R.id.spBlueDragCount_win);
        selectNSpinner = (Spinner)findViewById(R.id.spSelectN);

        winNumsRedLayout = (LinearLayout)findViewById(R.id.llWinNums_red);
        winNumsBlueLayout = (LinearLayout)findViewById(R.id.llWinNums_blue);
        redDragBetLayout = (LinearLayout)findViewById(R.id.llRedGrag_bet);
        redDragWinLayout = (LinearLayout)findViewById(R.id.llRedGrag_win);

        combinButtonLayout = (LinearLayout)findViewById(R.id.llCombin);
        coreDragButtonLayout = (LinearLayout)findViewById(R.id.llCoreDrag);
        combinTabLayout = (LinearLayout)findViewById(R.id.llCombin_tab);
        coreDragTabLayout = (LinearLayout)findViewById(R.id.llCoreDrag_tab);

        winNumsOuterBlueLayout = (LinearLayout)findViewById(R.id.llWinNumsOuter_blue);
        kl8SelectNLayout = (LinearLayout)findViewById(R.id.llKl8SelectN);
        winNumsKl8Layout = (LinearLayout)findViewById(R.id.llWinNums_kl8);
        winNumsLayout = (LinearLayout)findViewById(R.id.llWinNums);

        betInfoText = (TextView)findViewById(R.id.tvBetInfo);
        winInfoText = (TextView)findViewById(R.id.tvWinInfo);
        totalMoneyText = (TextView)findViewById(R.id.tvTotalMoney);
        redCountBetText = (TextView)findViewById(R.id.tvRedCount_bet);
        redCountWinText = (TextView)findViewById(R.id.tvRedCount_win);
        blueCountBetText = (TextView)findViewById(R.id.tvBlueCount_bet);
        blueCountWinText = (TextView)findViewById(R.id.tvBlueCount_win);
        blueDragCountBetText = (TextView)findViewById(R.id.tvBlueDragCount_bet);
        blueDragCountWinText = (TextView)findViewById(R.id.tvBlueDragCount_win);

        calculateButton = (MyButton)findViewById(R.id.btnCalculate);
        calculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BonusCalculator.this.calculate();
            }
        });
        ViewUtils.styleRedButton(calculateButton);

        // 保存从服务器获取的开奖号码
        issueResultMap = new LinkedHashMap();

        // initializations
        setupListeners();
        // The dialog has to exist before fetchIssueData, because FetchIssueTask.onPreExecute shows
        // it.
        setupProgressDialog();
        fetchIssueData();
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog still showing when the activity ends mid-request.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Empties the issue map when the activity ends.
        if (issueResultMap != null) {
            issueResultMap.clear();
        }

        super.onDestroy();
    }
    // endregion override Method


    // 后台获取开奖数据
    public class FetchIssueTask extends AsyncTask<Map, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ViewUtils.showProgress(BonusCalculator.this, progressDialog, "正在获取开奖数据...");
        }
        /**
         * 后台操作
         */
        @Override
        protected String doInBackground(Map... params) {
            // The map built by fetchIssueData; the URL is removed so that it is not posted as a
            // form field.
            Map parameters = params[0];
            String url = (String)parameters.get("URL");
            parameters.remove("URL");

            // 发送请求并获得返回结果
            return HttpUtil.httpPost(url, parameters);
        }

        @Override
        protected void onPostExecute(String result) {

            // Dismissed before parsing, so the dialog also closes on every failure path.
            ViewUtils.dismissDialog(BonusCalculator.this, progressDialog);

            super.onPostExecute(result);
            try {
                JSONObject obj = new JSONObject(result);
                if (obj.getBoolean("success")) {
                    JSONObject data = obj.getJSONObject("data");
                    JSONArray issues = data.getJSONArray("IssureNOList");
                    JSONArray red_nums = data.getJSONArray("RedNumArrayList");
                    JSONArray blue_nums = data.getJSONArray("BlueNumArrayList");
                    // Blue numbers are appended only when the blue list is present and non-empty;
                    // otherwise each value holds reds alone.
                    boolean has_blue_nums = blue_nums != null && blue_nums.length() > 0;

                    // 生成 Issue 号码 => 开奖号码
                    issueResultMap = new LinkedHashMap();
                    for(int i = 0; i < issues.length(); i++) {
                        String key = issues.getString(i);
                        // The three arrays are aligned by index: issue i uses red row i and blue
                        // row i.
                        String value = red_nums.getJSONArray(i).join(",") + (has_blue_nums ? "|" + blue_nums.getJSONArray(i).join(",") : "");
                        issueResultMap.put(key, value);
                    }

                    // 更新响应的下拉框
                    ArrayList<String> issueList = new ArrayList<>();
                    for (Map.Entry<String, String> entry : ((Set<Map.Entry<String, String>>) issueResultMap.entrySet())) {
                        issueList.add(entry.getKey());
                    }

                    LotteryUtils.sortStrings(issueList, -1);
                    String[] issue_array = issueList.toArray(new String[0]);
                    // Fills the issue spinner and selects its first entry.
                    ViewUtils.setSpinnerItems(BonusCalculator.this, issueNoSpinner, issue_array, 0);

                    // With the new data loaded, the ranges are rebuilt for the current mode and
                    // any old result is cleared.
                    if (betMode == 0) {
                        BonusCalculator.this.resetSpinnerRanges();
                    } else {
                        BonusCalculator.this.adjustDragRanges();
                    }
                    clearResult();

                } else {
                    ViewUtils.showMessage(BonusCalculator.this, "获取开奖数据失败！请稍后重试或者手动输入开奖号码。");
                }
            } catch (JSONException e) {
                // A response that is not the expected JSON shape shows the same failure message as
                // a server-reported failure.
                ViewUtils.showMessage(BonusCalculator.this, "获取开奖数据失败！请稍后重试或者手动输入开奖号码。");
            }

        }


    }


}
