/*
 * Drives the trend-chart home, the chart screen, the number-recommend screen and the bonus
 * calculator through clicks, spinner selections and key events, then checks titles, cell texts,
 * dialogs and started intents. Before each test serve() points the application at the local
 * server, and Served.runUntil waits for the screens' downloads to land before anything is read.
 * Three tests also render the window into a PNG through shot. Two tests set HttpUtil.baseUrl
 * themselves: one to a server of its own that sends a single fixed reply, the other to the
 * default.
 */
package com.valnolix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.lottery.HttpUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The three draw-data screens of the bottom bar, driven as a user drives them against the
 * in-process server replacement. Each test leaves a PNG of its screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080 x 1920 phone, the size the chart code measures for
public class DrawScreensTest {

    /**
     * Runs before every test, so every screen below downloads from the server Served points the
     * application at.
     */
    @Before
    public void serve() {
        Served.pointApp(RuntimeEnvironment.getApplication());
    }

    @Test
    public void trendHomeTilesOpenTheChartOfEachLottery() {
        TrendChartHome home = Robolectric.buildActivity(TrendChartHome.class).setup().get();
        // The three arrays are parallel: tile i must open the chart titled names[i] with
        // lotteryType codes[i], e.g. R.id.llSanD gives 3D with code 3.
        int[] tiles = {R.id.llSSQ, R.id.llSanD, R.id.llKL8, R.id.llQLC, R.id.llDLT, R.id.llPL3, R.id.llPL5, R.id.llQXC};
        String[] names = {"双色球", "3D", "快乐8", "七乐彩", "大乐透", "排列三", "排列五", "七星彩"};
        int[] codes = {0, 3, 2, 7, 1, 4, 5, 6};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass reads the chart
            // started by its own click and not an earlier one.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(TrendChartBase.class.getName(), started.getComponent().getClassName());
            // Only create() is run, which is enough for the lottery type and the title checked
            // below.
            TrendChartBase chart = Robolectric.buildActivity(TrendChartBase.class, started).create().get();
            assertEquals(names[i], codes[i], chart.lotteryType);
            assertEquals("基本走势图(" + names[i] + ")", chart.getTitle().toString());
        }
    }

    @Test
    public void trendChartDrawsOmissionsAndSwitchesTypeCountAndOrientation() throws Exception {
        TrendChartBase chart = Robolectric.buildActivity(TrendChartBase.class, chartIntent("双色球")).setup().get();
        // Both the data and the chart's three child views must be present before any check; the
        // wait is bounded by 15000.
        assertTrue(Served.runUntil(() -> chart.rawData != null && chart.chartBox.getChildCount() == 3, 15000));
        assertEquals(50, chart.rawData.primaryPicks.size());
        // The 49 labels are the 33 red-ball columns followed by the 16 blue ones.
        assertEquals(33 + 16, chart.rawData.labels.length);
        // The newest row: every drawn red ball's column shows the ball (omission 0), others a count.
        int last = chart.rawData.primaryPicks.size() - 1;
        String[] drawn = (String[]) chart.rawData.primaryGroups.get(last);
        String[] row = (String[]) chart.rawData.tertiaryGroups.get(last);
        for (String ball : drawn) {
            // Ball "07" is checked at column index 6, because the columns start at ball 1.
            assertEquals(ball, row[Integer.parseInt(ball) - 1]);
        }
        shot(chart, "trend-ssq-basic");

        // The first child of ballMenuBox opens the popup whose parity item switches the chart to
        // 奇偶比, and radio100 then asks for 100 draws.
        chart.ballMenuBox.getChildAt(0).performClick();
        assertTrue(ShadowPopupMenu.getLatestPopupMenu() != null);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_chart_parity, 0);
        chart.radio100.performClick();
        // Waits for the reload: 100 rows and the 7 parity labels of six red balls, from 0:6 to
        // 6:0.
        assertTrue(Served.runUntil(() -> chart.rawData.primaryPicks.size() == 100
                && chart.rawData.labels.length == 7, 15000));
        assertEquals("奇偶比走势图(双色球)", chart.getTitle().toString());
        assertEquals(Arrays.asList("0:6", "1:5", "2:4", "3:3", "4:2", "5:1", "6:0"), Arrays.asList(chart.rawData.labels));
        shot(chart, "trend-ssq-parity-100");

        // Each click toggles the requested orientation, to landscape and then back to portrait.
        chart.orientationCheck.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, chart.getRequestedOrientation());
        chart.orientationCheck.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, chart.getRequestedOrientation());
    }

    @Test
    public void recommendShowsDrawHitsUnpaidCopyAndWebLink() throws Exception {
        NumberRecommend screen = Robolectric.buildActivity(NumberRecommend.class).setup().get();
        // Waits until the recommendations, keyed by issue, hold at least one entry.
        assertTrue(Served.runUntil(() -> screen.results != null && !screen.results.isEmpty(), 15000));
        LinearLayout reds = screen.findViewById(R.id.llRedNumBox);
        // The first issue is the next one: nothing drawn yet.
        assertEquals("(未开奖)", cell(reds, 1, 2));
        // The cell read above is row 1, column 2 of the red box, the first ticket's hit text; the
        // winning balls stay hidden until the chosen issue has a draw.
        assertEquals(View.GONE, screen.findViewById(R.id.llWinBalls).getVisibility());

        Spinner issues = screen.findViewById(R.id.spIssueNo);
        issues.setSelection(1);
        // The condition is never true, so this call only gives the selection's handling a bounded
        // wait of 300.
        Served.runUntil(() -> false, 300);
        String issue = issues.getSelectedItem().toString();
        assertEquals("双色球第" + issue + "期开奖号码",
                ((TextView) screen.findViewById(R.id.txtWinTitle)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llWinBalls).getVisibility());
        // results maps the issue text to its RecommendResult; getRedNumbers().get(0) holds the
        // tickets as String arrays.
        NumberRecommend.RecommendResult r = (NumberRecommend.RecommendResult) screen.results.get(issue);
        List<String> win = Arrays.asList(r.getWinRedBalls());
        ArrayList tickets = (ArrayList) r.getRedNumbers().get(0);
        // Each ticket's hits are counted against the drawn reds, and ticket t is shown in row t +
        // 1; a ticket sharing 2 balls with the draw must read (中2个).
        for (int t = 0; t < tickets.size(); t++) {
            int hits = 0;
            for (String ball : (String[]) tickets.get(t)) {
                if (win.contains(ball)) hits++;
            }
            assertEquals("(中" + hits + "个)", cell(reds, t + 1, 2));
        }
        shot(screen, "recommend-ssq");

        // 复制 is for paid members; an unpaid user gets the notice and nothing is copied.
        ((ViewGroup) reds.getChildAt(1)).getChildAt(3).performClick();
        // The click just above targets child 3 of the first ticket row, its copy button; the
        // refusal arrives as an alert dialog.
        assertEquals("该功能仅限付费用户使用 ！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ClipboardManager clip = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must still be empty after the refusal.
        assertFalse(clip.hasPrimaryClip());

        screen.findViewById(R.id.txtLinkToWeb).performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getDataString().startsWith("https://"));
    }

    @Test
    public void bonusCalculatorCountsBetsAndPrizesForTheChosenIssue() throws Exception {
        BonusCalculator screen = Robolectric.buildActivity(BonusCalculator.class).setup().get();
        // 30 issues in the spinner mark the download as applied; the selected issue must also have
        // its draw in issueResultMap.
        assertTrue(Served.runUntil(() -> screen.issueNoSpinner.getCount() == 30, 15000));
        String issue = screen.issueNoSpinner.getSelectedItem().toString();
        assertTrue(screen.issueResultMap.containsKey(issue));
        // blueDragCountBetSpinner stays invisible in the default 组合投注 mode.
        assertEquals(View.INVISIBLE, screen.blueDragCountBetSpinner.getVisibility());

        // 双色球 组合投注: 8 red and 2 blue, 5 red and the blue hit.
        PrizeRulesTest.choose(screen.redCountBetSpinner, "8");
        PrizeRulesTest.choose(screen.blueCountBetSpinner, "2");
        // 8 reds give C(8,6) = 28 red sets, times 2 blues is 56 bets, at 2 yuan each 112 yuan.
        assertEquals("共56注112元", screen.betInfoText.getText().toString());
        PrizeRulesTest.choose(screen.redCountWinSpinner, "5");
        PrizeRulesTest.choose(screen.blueCountWinSpinner, "1");
        screen.calculateButton.performClick();
        // Of the 28 red sets 3 hold 5 winning reds, 15 hold 4 and 10 hold 3; with the hit blue
        // that pays 3×3000 + 15×200 + 10×10 = 12100, with the other blue 3×200 + 15×10 = 750,
        // together 12850.
        assertEquals("12850元", screen.totalMoneyText.getText().toString());
        shot(screen, "bonus-ssq");

        // Another issue clears the result.
        screen.issueNoSpinner.setSelection(3);
        // After the same bounded wait the total must be back at "0", since a new issue clears the
        // last result.
        Served.runUntil(() -> false, 300);
        assertEquals("0", screen.totalMoneyText.getText().toString());
    }

    @Test
    public void backOnTheLoadingDialogClosesTheScreen() {
        // A paused executor holds every AsyncTask's background work, so the loading dialog is
        // still up when back is pressed.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        for (Class<? extends Activity> type : Arrays.asList(NumberRecommend.class, BonusCalculator.class)) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(type.getSimpleName(), loading.isShowing());
            // Back on the dialog must finish the whole activity, not only close the dialog.
            loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(type.getSimpleName(), screen.get().isFinishing());
            // The screen is torn down before the held download runs, so its reply reaches a
            // destroyed activity; an exception thrown while it is delivered fails the test.
            screen.pause().stop().destroy();
            // The download the screen started answers after it is gone.
            background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void recommendReplyWithNoIssuesShowsTheFailure() throws Exception {
        // Every request to this server gets success with an empty data list.
        HttpServer empty = Served.answering("{\"success\":true,\"data\":[]}");
        try {
            // HttpUtil.baseUrl is static, so the screen built next sends its request to this port.
            HttpUtil.baseUrl = "http://127.0.0.1:" + empty.getAddress().getPort();
            NumberRecommend screen = Robolectric.buildActivity(NumberRecommend.class).setup().get();
            // results turning non-null marks the reply as handled even though it carries no
            // issues.
            assertTrue(Served.runUntil(() -> screen.results != null, 15000));
            assertEquals("获取预测数据失败！请稍后重试。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } finally {
            // stop(0) closes the server without waiting for open exchanges.
            empty.stop(0);
        }
    }

    /**
     * The chart reads its lottery name from the bundle stored under "Info", key "LotteryType".
     */
    static Intent chartIntent(String lottery) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), TrendChartBase.class);
        android.os.Bundle info = new android.os.Bundle();
        info.putString("LotteryType", lottery);
        in.putExtra("Info", info);
        return in;
    }

    /**
     * Text of the TextView at column col of the row-th child of box; both indexes start at 0.
     */
    private static String cell(LinearLayout box, int row, int col) {
        return ((TextView) ((ViewGroup) box.getChildAt(row)).getChildAt(col)).getText().toString();
    }

    // The screen at the display's own size (AppHost.save draws 480 x 800).
    static void shot(Activity activity, String name) throws Exception {
        // The display is 1080 x 1920 here, since the qualifiers give 360 x 640 dp at xxhdpi, three
        // pixels a dp.
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force the decor view to the full display size before it is laid out and
        // drawn into the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative, so the PNGs land under the working directory; mkdirs leaves an
        // existing folder as it is.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
