/*
 * Walks the matrix screens from MatrixMain through Entrance, SanD, SetCoreNums and
 * SetFilterCondition to MatrixResult2 and its menu, checking titles, MatrixInfo fields, dialogs
 * and started intents. Each test first calls seed, which points the application at the local
 * server and lets Start fill the catalogue the screens read their types and matrix lists from.
 * Buttons are found and clicked by their visible text through find and click, balls by synthetic
 * touches on their row, and each hand-over is checked through the intent the screen starts.
 * generate waits until the downloaded matrix has filled the result list before anything is read.
 */
package com.valnolix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.lottery.BallGridView;
import app.lottery.Combiner;
import app.lottery.HttpUtil;
import app.lottery.types.BetStyle;
import app.lottery.types.LotteryType;
import model.MatrixInfo;
import model.PickConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The matrix jobs as a user drives them, from MatrixMain to the result menu, against the server
 * replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class MatrixJobsTest {

    // ---- driving the screens ----

    // Start downloads the catalogue (bodies empty) on a new database, as on a first launch.
    static void seed() {
        Context app = RuntimeEnvironment.getApplication();
        Served.pointApp(app);
        Robolectric.buildActivity(Start.class).setup();
        // The catalogue counts as stored once Combiner lists at least one summary; the wait is
        // bounded by 20000.
        assertTrue(Served.runUntil(() -> new Combiner(app).listSummary(-1).size() > 0, 20000));
    }

    static View find(View root, String text) {
        // Depth first, returning the first TextView whose text equals text exactly, or null when
        // none does.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    static void click(Activity a, String text) {
        // Throws a NullPointerException when no view shows the text; idling afterwards runs what
        // the click posts.
        find(a.getWindow().getDecorView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent open(String label) {
        // A fresh MatrixMain is built on each call; the intent its button starts is returned, or
        // null when none was started.
        Activity main = Robolectric.buildActivity(MatrixMain.class).setup().get();
        click(main, label);
        return shadowOf(main).getNextStartedActivity();
    }

    // Through Entrance: R.id.btnXZJZ (旋转矩阵) or R.id.btnWSJZ (位势矩阵).
    static Intent open(String label, int style) {
        // The label's intent must open Entrance, whose style button then starts the next screen.
        Entrance entrance = start(Entrance.class, open(label));
        entrance.findViewById(style).performClick();
        return shadowOf(entrance).getNextStartedActivity();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // The intent must exist and name type before the activity is built from it.
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static MatrixInfo infoOf(Intent intent) {
        // The MatrixInfo the screens pass under key "MatrixInfo" of the "Info" bundle.
        return (MatrixInfo) intent.getBundleExtra("Info").get("MatrixInfo");
    }

    // A finger on ball `index` of the grid in `row` (a row's touch listener sees it after the grid).
    static void tap(ViewGroup row, int index) {
        // Pending main-thread work runs first, so the grid has its size and position before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        BallGridView grid = (BallGridView) row.getChildAt(0);
        float cell = grid.getWidth() * 1f / grid.columns;
        // index starts at 0, and the grid's left and top are added because the events go to the
        // row; e.g. with 10 columns, index 12 is the centre of column 2, row 1.
        float x = grid.getLeft() + (index % grid.columns + 0.5f) * cell;
        float y = grid.getTop() + (index / grid.columns + 0.5f) * cell;
        long t = SystemClock.uptimeMillis();
        // A down and an up are sent at the same point and time, as a tap.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Ball row i is the i-th child of llOuter_balls.
     */
    static ViewGroup ballRow(Activity a, int i) {
        return (ViewGroup) ((ViewGroup) a.findViewById(R.id.llOuter_balls)).getChildAt(i);
    }

    /**
     * Unlike the filter tests' pick, this one idles after the selection so posted updates land
     * before the next step.
     */
    static void pick(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // null when no alert has been shown yet, which lets runUntil poll it before any dialog
        // exists.
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    static String title() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    static String dialogText(int id) {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(id)).getText().toString();
    }

    static void confirm() {
        // Clicks the latest alert's positive button and runs what its handler posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // 生成矩阵 on SanD or SetCoreNums, then the result screen once its list is filled.
    static MatrixResult2 generate(Activity from, boolean paid) {
        click(from, "生成矩阵");
        // The started intent is taken first; its MatrixInfo is then given the paid flag before the
        // result screen is built from it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The flag a paid member's run carries (SanD sets it from the paid check).
        infoOf(intent).sameTail = paid;
        MatrixResult2 result = start(MatrixResult2.class, intent);
        ExpandableListView list = result.findViewById(R.id.lvMatrix);
        // The adapter is set once the bets are listed; the wait is bounded by 20000.
        assertTrue(Served.runUntil(() -> list.getExpandableListAdapter() != null, 20000));
        return result;
    }

    // The progress dialog shown last.
    static Dialog lastProgress() {
        Dialog progress = null;
        // Later dialogs replace earlier ones here, so the last ProgressDialog shown is returned,
        // or null when none was.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog) progress = d;
        }
        return progress;
    }

    static ExpandableListAdapter bets(MatrixResult2 result) {
        return ((ExpandableListView) result.findViewById(R.id.lvMatrix)).getExpandableListAdapter();
    }

    static Menu menu(MatrixResult2 result) {
        ((ViewGroup) result.findViewById(R.id.llMenuBall)).getChildAt(0).performClick();
        // The click above opens the popup menu from the first child of llMenuBall; its Menu is
        // returned for the caller to trigger items on.
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    static List<String> numbers(String bet) {
        // A bet's group text is its numbers separated by single spaces.
        return Arrays.asList(bet.split(" "));
    }

    // ---- one test a job ----

    @Test
    public void typeButtonsBuildTheMatrixInfoAndOpenTheirScreen() {
        seed();
        // No 6-position site modes in the catalogue: 选6型 goes straight to SanD as 旋转矩阵.
        MatrixInfo info = infoOf(open("选6型"));
        assertEquals(LotteryType.M_TY_6, info.type);
        assertEquals(BetStyle.XZJZ, info.config.styleType);
        // Highest number 80 and six numbers a bet.
        assertEquals(80, info.config.optionCount);
        assertEquals(6, info.config.secondaryCount);
        // 5-position site modes exist: the choice of style comes first.
        assertEquals(Entrance.class.getName(), open("选5型").getComponent().getClassName());
        assertEquals(Entrance.class.getName(), open("双色球").getComponent().getClassName());
        // The digit games and 竞彩足球 open SanD in 位势矩阵, balls 0-9 and 3/1/0.
        Intent d3 = open("3D");
        assertEquals(SanD.class.getName(), d3.getComponent().getClassName());
        assertEquals(BetStyle.WSJZ, infoOf(d3).config.styleType);
        // optionCount 9 is the highest of the balls 0-9.
        assertEquals(9, infoOf(d3).config.optionCount);
        SanD zc = start(SanD.class, open("竞彩足球"));
        assertEquals("竞彩足球-位势矩阵", zc.getTitle().toString());
        // 14 matches give 14 × 2 = 28 children of llOuter_balls.
        assertEquals(14 * 2, ((ViewGroup) zc.findViewById(R.id.llOuter_balls)).getChildCount());
        // Its 随机 draws a pattern: 1 to 3 results for each of the first 7 to 9 matches.
        click(zc, "随机");
        // The title must be 7 to 9 digits of 1 to 3 followed by 5 to 7 zeros, e.g. 12312312000000;
        // it is shown as the message when the match fails.
        assertTrue(zc.matrixInfo.config.title, zc.matrixInfo.config.title.matches("[123]{7,9}0{5,7}"));
    }

    @Test
    public void entranceChoosesTheStyleOrClosesWithoutInfo() {
        seed();
        Entrance entrance = start(Entrance.class, open("选5型"));
        assertEquals("选5型", entrance.getTitle().toString());
        // 旋转矩阵 for 选5型 hands on five numbers a bet.
        entrance.findViewById(R.id.btnXZJZ).performClick();
        MatrixInfo info = infoOf(shadowOf(entrance).getNextStartedActivity());
        assertEquals(BetStyle.XZJZ, info.config.styleType);
        assertEquals(5, info.config.secondaryCount);
        entrance.findViewById(R.id.btnWSJZ).performClick();
        SanD sand = start(SanD.class, shadowOf(entrance).getNextStartedActivity());
        assertEquals("选5型-位势矩阵", sand.getTitle().toString());

        // Built with no intent, Entrance shows the transfer error and finishes.
        Entrance bare = Robolectric.buildActivity(Entrance.class).setup().get();
        assertEquals("数据传输出错，请重新启动软件", message());
        assertTrue(bare.isFinishing());
    }

    @Test
    public void pickingNumbersWithTheBallsAndTheTools() {
        seed();
        SanD sand = start(SanD.class, open("选6型"));
        ViewGroup red = ballRow(sand, 0);
        // Indexes 4, 0 and 2 are balls 05, 01 and 03; the list shows them ascending until
        // cbNumOrder switches it to tap order.
        tap(red, 4);
        tap(red, 0);
        tap(red, 2);
        assertEquals("已选号码(3个)：", text(sand, R.id.txtSelectedNumCount));
        assertEquals("01,03,05", text(sand, R.id.txtSelectedNums));
        ((CheckBox) sand.findViewById(R.id.cbNumOrder)).performClick();
        assertEquals("05,01,03", text(sand, R.id.txtSelectedNums));
        // Tapping 03 a second time removes it.
        tap(red, 2);
        assertEquals("05,01", text(sand, R.id.txtSelectedNums));

        click(sand, "清空");
        assertEquals("", text(sand, R.id.txtSelectedNums));
        // 随机 picks as many numbers as spNumCount shows, here 8.
        pick(sand.findViewById(R.id.spNumCount), "8");
        click(sand, "随机");
        assertEquals("已选号码(8个)：", text(sand, R.id.txtSelectedNumCount));

        // Unpaid: at most 10 numbers, by tap, 全选 or 随机.
        click(sand, "清空");
        // The eleventh tap is refused and the first ten stay; after the dialogs are reset,
        // message() reads the refusal that 全选 raises in the same way.
        for (int i = 0; i < 11; i++) tap(ballRow(sand, 0), i);
        assertTrue(message().startsWith("非付费会员最多能选10个号码"));
        assertEquals("01,02,03,04,05,06,07,08,09,10", text(sand, R.id.txtSelectedNums));
        ShadowAlertDialog.reset();
        click(sand, "全选");
        assertTrue(message().startsWith("非付费会员最多能选10个号码"));

        click(sand, "批量输入号码");
        ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtInput)).setText("7,3 88 12 3");
        // From "7,3 88 12 3", 88 is over the highest number 80 and the second 3 repeats, so only
        // three numbers are taken; after the order box is clicked they read 03,07,12.
        confirm();
        ((CheckBox) sand.findViewById(R.id.cbNumOrder)).performClick();
        assertEquals("03,07,12", text(sand, R.id.txtSelectedNums));

        // The panel setting: balls a row.
        sand.findViewById(R.id.imgBallBoxSetting).performClick();
        assertEquals("选号面板设置", title());
        // Child 1 of llOuter in the settings dialog is the balls-a-row spinner; 8 gives grids of 8
        // columns.
        pick((Spinner) ((ViewGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.llOuter)).getChildAt(1), "8");
        confirm();
        assertEquals(8, ((BallGridView) ballRow(sand, 0).getChildAt(0)).columns);

        // 双色球: the blue row feeds the group count; the match type is offered.
        SanD ssq = start(SanD.class, open("双色球", R.id.btnXZJZ));
        // One red row and one blue row.
        assertEquals(2, ((ViewGroup) ssq.findViewById(R.id.llOuter_balls)).getChildCount());
        ViewGroup blue = ballRow(ssq, 1);
        tap(blue, 0);
        tap(blue, 1);
        tap(blue, 2);
        Spinner groups = ssq.findViewById(R.id.spBlueGroupCount);
        // Three blue picks offer three group counts.
        assertEquals(3, groups.getCount());
        pick(groups, "2");
        pick(ssq.findViewById(R.id.spMatchType), "均分");
    }

    @Test
    public void matrixSettingsFromTheCatalogue() {
        seed();
        SanD sand = start(SanD.class, open("选6型"));
        Spinner zjbj = sand.findViewById(R.id.spZJBJ);
        // The catalogue's six guarantees for 选6型, in this order.
        assertEquals(Arrays.asList("中3保3", "中4保4", "中5保4", "中5保5", "中6保5", "中6保6"),
                Arrays.asList(zjbj.getItemAtPosition(0), zjbj.getItemAtPosition(1), zjbj.getItemAtPosition(2),
                        zjbj.getItemAtPosition(3), zjbj.getItemAtPosition(4), zjbj.getItemAtPosition(5)));
        pick(zjbj, "中5保5");
        // For 中5保5 the smallest count offered is 7 numbers.
        assertEquals("7", ((Spinner) sand.findViewById(R.id.spNumCount)).getItemAtPosition(0));

        // 矩阵列表: the catalogue's 6-5-5 rows.
        click(sand, "注数表");
        // The table lists the catalogue's 6-5-5 rows, from 7 numbers up to at least 12.
        assertEquals("选6型中5保5", title());
        assertTrue(dialogText(R.id.lbMatrixCount).startsWith("7选6中5保5     "));
        assertTrue(dialogText(R.id.lbMatrixCount).contains("12选6中5保5"));

        // A highest number of 33 shrinks the grid to 33 balls.
        pick(sand.findViewById(R.id.spMax), "33");
        assertEquals(33, ((BallGridView) ballRow(sand, 0).getChildAt(0)).labels.length);

        click(sand, "对应注数");
        // With nothing picked the coverage table is refused.
        assertEquals("请先选择号码再查看覆盖率注数！", message());
        for (int i = 0; i < 8; i++) tap(ballRow(sand, 0), i);
        click(sand, "对应注数");
        // The body is downloaded, checked and stored, then the table shows.
        assertTrue(Served.runUntil(() -> "矩阵覆盖率注数对应表".equals(title()), 10000));
        assertTrue(dialogText(R.id.lbMatrixCount).startsWith("100%     "));
        // After the download Combiner finds the 8-number matrix stored.
        assertEquals(1, new Combiner(sand).getMatrixLength(new PickConfig(BetStyle.XZJZ, "", 8, 6, 5, 5)));
        // A 9th number: the table is of the 9-number matrix, downloaded in its turn.
        String eight = dialogText(R.id.lbMatrixCount);
        tap(ballRow(sand, 0), 8);
        click(sand, "对应注数");
        assertTrue(Served.runUntil(() -> "矩阵覆盖率注数对应表".equals(title()) && !eight.equals(dialogText(R.id.lbMatrixCount)), 10000));
        // The 9-number table must not read 0 bets at 100%.
        assertFalse(dialogText(R.id.lbMatrixCount).startsWith("100%     0注"));

        click(sand, "说明");
        assertEquals("什么是覆盖率", title());
        pick(sand.findViewById(R.id.spOverlayRatio), "90%");

        // 位势矩阵: the site modes of the catalogue, and the guarantees of the chosen one.
        SanD p5 = start(SanD.class, open("选5型", R.id.btnWSJZ));
        Spinner site = p5.findViewById(R.id.spSiteMode);
        // The catalogue has five site modes for 选5型.
        assertEquals(5, site.getCount());
        pick(site, "32221");
        // 随机 follows the mode's digits: 32221 puts 3, 2, 2, 2 and 1 numbers in the five positions.
        click(p5, "随机");
        int[] sizes = new int[5];
        for (int i = 0; i < 5; i++) sizes[i] = ((List) p5.matrixPanel.redSlots.get(i)).size();
        assertEquals("[3, 2, 2, 2, 1]", Arrays.toString(sizes));
        // Only three guarantees are offered for that site mode.
        assertEquals(Arrays.asList("中4保4", "中5保4", "中5保5"), Arrays.asList(
                ((Spinner) p5.findViewById(R.id.spZJBJ)).getItemAtPosition(0),
                ((Spinner) p5.findViewById(R.id.spZJBJ)).getItemAtPosition(1),
                ((Spinner) p5.findViewById(R.id.spZJBJ)).getItemAtPosition(2)));
        // Sorted results are the default, so the box starts ticked.
        assertTrue(((CheckBox) p5.findViewById(R.id.cbOrderResult)).isChecked());
        p5.findViewById(R.id.txtHelp).performClick();
        assertEquals("排序说明", title());
    }

    @Test
    public void validationMessagesAndTheNextScreens() {
        seed();
        SanD ssq = start(SanD.class, open("双色球", R.id.btnXZJZ));
        pick(ssq.findViewById(R.id.spZJBJ), "中5保5");
        for (int i = 0; i < 5; i++) tap(ballRow(ssq, 0), i);
        click(ssq, "生成矩阵");
        // 中5保5 needs at least 7 red numbers, so five taps are refused.
        assertEquals("该矩阵最少要选7个号码，请修正！", message());
        for (int i = 5; i < 8; i++) tap(ballRow(ssq, 0), i);
        click(ssq, "生成矩阵");
        // With 8 reds the missing blue number is refused next, and no screen is started.
        assertEquals("该玩法需要选择1个蓝球，请修正！", message());
        assertNull(shadowOf(ssq).getNextStartedActivity());

        SanD sand = start(SanD.class, open("选6型"));
        for (int i = 0; i < 9; i++) tap(ballRow(sand, 0), i);
        pick(sand.findViewById(R.id.spZJBJ), "中5保4");
        click(sand, "设置胆码");
        // 中5保4 allows no core numbers, so 设置胆码 is refused until 中5保5 is chosen.
        assertEquals("当前矩阵类型不能设置胆码，要设置胆码请修改中几保几选项！", message());
        pick(sand.findViewById(R.id.spZJBJ), "中5保5");
        click(sand, "设置胆码");
        MatrixInfo info = infoOf(shadowOf(sand).getNextStartedActivity());
        // The catalogue's 5选中4保4 under 6选中5保5 allows one core number.
        assertEquals(1, info.offset);
        // The nine picks and the limit of 5 are handed on to the core screen.
        assertEquals(9, info.config.primaryCount);
        assertEquals(5, info.config.primaryLimit);
        click(sand, "过滤矩阵");
        Intent filter = shadowOf(sand).getNextStartedActivity();
        assertEquals(SetFilterCondition.class.getName(), filter.getComponent().getClassName());
        // 过滤矩阵 hands on the nine picks sorted.
        assertEquals(9, infoOf(filter).redSorted.size());
        // Highest number 35 in 8 zones: 4 numbers a zone, the last one 29-35.
        SanD s35 = start(SanD.class, open("选6型"));
        pick(s35.findViewById(R.id.spMax), "35");
        for (int i = 0; i < 9; i++) tap(ballRow(s35, 0), i);
        pick(s35.findViewById(R.id.spZJBJ), "中5保5");
        click(s35, "过滤矩阵");
        View zones = start(SetFilterCondition.class, shadowOf(s35).getNextStartedActivity()).findViewById(R.id.cbSubarea);
        pick(zones.findViewById(R.id.spSubareaCount), "8");
        ViewGroup last = (ViewGroup) ((ViewGroup) zones.findViewById(R.id.llSelfsetting)).getChildAt(7);
        // Seven zones of 4 cover 1-28, so the eighth starts at 29 and takes the remaining seven
        // numbers.
        assertEquals("29", ((Spinner) last.getChildAt(1)).getSelectedItem());

        // 位势矩阵: the picks must follow the site mode.
        SanD d3 = start(SanD.class, open("3D"));
        // Mode 321 asks 3, 2 and 1 numbers in the three positions, whose ball rows are children 1,
        // 3 and 5.
        pick(d3.findViewById(R.id.spSiteMode), "321");
        pick(d3.findViewById(R.id.spZJBJ), "中2保2");
        tap(ballRow(d3, 1), 1);
        tap(ballRow(d3, 1), 2);
        tap(ballRow(d3, 3), 3);
        tap(ballRow(d3, 3), 4);
        tap(ballRow(d3, 5), 5);
        tap(ballRow(d3, 5), 6);
        click(d3, "生成矩阵");
        // Two numbers in each position break 3-2-1, so generation is refused.
        assertEquals("未按位模式选择号码，请修正！", message());
        // Taking one back from the third position and adding one to the first gives 3, 2 and 1,
        // and the mode is handed on as the title.
        tap(ballRow(d3, 5), 6);
        tap(ballRow(d3, 1), 7);
        click(d3, "生成矩阵");
        assertEquals("321", infoOf(shadowOf(d3).getNextStartedActivity()).config.title);
    }

    @Test
    public void coreNumbersLimitedAndJoinedToEveryBet() {
        seed();
        SanD sand = start(SanD.class, open("选6型"));
        pick(sand.findViewById(R.id.spZJBJ), "中4保4");
        for (int i = 0; i < 10; i++) tap(ballRow(sand, 0), i);
        click(sand, "设置胆码");
        SetCoreNums core = start(SetCoreNums.class, shadowOf(sand).getNextStartedActivity());
        // 中4保4 over ten numbers allows one core number.
        assertEquals("*:当前矩阵类型最多能设置1个胆码！", text(core, R.id.txtTips));
        click(core, "胆码说明");
        assertEquals("主副胆说明", title());

        ViewGroup main = core.findViewById(R.id.llMainCore);
        tap(main, 4);
        tap(main, 6);
        // A second core is refused and 05 stays alone.
        assertEquals("当前矩阵类型最多只能选1个胆码！", message());
        assertEquals("05,", text(core, R.id.txtSelectedBalls_main));
        assertEquals("已选胆码（1/1）", text(core, R.id.txtSelectedCore));

        // A minor core beyond the limit has no count to choose: refused at 生成矩阵.
        tap((ViewGroup) core.findViewById(R.id.llMinorCore), 1);
        assertEquals("02,", text(core, R.id.txtSelectedBalls_minor));
        click(core, "生成矩阵");
        assertEquals("请设置副胆的出现个数范围！", message());
        // 清空选号 drops both the main and the minor picks.
        click(core, "清空选号");
        assertEquals("已选胆码（0/1）", text(core, R.id.txtSelectedCore));
        assertEquals("", text(core, R.id.txtSelectedBalls_minor));
        // No core numbers after all: the whole matrix is fetched and listed.
        assertEquals("选6型-10选6中4保4(23注)", generate(core, false).getTitle().toString());

        // With 05 as the core the list falls from 23 to 12 bets, each of which must contain 05.
        tap(main, 4);
        // 过滤矩阵 from the core screen opens the filter screen as well.
        click(core, "过滤矩阵");
        assertEquals(SetFilterCondition.class.getName(),
                shadowOf(core).getNextStartedActivity().getComponent().getClassName());
        MatrixResult2 result = generate(core, false);
        assertEquals("选6型-10选6中4保4(12注)", result.getTitle().toString());
        // Every listed bet is checked for the core number.
        for (int i = 0; i < bets(result).getGroupCount(); i++) {
            assertTrue(numbers(bets(result).getGroup(i).toString()).contains("05"));
        }
    }

    @Test
    public void generationListsTheBetsOfTheStoredMatrix() {
        seed();
        SanD sand = start(SanD.class, open("选6型"));
        assertEquals("选6型-旋转矩阵", sand.getTitle().toString());
        List<String> picked = Arrays.asList("01", "02", "03", "04", "05", "06", "07", "08", "09", "10");
        // Indexes 0 to 9 are the balls 01 to 10.
        for (int i = 0; i < 10; i++) tap(ballRow(sand, 0), i);
        pick(sand.findViewById(R.id.spZJBJ), "中5保5");
        MatrixResult2 result = generate(sand, false);

        assertEquals("选6型-10选6中5保5(56注)", result.getTitle().toString());
        // The body was downloaded (MD5 checked) and stored; the bets are its ranks over the picks.
        assertEquals(1, new Combiner(result).getMatrixLength(new PickConfig(BetStyle.XZJZ, "", 10, 6, 5, 5)));
        assertEquals(56, bets(result).getGroupCount());
        // The first bet is the six lowest picks; its child line starts with their sum 1+2+3+4+5+6
        // = 21, whose last digit is 1.
        assertEquals("01 02 03 04 05 06", bets(result).getGroup(0));
        for (int i = 0; i < 56; i++) {
            assertTrue(picked.containsAll(numbers(bets(result).getGroup(i).toString())));
        }
        assertTrue(bets(result).getChild(0, 0).toString().startsWith("和值:21|和值尾:1|"));

        // 双色球, two blue numbers one a group, 逐一: every red bet with each blue.
        SanD ssq = start(SanD.class, open("双色球", R.id.btnXZJZ));
        // 7 reds under 中6保6 give C(7,6) = 7 red bets; 逐一 pairs each with both blues for 14.
        for (int i = 0; i < 7; i++) tap(ballRow(ssq, 0), i);
        tap(ballRow(ssq, 1), 0);
        tap(ballRow(ssq, 1), 5);
        pick(ssq.findViewById(R.id.spZJBJ), "中6保6");
        pick(ssq.findViewById(R.id.spMatchType), "逐一");
        result = generate(ssq, false);
        assertEquals("双色球-7选6中6保6(复式14注)", result.getTitle().toString());
        // getGroupView builds the row views; the first must show 01 and the fourteenth 06.
        View first = bets(result).getGroupView(0, false, null, null);
        View last = bets(result).getGroupView(13, false, null, null);
        assertNotNull(find(first, "01"));
        assertNotNull(find(last, "06"));
    }

    // The body refused by the server, then a server that never answers: the progress closes with
    // the download error instead of staying up.
    @Test
    public void failedOrTimedOutDownloadClosesTheProgress() throws Exception {
        seed();
        SanD sand = start(SanD.class, open("选6型"));
        for (int i = 0; i < 10; i++) tap(ballRow(sand, 0), i);
        pick(sand.findViewById(R.id.spZJBJ), "中5保5");
        click(sand, "生成矩阵");
        Intent intent = shadowOf(sand).getNextStartedActivity();

        // This server answers with success false; its info text must follow the error in the
        // dialog.
        HttpServer refusing = Served.answering("{\"success\":false,\"info\":\"服务器繁忙\"}");
        // The socket is bound but never read from, so a request to it gets no answer.
        try (ServerSocket silent = new ServerSocket(0)) {
            HttpUtil.baseUrl = "http://127.0.0.1:" + refusing.getAddress().getPort();
            Robolectric.buildActivity(MatrixResult2.class, intent).setup();
            Dialog progress = lastProgress();
            assertTrue(Served.runUntil(() -> "下载矩阵出错！服务器繁忙".equals(message()), 10000));
            // The progress must be closed once the error shows.
            assertFalse(progress.isShowing());

            HttpUtil.baseUrl = "http://127.0.0.1:" + silent.getLocalPort();
            Robolectric.buildActivity(MatrixResult2.class, intent).setup();
            progress = lastProgress();
            assertTrue(progress.isShowing());
            // Advancing the main looper by 30 seconds must close the progress and leave the bare
            // error.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            assertFalse(progress.isShowing());
            assertEquals("下载矩阵出错！", message());
        } finally {
            // try-with-resources closes the silent socket; the refusing server is stopped here.
            refusing.stop(0);
        }
    }

    @Test
    public void resultMenuItemsDoTheirJobs() {
        seed();
        SanD sand = start(SanD.class, open("选6型"));
        // 中奖分析 takes a highest number up to 49.
        pick(sand.findViewById(R.id.spMax), "33");
        for (int i = 0; i < 8; i++) tap(ballRow(sand, 0), i);
        pick(sand.findViewById(R.id.spZJBJ), "中5保5");
        MatrixResult2 unpaid = generate(sand, false);
        Menu menu = menu(unpaid);
        // An unpaid run disables win info and win check.
        assertFalse(menu.findItem(R.id.action_winInfo).isEnabled());
        assertFalse(menu.findItem(R.id.action_winCheck).isEnabled());

        // The same SanD screen generates again, this time with the paid flag set.
        MatrixResult2 result = generate(sand, true);
        int count = bets(result).getGroupCount();
        menu = menu(result);
        // Copying the left side puts one line per bet on the clipboard, starting with the first
        // bet.
        menu.performIdentifierAction(R.id.action_copyLeft, 0);
        assertEquals("请选择复制选项", title());
        confirm();
        ClipboardManager clipboard = (ClipboardManager) result.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(count, clipboard.getText().toString().trim().split("\n").length);
        assertTrue(clipboard.getText().toString().startsWith(bets(result).getGroup(0) + "\n"));

        // Saving to a file asks for storage permission first; granting it and answering the
        // request writes matrix/8选6中5保5(n注).txt, n being the bet count.
        menu.performIdentifierAction(R.id.action_copyRight, 0);
        confirm();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(result).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(result.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        result.onRequestPermissionsResult(10, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        String name = "8选6中5保5(" + count + "注).txt";
        assertTrue(message().endsWith(name));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "matrix/" + name).exists());

        menu.performIdentifierAction(R.id.action_matrixCount, 0);
        // The count table starts with ball 01.
        assertTrue(dialogText(R.id.lbMatrixCount).startsWith("号码01 ： "));
        menu.performIdentifierAction(R.id.action_matrixInfo, 0);
        assertEquals("01,02,03,04,05,06,07,08", dialogText(R.id.txtNums));
        // The info dialog lists the eight picks and a coverage of 100.0%.
        assertEquals("100.0%", dialogText(R.id.txtOverlayRatio));

        menu.performIdentifierAction(R.id.action_winInfo, 0);
        // The analysis dialog comes later, so its title is polled with a bound of 20000.
        assertTrue(Served.runUntil(() -> title().startsWith("中奖概率分析"), 20000));
        assertEquals("中奖概率分析(选6型中5保5)", title());
        // The table's columns stand side by side.
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.llContainer_analyse)).getOrientation());
        menu.performIdentifierAction(R.id.action_winCheck, 0);
        // Win check opens WinCheck.
        assertEquals(WinCheck.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());

        menu.performIdentifierAction(R.id.action_matrixBack, 0);
        Intent back = shadowOf(result).getNextStartedActivity();
        assertEquals(MatrixMain.class.getName(), back.getComponent().getClassName());
        // Back goes to MatrixMain with CLEAR_TOP set, checked by masking the flags.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        menu(unpaid).performIdentifierAction(R.id.action_exit, 0);
        assertEquals("您是否要退出应用？", message());
        confirm();
        // Confirming exit finishes the unpaid result screen and the SanD screen that opened it.
        assertTrue(unpaid.isFinishing());
        assertTrue(sand.isFinishing());
    }
}
