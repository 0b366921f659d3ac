/*
 * Robolectric checks of the launch screen Start and the draw notice WinNotice, run against the
 * in-process StubServer that Served points the app at. Each case sets the server address or saved
 * preferences, builds the activity, and then uses Served.runUntil to let background requests and
 * the main looper run. It stops when an activity is started, a dialog shows or a view's text
 * changes. Two cases change the conditions: one sets WebHost to an address where no server
 * listens, and one holds AsyncTask work in a PausedExecutorService so the clock can pass 30
 * seconds while the catalogue download stays queued.
 */
package com.valnolix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.db.DatabaseHelper;
import app.db.MatrixDatabase;
import app.lottery.HttpUtil;
import app.lottery.PreferencesHelper;

import com.valnolix.controls.WinBox;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartSavesTheCatalogueAndOpensTheDrawNotice() {
        // Must come before the activity is built, so that the launch already reads the stub's
        // address from the ServiceRoot preference.
        Served.pointApp(context);
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        // Peeks rather than takes the started intent, so the next line can still consume and check
        // it.
        assertTrue(Served.runUntil(() -> shadowOf(start).peekNextStartedActivity() != null, 20000));
        assertEquals(WinNotice.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        // More than 50 summaries in matrixDB shows that the catalogue from the server was stored
        // locally on this first start.
        assertTrue(new MatrixDatabase(context, "matrixDB").listMatrixSummaries(-1).size() > 50);
        assertEquals(0, new app.lottery.Combiner(context).getMatrixLength(new model.PickConfig(app.lottery.types.BetStyle.XZJZ, "", 10, 6, 5, 5)));
    }

    @Test
    public void laterStartUploadsTheSavedExceptionOnce() {
        StubServer server = Served.pointApp(context);
        // Creates matrixDB ahead of the launch, so the database already exists when Start runs
        // with the static flag cleared.
        new MatrixDatabase(context, "matrixDB");
        DatabaseHelper.databaseIsNew = false; // a later launch, in a new process
        Map<String, String> saved = new HashMap<>();
        saved.put("errorMsg", "java.lang.IllegalStateException: boom");
        // Stores an exception message in the EXCEPTION preference group; the launch is expected to
        // post it to the server and then empty the group.
        new PreferencesHelper(context).putAllPreferences("EXCEPTION", saved);
        // Counting the log first means the checks below depend only on what this launch adds,
        // because the server is the single instance Served keeps and it may already hold entries.
        int before = server.exceptionLog().size();

        Start start = Robolectric.buildActivity(Start.class).setup().get();
        assertTrue(Served.runUntil(() -> shadowOf(start).peekNextStartedActivity() != null, 20000));
        // Exactly one more entry: the saved message is sent once and not repeated.
        assertEquals(before + 1, server.exceptionLog().size());
        assertTrue(server.exceptionLog().get(before).contains("boom"));
        // The group is empty after the upload, so a later launch has nothing left to send.
        assertTrue(new PreferencesHelper(context).getAllPreferences("EXCEPTION").isEmpty());
    }

    @Test
    public void serverDownShowsTheMessageWithoutCrashing() {
        // Only the preference is set, and it names a loopback port where no server listens, so the
        // launch's requests fail.
        Map<String, String> host = Collections.singletonMap("WebHost", "http://127.0.0.1:9");
        new PreferencesHelper(context).putAllPreferences("ServiceRoot", host);
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        assertTrue(Served.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("初始化出错"));
        // Nothing is started: after the failure the app stays on Start and shows the message.
        assertTrue(shadowOf(start).peekNextStartedActivity() == null);
    }

    @Test
    public void firstStartDownloadOverThirtySecondsClosesItsProgress() {
        Served.pointApp(context);
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTask background work now waits in this executor and runs only when the test calls
        // runNext or runAll.
        ShadowPausedAsyncTask.overrideExecutor(background);
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        background.runNext(); // the connection test answers; the catalogue download then waits
        // Runs what the first task posted to the main looper, after which the progress dialog for
        // the still-queued download is showing.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Advances the main looper's clock by 30 seconds and fires the delayed messages that fall
        // due. The download task never ran, so the alert can only come from a timeout posted on
        // the looper, and that timeout must also close the progress dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("请求超时，请稍后再试！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(!progress.isShowing());
    }

    @Test
    public void winBoxShowsTheLatestDrawAndLinksToItsChart() throws Exception {
        Served.pointApp(context);
        // The expected issue and date come from the same stub server, fetched directly with
        // LotteryType 1 before the notice loads its own copy.
        JSONObject latest = new JSONObject(HttpUtil.httpPost(HttpUtil.baseUrl + "/ajax/GetWinInfo2.ashx",
                Collections.singletonMap("LotteryType", "1"))).getJSONObject("data");
        WinNotice notice = Robolectric.buildActivity(WinNotice.class).setup().get();
        WinBox box = findBox(notice, "大乐透");
        TextView issue = box.findViewById(R.id.lbIssureNO);
        String expected = "第" + latest.getString("IssureNo") + "期";
        assertTrue(Served.runUntil(() -> expected.equals(issue.getText().toString()), 20000));
        // Only the first ten characters of WinDate are compared, followed by the start of a
        // weekday in the form (星期.
        assertTrue(((TextView) box.findViewById(R.id.lbWinDate)).getText().toString()
                .startsWith(latest.getString("WinDate").substring(0, 10) + "(星期"));

        // The chart link opens TrendChartBase with an Info bundle that names this box's lottery;
        // the llShrink click below then opens MatrixMain.
        box.findViewById(R.id.lbChartLink).performClick();
        Intent chart = shadowOf(notice).getNextStartedActivity();
        assertEquals(TrendChartBase.class.getName(), chart.getComponent().getClassName());
        assertEquals("大乐透", chart.getBundleExtra("Info").getString("LotteryType"));
        notice.findViewById(R.id.llShrink).performClick();
        assertEquals(MatrixMain.class.getName(), shadowOf(notice).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Collects the window's views whose text contains name, then walks up the parents of the first
     * match until it reaches a WinBox. With no match, get(0) throws IndexOutOfBoundsException; if
     * the walk runs out of parents, it ends with an AssertionError that carries the name.
     */
    private static WinBox findBox(WinNotice notice, String name) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        notice.getWindow().getDecorView().findViewsWithText(found, name, android.view.View.FIND_VIEWS_WITH_TEXT);
        for (android.view.View v = found.get(0); v != null; v = (android.view.View) v.getParent()) {
            if (v instanceof WinBox) return (WinBox) v;
        }
        throw new AssertionError(name);
    }
}
