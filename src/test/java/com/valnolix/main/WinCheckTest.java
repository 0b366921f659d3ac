/*
 * Robolectric checks of WinCheck, which compares the bets in MatrixInfoHolder's shared instance
 * with one draw and writes a count per hit bucket into txtResult. The draw is either chosen from
 * the server's issue list or pasted from the clipboard. Bets arrive in one of two ways: from a
 * real generation on SanD, through the MatrixJobsTest helpers and the result screen's win-check
 * menu item, or from matrix, which builds a MatrixInfo by hand for screen to hand over. The
 * helpers work in order: loaded waits for the draw list, paste fills the draw numbers, and check
 * presses the check button and waits for a result. Cases that must not reach a server hold
 * AsyncTask work in a PausedExecutorService, so the draws stay loading or fail when the test
 * chooses.
 */
package com.valnolix.main;

import static com.valnolix.main.MatrixJobsTest.ballRow;
import static com.valnolix.main.MatrixJobsTest.generate;
import static com.valnolix.main.MatrixJobsTest.menu;
import static com.valnolix.main.MatrixJobsTest.open;
import static com.valnolix.main.MatrixJobsTest.pick;
import static com.valnolix.main.MatrixJobsTest.seed;
import static com.valnolix.main.MatrixJobsTest.start;
import static com.valnolix.main.MatrixJobsTest.tap;
import static com.valnolix.main.MatrixJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import app.lottery.HttpUtil;
import app.lottery.types.BetStyle;
import app.lottery.types.LotteryType;
import model.MatrixInfo;
import model.MatrixInfoHolder;
import model.PickConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 中奖核对: the draws of the server replacement or pasted numbers against the generated bets.
 */
@RunWith(RobolectricTestRunner.class)
public class WinCheckTest {

    private static WinCheck screen(MatrixInfo info) {
        // Sets the shared instance before the activity is built, so the screen that setup creates
        // works on these bets.
        MatrixInfoHolder.setInstance(info);
        WinCheck check = Robolectric.buildActivity(WinCheck.class).setup().get();
        loaded(check);
        return check;
    }

    // The issue list is in and its first draw chosen. The list comes twice (onCreate asks for it,
    // and so does the type spinner's first selection); each arrival chooses the newest draw again.
    private static void loaded(WinCheck check) {
        Spinner issues = check.findViewById(R.id.spInsureNO);
        assertTrue(Served.runUntil(() -> issues.getCount() > 0, 10000));
        SpinnerAdapter first = issues.getAdapter();
        // The result is ignored on purpose: if both arrivals landed before the first adapter was
        // captured, no new adapter comes and the wait just ends after 3 seconds.
        Served.runUntil(() -> issues.getAdapter() != first, 3000);
        // One more simulated second lets the main looper run what the last arrival posted, such as
        // choosing the newest draw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void paste(WinCheck check, String text) {
        ((ClipboardManager) check.getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
        // The click reads the clipboard text set just above; idling then runs the work that the
        // click posted.
        check.findViewById(R.id.btnPaste).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String check(WinCheck check) {
        TextView result = check.findViewById(R.id.txtResult);
        // Every result line contains 注, so clearing first keeps the wait below from passing on the
        // text of an earlier check.
        result.setText("");
        check.findViewById(R.id.btnCheck).performClick();
        assertTrue(Served.runUntil(() -> result.getText().toString().contains("注"), 10000));
        return result.getText().toString();
    }

    /**
     * Each string is one bet, and its space-separated numbers become one String[] in selectedRows.
     * The fourth PickConfig argument is the count of numbers in the first bet, so at least one bet
     * is required or bets[0] throws.
     */
    private static MatrixInfo matrix(LotteryType type, BetStyle style, int highest, String... bets) {
        MatrixInfo info = new MatrixInfo();
        info.type = type;
        info.config = new PickConfig(style, "", 0, bets[0].split(" ").length, 2, 2);
        info.config.optionCount = highest;
        info.redSorted = new ArrayList();
        info.blueNumbers = new ArrayList();
        info.redSelected = new ArrayList();
        for (String bet : bets) info.selectedRows.add(bet.split(" "));
        return info;
    }

    @Test
    public void checksTheBetsAgainstADrawOrPastedNumbers() {
        seed();
        SanD sand = start(SanD.class, open("选6型"));
        for (int i = 0; i < 8; i++) tap(ballRow(sand, 0), i);
        pick(sand.findViewById(R.id.spZJBJ), "中5保5");
        MatrixResult2 result = generate(sand, true);
        String first = MatrixJobsTest.bets(result).getGroup(0).toString();
        menu(result).performIdentifierAction(R.id.action_winCheck, 0);
        // The check screen is built from the intent the result screen started, so it gets what the
        // menu action prepared.
        WinCheck check = Robolectric.buildActivity(WinCheck.class, shadowOf(result).getNextStartedActivity()).setup().get();
        loaded(check);
        Spinner issues = check.findViewById(R.id.spInsureNO);

        // 选N型 is checked against 快乐8's draws, newest issue first.
        assertEquals("快乐8", ((Spinner) check.findViewById(R.id.spLotteryType)).getSelectedItem());
        // The stub server supplies 30 issues, and each drawn set shows 20 comma-separated numbers.
        assertEquals(30, issues.getCount());
        assertEquals(20, text(check, R.id.txtWinNums).split(",").length);
        assertTrue(check(check).startsWith("中6 : "));
        String newest = text(check, R.id.txtWinNums);
        issues.setSelection(1);
        // Choosing the second issue replaces the shown numbers; the wait passes as soon as they
        // differ from the newest draw's.
        assertTrue(Served.runUntil(() -> !newest.equals(text(check, R.id.txtWinNums)), 5000));

        paste(check, first);
        assertEquals(first.replace(" ", ","), text(check, R.id.txtWinNums));
        assertEquals("（已选6个，中6个）", text(check, R.id.lbWinInfo));
        String counts = check(check);
        // The pasted bet is the only bet with all six hits. counts is also the failure message, so
        // a mismatch prints the whole result.
        assertTrue(counts, counts.startsWith("中6 : 1注\n"));
        // The detail dialog's first row ends its second child with the index 1） and the bet, and
        // its fourth child shows the hit bucket.
        check.findViewById(R.id.btnShowDetail).performClick();
        ListView details = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lvMatrix);
        ViewGroup row = (ViewGroup) details.getAdapter().getView(0, null, details);
        assertTrue(((TextView) row.getChildAt(1)).getText().toString().endsWith("1）" + first));
        assertEquals("  中6", ((TextView) row.getChildAt(3)).getText().toString());

        // Emptying resets the counts and the draw numbers; checking afterwards stops at an alert
        // instead of producing a result.
        check.findViewById(R.id.btnEmpty).performClick();
        assertEquals("（已选0个，中0个）", text(check, R.id.lbWinInfo));
        assertEquals("", text(check, R.id.txtWinNums));
        check.findViewById(R.id.btnCheck).performClick();
        assertEquals("请选择开奖号码", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    @Test
    public void hitsAreCountedIntoTheirBuckets() {
        Served.pointApp(RuntimeEnvironment.getApplication());
        // 双色球: red hits + blue hits of the bet's own blue row; no bucket for 0+0.
        MatrixInfo ssq = matrix(LotteryType.M_SSQ, BetStyle.XZJZ, 33,
                "01 02 03 04 05 06", "01 02 03 04 05 07", "10 11 12 13 14 15");
        // Worked case, with draw 01 to 06 and blue 03. The first bet has all six reds and its blue
        // row holds 03, giving 中6+1. The second has 07 instead of 06 and blue 09, giving 中5+0. The
        // third has no red hit and blue 16, so it counts nowhere. A line such as 中6+1 : 1注 plus
        // its newline is ten characters, so 40 characters hold the first four buckets.
        ssq.redRows = new ArrayList(Arrays.asList(new String[]{"03"}, new String[]{"09"}, new String[]{"16"}));
        WinCheck check = screen(ssq);
        paste(check, "01,02,03,04,05,06+03");
        assertEquals("中6+1 : 1注\n中6+0 : 0注\n中5+1 : 0注\n中5+0 : 1注\n", check(check).substring(0, 40));

        // 七乐彩 (highest 30): buckets stop at 2 hits, a single hit counts nowhere.
        check = screen(matrix(LotteryType.M_QLC, BetStyle.XZJZ, 30, "01 02 03 04 05 06 07", "01 12 13 14 15 16 17"));
        paste(check, "01 02 08 09 10 11 18");
        // The first bet hits 01 and 02 and lands in 中2. The second hits only 01 and appears in no
        // line. Because the whole text is compared, 中2 is the lowest bucket.
        assertEquals("中7 : 0注\n中6 : 0注\n中5 : 0注\n中4 : 0注\n中3 : 0注\n中2 : 1注\n", check(check));

        // 3D: position by position, from the pasted digits or each position's spinner.
        MatrixInfo d3 = matrix(LotteryType.M_3D, BetStyle.WSJZ, 9, "1 2 3", "1 5 3", "4 5 6");
        d3.redSelected = new ArrayList(Arrays.asList(new String[]{"1", "4"}, new String[]{"2", "5"}, new String[]{"3", "6"}));
        check = screen(d3);
        // The digits 129 are read position by position: 1 2 3 hits two places, 1 5 3 one and 4 5 6
        // none, so only 中2 counts one bet.
        paste(check, "129");
        assertEquals("中3 : 0注\n中2 : 1注\n", check(check));
        ArrayList<Spinner> positions = new ArrayList<>();
        ViewGroup rows = check.findViewById(R.id.llOuter_balls);
        // Gathers the spArray spinner of every position from the rows under llOuter_balls; there
        // must be exactly three, one per digit.
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) positions.add(row.getChildAt(i).findViewById(R.id.spArray));
        }
        assertEquals(3, positions.size());
        // Setting the third position to 3 makes the draw 1 2 3 while the pasted 1 and 2 are kept.
        // The first bet now hits all three places and 1 5 3 hits two.
        pick(positions.get(2), "3");
        assertEquals("中3 : 1注\n中2 : 1注\n", check(check));
    }

    @Test
    public void backWhileLoadingClosesTheCheckAndKeepsTheBets() {
        seed();
        SanD sand = start(SanD.class, open("选6型"));
        for (int i = 0; i < 8; i++) tap(ballRow(sand, 0), i);
        pick(sand.findViewById(R.id.spZJBJ), "中5保5");
        MatrixResult2 result = generate(sand, true);
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService()); // the draws stay loading
        menu(result).performIdentifierAction(R.id.action_winCheck, 0);
        ArrayList bets = MatrixInfoHolder.getInstance().selectedRows; // the result screen's own
        int rows = bets.size();
        assertTrue(rows > 0);
        // The screen is built while its draw loads are held in the paused executor, so the loading
        // dialog stays up.
        ActivityController<WinCheck> check = Robolectric.buildActivity(WinCheck.class, shadowOf(result).getNextStartedActivity()).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Back on the loading dialog finishes WinCheck itself, not only the dialog.
        loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(check.get().isFinishing());
        // Runs the rest of the lifecycle, so that any teardown has happened before the shared list
        // is measured again.
        check.pause().stop().destroy();
        // Leaving the check removes no rows from the list that the result screen shares.
        assertEquals(rows, bets.size());
    }

    @Test
    public void clearAndCheckAfterAFailedLoadAskForTheDraw() {
        MatrixInfo d3 = matrix(LotteryType.M_3D, BetStyle.WSJZ, 9, "1 2 3", "4 5 6");
        d3.redSelected = new ArrayList(Arrays.asList(new String[]{"1", "4"}, new String[]{"2", "5"}, new String[]{"3", "6"}));
        // Runs once with a hand-built 七乐彩 matrix and once with a 3D one, in both cases with the
        // loads aimed at an address where no server listens.
        for (MatrixInfo info : Arrays.asList(matrix(LotteryType.M_QLC, BetStyle.XZJZ, 30, "01 02 03 04 05 06 07"), d3)) {
            HttpUtil.baseUrl = "http://127.0.0.1:9"; // no server there
            MatrixInfoHolder.setInstance(info);
            // Both of the screen's loads fail before the test goes on, so none answers into a later test.
            PausedExecutorService loads = new PausedExecutorService();
            ShadowPausedAsyncTask.overrideExecutor(loads);
            WinCheck check = Robolectric.buildActivity(WinCheck.class).setup().get();
            // Runs every queued load, and each fails to connect; idling then delivers the failures
            // on the main looper.
            loads.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(message().startsWith("获取开奖数据失败"));
            // Even with no draw loaded, emptying resets the counts and checking still asks for
            // draw numbers.
            check.findViewById(R.id.btnEmpty).performClick();
            assertEquals("（已选0个，中0个）", text(check, R.id.lbWinInfo));
            check.findViewById(R.id.btnCheck).performClick();
            assertEquals("请选择开奖号码", message());
        }
    }

    @Test
    public void turningThePhoneKeepsTheBets() {
        Served.pointApp(RuntimeEnvironment.getApplication());
        MatrixInfoHolder.setInstance(matrix(LotteryType.M_QLC, BetStyle.XZJZ, 30, "01 02 03 04 05 06 07"));
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService()); // the draws stay loading
        ActivityController<WinCheck> check = Robolectric.buildActivity(WinCheck.class).setup();
        // recreate destroys the activity and builds a new one, as a rotation does. get() then
        // returns the new instance, whose matrixRows still holds the single bet.
        check.recreate();
        assertEquals(1, check.get().matrixRows.size());
    }

    private static String message() {
        // Returns an empty string when no alert exists, so a missing dialog fails the assertion
        // instead of throwing; a null message becomes the text null.
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        return latest == null ? "" : String.valueOf(shadowOf(latest).getMessage());
    }
}
