/*
 * Syncs an account with the server: SyncTask posts the login name, password and device serial to
 * the sync endpoint and, on a reply with msg "ok", merges profile fields into the "userInfo"
 * preferences and, when OrderID is positive, overwrites the "order" preferences before moving to
 * MemberCenter. A watcher thread waits up to 30 seconds on the task and signals timeoutHandler on
 * timeout. The progress dialog is tied to the task: dismissing it cancels and clears syncTask, and
 * Back on it also finishes the activity. setupProgressDialog must run before setupSyncListeners
 * uses the dialog.
 */
package com.valnolix.main;

import app.lottery.BaseActivity;
import app.lottery.HttpUtil;
import app.lottery.LotteryUtils;
import app.lottery.PreferencesHelper;
import app.lottery.ViewUtils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnolix.controls.MyButton;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BaseActivity {

    // 用户界面
    EditText accountInput;
    EditText passwordInput;
    TextView forgotPasswordLink;
    LinearLayout actionLayout;
    CheckBox showPasswordBox;

    // 同步数据用的按钮
    MyButton syncButton;

    // 后台同步任务
    SyncTask syncTask;

    // PreferenceHelper类
    PreferencesHelper store;

    // ProgressDialog
    private ProgressDialog progressDialog;

    // 超时控制
    private Handler timeoutHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Only message code 1, sent by the watcher thread on timeout, is acted on; the task
            // and dialog are left unchanged.
            if (msg.what == 1) {

                ViewUtils.showMessage(Login.this, "请求超时，请稍后再试！");
            }
        }
    };

    /**
     * Raw-typed AsyncTask whose overrides forward to typed helpers; its argument must be a Map
     * with a "URL" entry and its result a String.
     */
    public class SyncTask extends AsyncTask {

        protected void onPreExecute() {
            super.onPreExecute();
            ViewUtils.showProgress(Login.this, progressDialog, "正在从网站同步数据...");
        }

        protected String requestSync(Map... params) {
            Map postData = params[0];
            String url = (String) postData.get("URL");
            // URL is removed from the caller's map so it is not sent as a form field.
            postData.remove("URL");
            return HttpUtil.httpPost(url, postData);
        }

        protected void handleSyncResponse(String result) {
            super.onPostExecute(result);
            // Dismissing also fires the dismiss listener, which clears syncTask; cancelling a task
            // that has already finished has no effect.
            ViewUtils.dismissDialog(Login.this, progressDialog);
            try {

                JSONObject objResult = new JSONObject(result);
                String status = objResult.getString("msg");
                // Any msg other than "ok" is shown to the user appended to the failure text.
                if (status.equals("ok")) {

                    // 同步用户信息
                    int AID = LotteryUtils.parseIntOrDefault(objResult.getString("AID"), 0);
                    // A missing or non-numeric AID parses to 0, and then the stored profile is
                    // left untouched.
                    if (AID > 0) {

                        Map<String, Object> userInfo = store.getAllPreferences("userInfo");
                        userInfo.put("AID", AID + "");
                        userInfo.put("AccountName", objResult.getString("AccountName"));
                        userInfo.put("RegisterDate", objResult.getString("RegisterDate"));
                        userInfo.put("InvitationCode", objResult.getString("InvitationCode"));
                        userInfo.put("Inviter", objResult.getString("Inviter"));
                        store.putAllPreferences("userInfo", userInfo);
                    }

                    // 同步订单信息
                    int orderStatus = LotteryUtils.parseIntOrDefault(objResult.getString("OrderStatus"), 0);
                    // Order data is stored only when OrderID parses to a positive integer;
                    // otherwise any stored "order" entry stays as it is.
                    if (LotteryUtils.parseIntOrDefault(objResult.getString("OrderID"), 0) > 0) {

                        String rawDateRange = objResult.getString("DateRange");
                        String dateRange = "";
                        // Only a status of 3 or more stores the transformed date range, e.g.
                        // status 2 stores an empty DateRange.
                        if (orderStatus >= 3) {

                            dateRange = LotteryUtils.encrypt(rawDateRange);
                        }
                        Map<String, String> orderMap = new HashMap<String, String>();
                        orderMap.put("OrderID", objResult.getString("OrderID"));
                        orderMap.put("OrderDate", objResult.getString("OrderDate"));
                        orderMap.put("OrderTimes", objResult.getString("OrderTimes"));
                        orderMap.put("DateRange", dateRange);
                        orderMap.put("Status", objResult.getString("OrderStatus"));
                        store.putAllPreferences("order", orderMap);
                    }

                    new AlertDialog.Builder(Login.this)
                            .setTitle("提示")
                            .setMessage("数据已同步！")
                            .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent(Login.this, MemberCenter.class);
                                    startActivity(i);
                                    Login.this.finish();
                                }
                            })
                            .show();
                } else {

                    ViewUtils.showMessage(Login.this, "同步数据失败！" + status);
                }
            } catch (JSONException ex) {

                // A malformed reply or a missing key ends here without the exception text.
                ViewUtils.showMessage(Login.this, "系统错误！");
            }
        }

        // 异步Task执行所转入的过程
        @Override
        protected Object doInBackground(Object[] params) {
            return requestSync((Map[]) params);
        }

        protected void onPostExecute(Object result) {
            handleSyncResponse((String) result);
        }
    }

    // 取消同步数据任务
    private void cancelSyncTask() {

        // The null check lets this run from both the dismiss listener and onDestroy without
        // failing.
        if (syncTask != null) {

            syncTask.cancel(true);
            syncTask = null;
        }
    }

    private void setupSyncListeners() {

        // 设置按钮样式
        ViewUtils.styleRedButton(syncButton);
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 获取手机的唯一标识码
                String uuid = new PreferencesHelper(Login.this).getSerial();
                String accountName = accountInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("LoginName", accountName);
                parameters.put("Password", password);
                parameters.put("UUID", uuid);
                parameters.put("URL", HttpUtil.baseUrl + "/ajax/Synchronization.ashx");

                // Both fields are trimmed first, so input made only of spaces counts as empty and
                // no request is sent.
                if (accountName.length() != 0 && password.length() != 0) {

                    syncTask = new SyncTask();
                    syncTask.execute(new Map[]{parameters});
                    // A final local copy lets the thread wait on this exact task even after
                    // cancelSyncTask sets the field to null.
                    final SyncTask task = syncTask;

                    // 起一个子线程，如果30秒后请求还是未返回，就向handler发送一个消息
                    new Thread() {

                        public void run() {

                            try {

                                // Blocks the watcher thread for up to 30000 ms. Only a timeout
                                // posts a message; interruption, cancelling (Back) or task failure
                                // is silent.
                                task.get(30000, TimeUnit.MILLISECONDS);
                            } catch (InterruptedException | CancellationException e) {
                            } catch (ExecutionException e) {
                            } catch (TimeoutException e) {

                                timeoutHandler.sendEmptyMessage(1);
                            }
                        }
                    }.start();
                } else {

                    ViewUtils.showMessage(Login.this, "用户名或密码不能为空");
                }
            }
        });

        // 忘记密码，重置
        forgotPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Login.this, ResetPassword.class);
                startActivity(intent);
            }
        });
    }

    // 设置进度条对话框
    private void setupProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back dismisses the dialog, which cancels the sync through the dismiss listener,
                // then closes the screen; returning false lets the key event continue.
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    dialog.dismiss();
                    Login.this.finish();
                }
                return false;
            }
        });
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                cancelSyncTask();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // 获取UI
        // 设置文本输入框
        accountInput = (EditText) findViewById(R.id.txtLoginName);
        passwordInput = (EditText) findViewById(R.id.txtPassword);
        forgotPasswordLink = (TextView) findViewById(R.id.txtForget);
        actionLayout = (LinearLayout) findViewById(R.id.llAction);
        showPasswordBox = (CheckBox) findViewById(R.id.cbShowPassword);
        syncButton = (MyButton) findViewById(R.id.btnSYNC);

        // 设置下划线样式
        forgotPasswordLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // 设置弹出进度条的样式
        setupProgressDialog();
        // 设置各种动作监听器
        setupSyncListeners();
        showPasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text; unchecked masks it again.
                if (isChecked) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {

                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        store = new PreferencesHelper(this);
        Map<String, Object> userInfo = store.getAllPreferences("userInfo");
        if (userInfo == null || userInfo.isEmpty()) {

        } else {

            // A non-empty profile must hold AccountName, since toString is called on it directly.
            accountInput.setText(userInfo.get("AccountName").toString());
        }
        // Unlike CreateOrder, a missing network only warns here and setup is already complete.
        if (!HttpUtil.isNetworkAvailable(this)) {

            ViewUtils.showMessage(this, "没有网络，请检查网络设置");
        }
    }

    @Override
    protected void onDestroy() {

        if (progressDialog != null && progressDialog.isShowing()) {

            progressDialog.dismiss();
        }
        // Runs after the dismiss above so a task still running is cancelled even when the dialog
        // was not showing.
        cancelSyncTask();
        super.onDestroy();
    }
}
