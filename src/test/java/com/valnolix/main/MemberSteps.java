package com.valnolix.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.lottery.HttpUtil;
import app.lottery.PreferencesHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Steps shared by the member-screen tests: accounts at the server replacement, and dialogs. */
final class MemberSteps {
    private static final AtomicInteger SEQ = new AtomicInteger();

    private MemberSteps() {
    }

    // A phone number no other test has used on the shared server replacement.
    static String newPhone() {
        return String.format("135%08d", SEQ.incrementAndGet());
    }

    // An account made at the server as this phone's Register screen would (same UUID); its reply.
    static JSONObject registerAtServer(Context context, String phone, String password, String inviterCode) throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("LoginName", phone);
        form.put("Password", password);
        form.put("Password2", password);
        form.put("Mobile", phone);
        form.put("UUID", new PreferencesHelper(context).getSerial());
        form.put("TerminalType", "0");
        form.put("InviterCode", inviterCode);
        return new JSONObject(HttpUtil.httpPost(HttpUtil.baseUrl + "/ajax/register.ashx", form));
    }

    // 同步数据 on the Login screen, closing its success dialog.
    static void syncThroughLogin(String phone, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.txtLoginName, phone);
        type(login, R.id.txtPassword, password);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        login.findViewById(R.id.btnSYNC).performClick();
        assertEquals("数据已同步！", message(awaitDialog(before)));
    }

    // 我已付款，提交订单 → 已支付 on the CreateOrder screen (default period: 1年); the pending order's prefs.
    static Map<String, ?> orderThroughCreateOrder(Context context) {
        CreateOrder order = Robolectric.buildActivity(CreateOrder.class).setup().get();
        order.findViewById(R.id.btnCreateOrder).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        tap(confirm, AlertDialog.BUTTON_POSITIVE);
        awaitDialog(confirm);
        return new PreferencesHelper(context).getAllPreferences("neworder");
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // The next alert (not a progress dialog) shown after `before`, waiting for background work.
    static AlertDialog awaitDialog(AlertDialog before) {
        Served.runUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d != before && !(d instanceof ProgressDialog) && d.isShowing();
        }, 10000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    // Taps a dialog button; its handler runs on the main looper.
    static void tap(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Taps 修改, the last view in ModifyPassword's action row.
    static void submitPasswordChange(ModifyPassword modify) {
        ViewGroup actions = modify.findViewById(R.id.llAction);
        actions.getChildAt(actions.getChildCount() - 1).performClick();
    }
}
