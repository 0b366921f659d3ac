/*
 * Robolectric tests that drive the account screens (Login, Register, ModifyPassword,
 * ResetPassword) and MatrixUpdate into their refusal paths, and check the dialog message each one
 * shows and that no user info is stored. Each test first registers a phone at the test server
 * through MemberSteps, fills the screen's fields, clicks its button, and reads the latest alert
 * dialog. The Back tests point the static HttpUtil.baseUrl at a loopback socket that never
 * answers. While the request hangs, they press Back on the progress dialog and collect uncaught
 * exceptions from every thread through a swapped default handler. They restore the previous
 * handler and the server address afterwards.
 */
package com.valnolix.main;

import static com.valnolix.main.MemberSteps.awaitDialog;
import static com.valnolix.main.MemberSteps.message;
import static com.valnolix.main.MemberSteps.newPhone;
import static com.valnolix.main.MemberSteps.registerAtServer;
import static com.valnolix.main.MemberSteps.submitPasswordChange;
import static com.valnolix.main.MemberSteps.syncThroughLogin;
import static com.valnolix.main.MemberSteps.text;
import static com.valnolix.main.MemberSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.widget.CheckBox;

import app.lottery.HttpUtil;
import app.lottery.PreferencesHelper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The error paths the member screens check: wrong password, taken phone, empty fields, bad codes. */
@RunWith(RobolectricTestRunner.class)
public class MemberErrorsTest {
    /**
     * Set before every test and passed to the MemberSteps helpers and PreferencesHelper.
     */
    Context app;

    /**
     * Runs before each test because HttpUtil.baseUrl is static and the Back tests overwrite it.
     */
    @Before
    public void pointAtServer() {
        app = RuntimeEnvironment.getApplication();
        Served.pointApp(app);
    }

    /**
     * Validation failures raise their dialog during the click itself, so the latest alert dialog
     * can be read at once without waiting.
     */
    static String shown() {
        return message(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void wrongPasswordIsRefusedBySyncAndByPasswordChange() throws Exception {
        String phone = newPhone();
        registerAtServer(app, phone, "pw", "");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.txtLoginName, phone);
        type(login, R.id.txtPassword, "wrong");
        login.findViewById(R.id.btnSYNC).performClick();
        // No dialog existed before this click, so null is passed as the earlier dialog to wait
        // past.
        assertEquals("同步数据失败！用户名或密码错误", message(awaitDialog(null)));
        // A refused sync must leave the userInfo preferences empty.
        assertTrue(new PreferencesHelper(app).getAllPreferences("userInfo").isEmpty());

        // A successful sync with the right password is needed before ModifyPassword can check the
        // old password.
        syncThroughLogin(phone, "pw");
        ModifyPassword modify = Robolectric.buildActivity(ModifyPassword.class).setup().get();
        type(modify, R.id.txtOldPwd, "wrong");
        type(modify, R.id.txtNewPwd, "new");
        // Captured so that the wait returns the server's reply dialog rather than one left from
        // earlier.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        submitPasswordChange(modify);
        assertEquals("原密码不正确", message(awaitDialog(before)));
    }

    @Test
    public void takenOrMalformedPhoneOrWrongCodeIsRefusedByRegister() throws Exception {
        String phone = newPhone();
        registerAtServer(app, phone, "pw", "");
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        // Five digits is rejected locally when sending the code, before any request is made.
        type(register, R.id.txtLoginName, "12345");
        register.findViewById(R.id.btnSendMsg).performClick();
        assertEquals("手机号格式不正确", shown());

        type(register, R.id.txtLoginName, phone);
        type(register, R.id.txtPassword, "pw2");
        ((CheckBox) register.findViewById(R.id.cbAgree)).setChecked(true);
        register.findViewById(R.id.btnSendMsg).performClick();
        // The send button's label changes to its sent countdown once the code has gone out; waits
        // up to 5000 ms for that.
        Served.runUntil(() -> text(register, R.id.btnSendMsg).startsWith("已发送("), 5000);
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals("验证码不能为空", shown());
        // Picks a code that surely differs from the real one. If the real code is 000000, 111111
        // is typed; otherwise 000000.
        type(register, R.id.txtCode, register.code.equals("000000") ? "111111" : "000000");
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals("验证码不正确", shown());
        type(register, R.id.txtCode, register.code);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        register.findViewById(R.id.btnRegister).performClick();
        // The code now matches, so the request reaches the server, which refuses the phone
        // registered at the start.
        assertEquals("注册失败！该手机号已被注册", message(awaitDialog(before)));
        assertTrue(new PreferencesHelper(app).getAllPreferences("userInfo").isEmpty());
    }

    @Test
    public void emptyFieldsAreRefusedOnEveryAccountScreen() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.btnSYNC).performClick();
        assertEquals("用户名或密码不能为空", shown());

        Register register = Robolectric.buildActivity(Register.class).setup().get();
        type(register, R.id.txtLoginName, newPhone());
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals("请先同意条款", shown());
        ((CheckBox) register.findViewById(R.id.cbAgree)).setChecked(true);
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals("用户名或密码不能为空", shown());

        // Submitting with every field blank hits the first empty-field check.
        submitPasswordChange(Robolectric.buildActivity(ModifyPassword.class).setup().get());
        assertEquals("密码不能为空", shown());

        ResetPassword reset = Robolectric.buildActivity(ResetPassword.class).setup().get();
        reset.findViewById(R.id.btnSendMsg).performClick();
        assertEquals("用户名不能为空", shown());
        type(reset, R.id.txtLoginName, newPhone());
        reset.findViewById(R.id.btnReset).performClick();
        assertEquals("密码不能为空", shown());
        type(reset, R.id.txtPassword, "new");
        reset.findViewById(R.id.btnReset).performClick();
        assertEquals("验证码不能为空", shown());
    }

    @Test
    public void resetCodeThatDoesNotMatchOrHasExpiredIsRefused() throws Exception {
        String phone = newPhone();
        registerAtServer(app, phone, "pw", "");
        ResetPassword reset = Robolectric.buildActivity(ResetPassword.class).setup().get();
        type(reset, R.id.txtLoginName, phone);
        reset.findViewById(R.id.btnSendMsg).performClick();
        Served.runUntil(() -> text(reset, R.id.btnSendMsg).startsWith("已发送("), 5000);
        // Robolectric's shadow SmsManager records the last text sent, so the destination and body
        // can be checked without a real SMS.
        assertEquals(phone, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText().contains(reset.verifyCode));

        type(reset, R.id.txtPassword, "new");
        // Same trick as in the register test: type a code that cannot equal verifyCode.
        type(reset, R.id.txtCode, reset.verifyCode.equals("000000") ? "111111" : "000000");
        reset.findViewById(R.id.btnReset).performClick();
        assertEquals("验证码不正确", shown());

        // Moves the recorded send time six minutes into the past so the screen treats the correct
        // code as expired.
        reset.sendTime.add(Calendar.MINUTE, -6);
        type(reset, R.id.txtCode, reset.verifyCode);
        reset.findViewById(R.id.btnReset).performClick();
        assertEquals("验证码已失效，请重新获取", shown());
        // An expired code also clears the code field.
        assertEquals("", text(reset, R.id.txtCode));
    }

    @Test
    public void backOnAProgressDialogCrashesNoThread() throws Exception {
        // Synchronized because exceptions can be added from background request threads.
        List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Every crash on any thread lands in uncaught instead of killing the test run. The
        // previous handler is put back in the finally block.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        // A server that takes the request and never answers, so the sync is still waiting at Back.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Port 0 gives a free port. The socket never accepts, so the connection sits in the
            // backlog of 50 and no response ever comes.
            HttpUtil.baseUrl = "http://127.0.0.1:" + silent.getLocalPort();
            ActivityController<Login> controller = Robolectric.buildActivity(Login.class).setup();
            type(controller.get(), R.id.txtLoginName, newPhone());
            type(controller.get(), R.id.txtPassword, "pw");
            controller.get().findViewById(R.id.btnSYNC).performClick();
            pressBack();
            // Gives any crash from the cancelled request up to 1000 ms to surface. It is checked
            // only at the end, because the list is shared with the second half.
            Served.runUntil(() -> !uncaught.isEmpty(), 1000);
            controller.pause().stop().destroy();
        } finally {
            // Points the app back at the test server before MatrixUpdate runs.
            Served.pointApp(app);
        }
        try {
            ActivityController<MatrixUpdate> updating = Robolectric.buildActivity(MatrixUpdate.class).setup();
            MatrixUpdate update = updating.get();
            update.actionButton.performClick();
            // The first click starts the check; the tips label reporting what was found marks its
            // end, allowed up to 10000 ms.
            Served.runUntil(() -> text(update, R.id.lbTips).startsWith("共检测到"), 10000);
            // The second click starts the next step, so Back lands on a progress dialog while that
            // work is running.
            update.actionButton.performClick();
            pressBack();
            assertTrue(update.isFinishing());
            updating.pause().stop().destroy();
            Served.runUntil(() -> !uncaught.isEmpty(), 5000);
            // Compared as lists so that a failure prints every collected throwable, including any
            // from the Login half.
            assertEquals(new ArrayList<Throwable>(), new ArrayList<>(uncaught));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void backOnAMemberProgressDialogClosesTheScreenAndCrashesNoThread() throws Exception {
        // All four screens are filled with valid input first. Each submit then passes local
        // validation and reaches the network while the silent server is in place.
        String phone = newPhone();
        registerAtServer(app, phone, "pw", "");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.txtLoginName, phone);
        type(login, R.id.txtPassword, "pw");
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        type(register, R.id.txtLoginName, newPhone());
        type(register, R.id.txtPassword, "pw");
        ((CheckBox) register.findViewById(R.id.cbAgree)).setChecked(true);
        register.findViewById(R.id.btnSendMsg).performClick();
        Served.runUntil(() -> text(register, R.id.btnSendMsg).startsWith("已发送("), 5000);
        // The real code is typed so Register proceeds to its request instead of stopping at the
        // code check.
        type(register, R.id.txtCode, register.code);
        ModifyPassword modify = Robolectric.buildActivity(ModifyPassword.class).setup().get();
        type(modify, R.id.txtOldPwd, "pw");
        type(modify, R.id.txtNewPwd, "new");
        ResetPassword reset = Robolectric.buildActivity(ResetPassword.class).setup().get();
        type(reset, R.id.txtLoginName, phone);
        reset.findViewById(R.id.btnSendMsg).performClick();
        Served.runUntil(() -> text(reset, R.id.btnSendMsg).startsWith("已发送("), 5000);
        type(reset, R.id.txtPassword, "new");
        type(reset, R.id.txtCode, reset.verifyCode);

        List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            // The screens are run one after another, each against its own fresh silent socket.
            backWhileWaiting(login, () -> login.findViewById(R.id.btnSYNC).performClick(), uncaught);
            backWhileWaiting(register, () -> register.findViewById(R.id.btnRegister).performClick(), uncaught);
            backWhileWaiting(modify, () -> submitPasswordChange(modify), uncaught);
            backWhileWaiting(reset, () -> reset.findViewById(R.id.btnReset).performClick(), uncaught);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
            // Restored even if a screen fails to close, since baseUrl was pointed at the closed
            // sockets.
            Served.pointApp(app);
        }
        assertEquals(new ArrayList<Throwable>(), new ArrayList<>(uncaught));
    }

    // Starts a request at a server that never answers, presses Back on its progress dialog: the screen closes.
    static void backWhileWaiting(Activity screen, Runnable start, List<Throwable> uncaught) throws Exception {
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            HttpUtil.baseUrl = "http://127.0.0.1:" + silent.getLocalPort();
            start.run();
            pressBack();
            // Only 300 ms per screen; crashes arriving later are still caught by the final
            // assertion in the caller.
            Served.runUntil(() -> !uncaught.isEmpty(), 300);
            assertTrue(screen.isFinishing());
        }
    }

    static void pressBack() {
        // Only the key-down is sent to the most recent dialog, which is the progress dialog the
        // request opened; that is enough for the dialog's Back handling to run.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
