/*
 * Drives the app's member screens end to end under Robolectric: each test builds real activities,
 * clicks their views, then checks texts, dialogs, started intents and stored preferences, while
 * the StubServer from Served.pointApp answers the app's HTTP calls. The MemberSteps helpers chain
 * the usual setup: registerAtServer creates the account at the server, syncThroughLogin copies it
 * into preferences through the Login screen, and orderThroughCreateOrder leaves a pending order,
 * which MemberCenter then reads. Replies that arrive in the background are waited for with
 * Served.runUntil or awaitDialog before asserting. Every test takes a fresh number from newPhone's
 * shared counter, so accounts on the one server never collide across tests.
 */
package com.valnolix.main;

import static com.valnolix.main.MemberSteps.awaitDialog;
import static com.valnolix.main.MemberSteps.message;
import static com.valnolix.main.MemberSteps.newPhone;
import static com.valnolix.main.MemberSteps.orderThroughCreateOrder;
import static com.valnolix.main.MemberSteps.registerAtServer;
import static com.valnolix.main.MemberSteps.submitPasswordChange;
import static com.valnolix.main.MemberSteps.syncThroughLogin;
import static com.valnolix.main.MemberSteps.tap;
import static com.valnolix.main.MemberSteps.text;
import static com.valnolix.main.MemberSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.SmsManager;
import android.text.method.HideReturnsTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import app.lottery.HttpUtil;
import app.lottery.PreferencesHelper;
import app.lottery.SoftUpdater;

import java.io.InputStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import stubserver.StubServer;

/** One test per member job, through the real screens, with the server replacement in-process. */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest {
    Context app;
    /**
     * The server the app is pointed at; tests use it for its root URL and for server-side steps
     * such as approving an order, setting an email or reading sent mails.
     */
    StubServer server;
    /**
     * Reads the same preference stores the screens write ("userInfo", "order", "neworder"), so a
     * test can check what a screen saved or cleared.
     */
    PreferencesHelper prefs;

    @Before
    public void pointAtServer() {
        app = RuntimeEnvironment.getApplication();
        // Set before any activity is built in a test, since the screens send their requests
        // wherever this points the app.
        server = Served.pointApp(app);
        prefs = new PreferencesHelper(app);
    }

    @Test
    public void memberCentreShowsAccountPendingOrderRefusesUnpaidUpdateAndSharesLink() throws Exception {
        String phone = newPhone();
        JSONObject user = registerAtServer(app, phone, "pw", "");
        syncThroughLogin(phone, "pw");
        // Built before any order exists: with nothing pending, the message row stays GONE.
        MemberCenter noOrder = Robolectric.buildActivity(MemberCenter.class).setup().get();
        assertEquals(View.GONE, noOrder.findViewById(R.id.llMessage).getVisibility());
        // Uses CreateOrder's default one-year period, which is why the length field below reads
        // 1年.
        orderThroughCreateOrder(app);

        MemberCenter centre = Robolectric.buildActivity(MemberCenter.class).setup().get();
        // The order fields are filled from a background reply, so the test waits for the pending
        // status before reading the rest.
        Served.runUntil(() -> "待审核".equals(text(centre, R.id.txtStatus)), 5000);
        assertEquals(phone, text(centre, R.id.txtUserName));
        assertEquals("我的邀请码：" + user.getString("InvitationCode"), text(centre, R.id.txtInvitationCode));
        assertEquals("1年", text(centre, R.id.txtOrderDateLength));
        assertEquals("生效订单：无", text(centre, R.id.txtRangeDate));

        // An unpaid account is refused matrix update with an alert instead of the screen opening.
        centre.findViewById(R.id.llUpdateMatrix).performClick();
        assertEquals("该功能仅允许付费用户使用", message(ShadowAlertDialog.getLatestAlertDialog()));

        centre.findViewById(R.id.llShare).performClick();
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        // The share dialog loads its link and QR image in the background; both must be present
        // before the copy button has anything to copy.
        Served.runUntil(() -> centre.linkText.length() > 0 && centre.qrCodeImage.getDrawable() != null, 5000);
        assertEquals(server.root() + "/download/valnolix.apk", centre.linkText.getText().toString());
        assertNotNull(centre.qrCodeImage.getDrawable());
        // Copying puts exactly the shown link text on the system clipboard.
        share.findViewById(R.id.txtCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(centre.linkText.getText().toString(), clipboard.getText().toString());

        // The latest alert at this point, kept so awaitDialog waits for a newer one, the
        // commission dialog.
        AlertDialog copied = ShadowAlertDialog.getLatestAlertDialog();
        centre.findViewById(R.id.llMyCommision).performClick();
        assertEquals("我的佣金", shadowOf(awaitDialog(copied)).getTitle().toString());

        // rows and screens pair by index; the create-order row and the pay button both open
        // CreateOrder, and the sync row opens Login.
        int[] rows = {R.id.llCreateOrder, R.id.btnPay, R.id.llNounDescribe, R.id.llHelp, R.id.llSYNC,
                R.id.llModifyPassword, R.id.llAbout};
        Class<?>[] screens = {CreateOrder.class, CreateOrder.class, NounDescribe.class, Help.class, Login.class,
                ModifyPassword.class, About.class};
        for (int i = 0; i < rows.length; i++) {
            centre.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass checks only the
            // start caused by its own click.
            assertEquals(screens[i].getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        }
        centre.findViewById(R.id.btnCancleOrder).performClick();
        // Confirming the cancel drops the order block from the layout and empties the stored
        // pending order.
        tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertNull(centre.orderLayout.getParent());
        assertTrue(prefs.getAllPreferences("neworder").isEmpty());
    }

    @Test
    public void memberCentreRefreshShowsApprovedRangeAndUnbindClearsThePhone() throws Exception {
        String phone = newPhone();
        registerAtServer(app, phone, "pw", "");
        syncThroughLogin(phone, "pw");
        String orderId = (String) orderThroughCreateOrder(app).get("OrderID");
        MemberCenter centre = Robolectric.buildActivity(MemberCenter.class).setup().get();
        Served.runUntil(() -> "待审核".equals(text(centre, R.id.txtStatus)), 5000);

        // Approval happens at the server only; clicking txtFlush makes the centre fetch again,
        // after which the range shows an end date like 2030-01-31 and the pending block and its
        // prefs are cleared.
        assertTrue(server.approveOrder(orderId));
        centre.findViewById(R.id.txtFlush).performClick();
        Served.runUntil(() -> text(centre, R.id.txtRangeDate).matches("生效订单：截止至 \\d{4}-\\d\\d-\\d\\d"), 5000);
        assertTrue(text(centre, R.id.txtRangeDate).matches("生效订单：截止至 \\d{4}-\\d\\d-\\d\\d"));
        assertNull(centre.orderLayout.getParent());
        assertTrue(prefs.getAllPreferences("neworder").isEmpty());

        centre.findViewById(R.id.llUnBound).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Unbinding takes a confirm tap; afterwards the account and order stores are both empty
        // and the user name field is blank.
        tap(ask, AlertDialog.BUTTON_POSITIVE);
        assertEquals("已解除手机绑定", message(awaitDialog(ask)));
        assertTrue(prefs.getAllPreferences("userInfo").isEmpty());
        assertTrue(prefs.getAllPreferences("order").isEmpty());
        assertEquals("", text(centre, R.id.txtUserName));
    }

    @Test
    public void syncOnFreshInstallStoresAccountAndOpensMemberCentre() throws Exception {
        String phone = newPhone();
        registerAtServer(app, phone, "pw", "");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((CheckBox) login.findViewById(R.id.cbShowPassword)).setChecked(true);
        assertTrue(((EditText) login.findViewById(R.id.txtPassword)).getTransformationMethod() instanceof HideReturnsTransformationMethod);
        login.findViewById(R.id.txtForget).performClick();
        assertEquals(ResetPassword.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        type(login, R.id.txtLoginName, phone);
        type(login, R.id.txtPassword, "pw");
        login.findViewById(R.id.btnSYNC).performClick();
        // null as the earlier dialog: this fresh Login screen has shown no alert yet, so any
        // showing non-progress alert is the sync result.
        AlertDialog done = awaitDialog(null);
        assertEquals("数据已同步！", message(done));
        assertEquals(phone, prefs.getAllPreferences("userInfo").get("AccountName"));
        // The negative button of the success dialog moves on to the member centre.
        tap(done, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(MemberCenter.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerSendsSmsCodeCountsDownAndRegistersThePhone() throws Exception {
        String phone = newPhone();
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        type(register, R.id.txtLoginName, phone);
        register.findViewById(R.id.btnSendMsg).performClick();
        // After the SMS goes out the button text turns into a countdown, and the button stays
        // disabled meanwhile.
        Served.runUntil(() -> text(register, R.id.btnSendMsg).startsWith("已发送("), 5000);
        assertFalse(register.findViewById(R.id.btnSendMsg).isEnabled());
        // Robolectric's SMS shadow keeps the last text sent; it must go to the typed phone and
        // carry the six-digit code the screen kept in register.code.
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(phone, sms.getDestinationAddress());
        assertTrue(sms.getText().contains(register.code) && register.code.matches("\\d{6}"));

        // Entering the same code the screen sent, with the terms box checked, lets registration
        // through.
        type(register, R.id.txtCode, register.code);
        type(register, R.id.txtPassword, "pw");
        ((CheckBox) register.findViewById(R.id.cbAgree)).setChecked(true);
        register.findViewById(R.id.btnRegister).performClick();
        AlertDialog done = awaitDialog(null);
        assertEquals("恭喜您，注册成功！", message(done));
        assertEquals(phone, prefs.getAllPreferences("userInfo").get("AccountName"));
        // The positive button on the success dialog leads on to CreateOrder, and the sync link to
        // Login.
        tap(done, AlertDialog.BUTTON_POSITIVE);
        assertEquals(CreateOrder.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        register.findViewById(R.id.txtSYNC).performClick();
        assertEquals(Login.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetPasswordByMailCodeSetsANewPassword() throws Exception {
        String phone = newPhone();
        registerAtServer(app, phone, "old", "");
        // Gives the account the address that the reset screen later names in its notice and sends
        // the code to.
        server.setUserEmail(phone, "user@example.com");
        ResetPassword reset = Robolectric.buildActivity(ResetPassword.class).setup().get();
        type(reset, R.id.txtLoginName, phone);
        reset.findViewById(R.id.btnSendMsg).performClick();
        AlertDialog choice = awaitDialog(null);
        assertEquals("请选择验证方式", shadowOf(choice).getTitle().toString());
        // Clicking mobile then email shows the two radios exclude each other: only the last one
        // clicked stays checked.
        reset.mobileRadio.performClick();
        reset.emailRadio.performClick();
        assertTrue(reset.emailRadio.isChecked() && !reset.mobileRadio.isChecked());
        tap(choice, AlertDialog.BUTTON_POSITIVE);
        assertEquals("验证码已发送到您在系统预留的邮箱(user@example.com)，请查收！", message(awaitDialog(choice)));
        // Each recorded mail starts with the address and subject, each followed by a tab; the
        // latest must contain the code the screen holds in verifyCode.
        List<String> mails = server.sentMails();
        String mail = mails.get(mails.size() - 1);
        assertTrue(mail.startsWith("user@example.com\t重置密码\t") && mail.contains(reset.verifyCode));

        type(reset, R.id.txtCode, reset.verifyCode);
        type(reset, R.id.txtPassword, "new");
        // The mail notice is the latest alert here, so awaitDialog skips it and waits for the
        // reset result.
        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        reset.findViewById(R.id.btnReset).performClick();
        AlertDialog done = awaitDialog(sent);
        assertEquals("重置密码成功！", message(done));
        tap(done, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Login.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
        // Syncing with the new password shows the server now accepts it.
        syncThroughLogin(phone, "new");
    }

    @Test
    public void modifyPasswordChangesItAtTheServer() throws Exception {
        String phone = newPhone();
        registerAtServer(app, phone, "old", "");
        syncThroughLogin(phone, "old");
        ModifyPassword modify = Robolectric.buildActivity(ModifyPassword.class).setup().get();
        type(modify, R.id.txtOldPwd, "old");
        type(modify, R.id.txtNewPwd, "new");
        // Taken before submitting so the success alert can be told apart from any earlier one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        submitPasswordChange(modify);
        AlertDialog done = awaitDialog(before);
        assertEquals("修改密码成功", message(done));
        tap(done, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(MemberCenter.class.getName(), shadowOf(modify).getNextStartedActivity().getComponent().getClassName());
        syncThroughLogin(phone, "new");
    }

    @Test
    public void createOrderPricesInvitedUserPaysAndLeavesOrderPending() throws Exception {
        JSONObject inviter = registerAtServer(app, newPhone(), "pw", "");
        String phone = newPhone();
        // Registering with the first account's invitation code gives this account the 9折 price:
        // 125 for the default year, 80 for six months.
        registerAtServer(app, phone, "pw", inviter.getString("InvitationCode"));
        syncThroughLogin(phone, "pw");
        CreateOrder order = Robolectric.buildActivity(CreateOrder.class).setup().get();
        assertEquals("¥ 125  (9折)", text(order, R.id.textMoney));
        order.findViewById(R.id.rdoMonth_6).performClick();
        assertEquals("¥ 80  (9折)", text(order, R.id.textMoney));

        order.findViewById(R.id.btnCreate_zfb).performClick();
        // Alipay is looked up by package name; with it absent an alert says so.
        assertEquals("检测到您未安装支付宝客户端", message(ShadowAlertDialog.getLatestAlertDialog()));
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        alipay.applicationInfo = new ApplicationInfo();
        alipay.applicationInfo.packageName = alipay.packageName;
        // Once Robolectric's package manager lists the package, the same button starts an intent
        // addressed to it.
        shadowOf(app.getPackageManager()).installPackage(alipay);
        order.findViewById(R.id.btnCreate_zfb).performClick();
        assertEquals(alipay.packageName, shadowOf(order).getNextStartedActivity().getPackage());
        // The WeChat button shows a payment dialog rather than starting another app.
        order.findViewById(R.id.btnCreate_wx).performClick();
        assertEquals("微信支付", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        order.findViewById(R.id.btnCreateOrder).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming submits the order; the stored pending order then has a numeric id, OrderTimes
        // "2" for the six-month choice and Status "0".
        tap(confirm, AlertDialog.BUTTON_POSITIVE);
        AlertDialog done = awaitDialog(confirm);
        assertEquals("我们会尽快核实您的付款，如属实则会第一时间为你开通服务，请耐心等候！", message(done));
        Map<String, ?> pending = prefs.getAllPreferences("neworder");
        assertTrue(((String) pending.get("OrderID")).matches("\\d+"));
        assertEquals("2", pending.get("OrderTimes"));
        assertEquals("0", pending.get("Status"));
        tap(done, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(MemberCenter.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());

        MemberCenter centre = Robolectric.buildActivity(MemberCenter.class).setup().get();
        Served.runUntil(() -> "待审核".equals(text(centre, R.id.txtStatus)), 5000);
        // The centre shows the six-month length taken from that pending order.
        assertEquals("6个月", text(centre, R.id.txtOrderDateLength));
    }

    // Paid-only: MemberCenter refuses it to unpaid users (tested above); started here as a paid user's tap would.
    @Test
    public void matrixUpdateListsNewServerMatricesAndStoresThem() {
        MatrixUpdate update = Robolectric.buildActivity(MatrixUpdate.class).setup().get();
        // One action button steps through the stages: a click checks, the next one updates, and
        // once an update is done, a further click opens MatrixMain.
        update.actionButton.performClick();
        // The check runs in the background; the tip starting with 共检测到 marks its end, and its
        // number must equal the rows listed.
        Served.runUntil(() -> text(update, R.id.lbTips).startsWith("共检测到"), 10000);
        int found = update.matrixRows.size();
        assertEquals("共检测到" + found + "个矩阵可更新", text(update, R.id.lbTips));
        assertTrue(update.displayItems.contains("选5型"));

        update.actionButton.performClick();
        // Downloading every matrix takes longer, hence the larger limit; all found rows must
        // succeed with none failed.
        Served.runUntil(() -> text(update, R.id.lbTips).startsWith("成功更新"), 30000);
        assertEquals("成功更新" + found + "个矩阵,失败：0个", text(update, R.id.lbTips));
        // A second update in the same visit counts its own rows only.
        ((RadioButton) update.findViewById(R.id.rdoWSJZ)).setChecked(true);
        update.actionButton.performClick();
        Served.runUntil(() -> text(update, R.id.lbTips).startsWith("共检测到"), 10000);
        // Rows counted again for the rdoWSJZ kind, so the success count is checked against this
        // check alone.
        int sites = update.matrixRows.size();
        update.actionButton.performClick();
        Served.runUntil(() -> text(update, R.id.lbTips).startsWith("成功更新"), 30000);
        assertEquals("成功更新" + sites + "个矩阵,失败：0个", text(update, R.id.lbTips));
        update.actionButton.performClick();
        // A click after a finished update opens MatrixMain instead of checking again.
        assertEquals(MatrixMain.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());

        ((RadioButton) update.findViewById(R.id.rdoXZJZ)).setChecked(true);
        // For the rdoXZJZ kind the server offers nothing new, and the tip says no matrix was
        // found.
        update.actionButton.performClick();
        Served.runUntil(() -> text(update, R.id.lbTips).startsWith("没有"), 10000);
        assertEquals("没有检测到可更新的矩阵", text(update, R.id.lbTips));
    }

    // A server that takes the check and never answers: the 30-second timeout closes the progress
    // and says so; Back on the progress closes the screen.
    @Test
    public void matrixUpdateCheckTimeoutAndBackCloseTheProgress() throws Exception {
        // Port 0 lets the system pick a free port; nothing is ever read from or written to the
        // socket, so the app's request gets no reply.
        try (ServerSocket silent = new ServerSocket(0)) {
            // Set directly instead of through Served.pointApp, so only this screen's requests
            // reach the silent socket.
            HttpUtil.baseUrl = "http://127.0.0.1:" + silent.getLocalPort();
            MatrixUpdate update = Robolectric.buildActivity(MatrixUpdate.class).setup().get();
            String tips = text(update, R.id.lbTips);
            update.actionButton.performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            // Advancing the main looper's clock by 30 seconds fires the screen's timeout without
            // real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            assertFalse(progress.isShowing());
            assertEquals("系统错误", message(ShadowAlertDialog.getLatestAlertDialog()));
            // A failed check leaves the tip text as it was before the click.
            assertEquals(tips, text(update, R.id.lbTips));

            update.actionButton.performClick();
            // The second click shows the same progress dialog object again.
            assertTrue(progress.isShowing());
            // A full Back press, down then up, on the progress dismisses it and finishes the
            // activity.
            progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertFalse(progress.isShowing());
            assertTrue(update.isFinishing());
        }
    }

    @Test
    public void softUpdateDownloadsTheFileAndStartsTheInstaller() throws Exception {
        // Makes Environment report mounted external storage for the download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        About host = Robolectric.buildActivity(About.class).setup().get();
        HashMap<String, String> info = new HashMap<>();
        info.put("url", server.root() + "/download/valnolix.apk");
        info.put("name", "valnolix.apk");
        // The updater takes the download URL and the file name from the map's url and name keys.
        new SoftUpdater(host).startUpdate(info);
        assertEquals("正在下载更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
        // still returns it.
        Served.runUntil(() -> shadowOf(host).peekNextStartedActivity() != null, 10000);
        Intent install = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install URI goes through the app's own provider authority rather than a plain file
        // path.
        assertEquals("com.valnolix.main.provider", install.getData().getAuthority());
        // The installer's read through the provider entry (left open: closing a descriptor needs
        // java.io opened to Robolectric on Java 17).
        InputStream in = host.getContentResolver().openInputStream(install.getData());
        // An APK is a zip archive, so its first two bytes are the zip signature "PK".
        assertEquals("PK", new String(in.readNBytes(2), "US-ASCII"));
    }

    @Test
    public void staticScreensShowHelpTermsAndVersion() {
        // Help is only checked to build and have a content view.
        assertNotNull(Robolectric.buildActivity(Help.class).setup().get().findViewById(android.R.id.content));
        NounDescribe terms = Robolectric.buildActivity(NounDescribe.class).setup().get();
        assertEquals("旋转矩阵", text(terms, R.id.txtNoun));
        assertTrue(text(terms, R.id.txtDescribe).startsWith("从所选号码中组合出较少的注数"));
        About about = Robolectric.buildActivity(About.class).setup().get();
        assertEquals("矩阵选号", text(about, R.id.txtAppName));
        // The version text shown by About.
        assertEquals("版本号：1.0", text(about, R.id.txtVersion));
    }
}
