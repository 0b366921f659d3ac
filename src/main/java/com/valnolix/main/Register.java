/*
 * Registration screen that checks a phone number through an SMS code, then posts the new account
 * to the server. Tapping send creates a random code on the device and sends it by SMS in
 * SmsCodeTask; on success a timer ticks once a second and posts the remaining seconds to the
 * handler, which updates the send button. Tapping register compares the typed code with the field
 * code, posts the form through RegisterTask, and starts a watcher thread that reports a timeout
 * after 30 seconds. On success the returned account fields are merged into stored preferences, and
 * the user goes on to the main screen or to order creation.
 */
package com.valnolix.main;

import app.lottery.BaseActivity;
import app.lottery.HttpUtil;
import app.lottery.LotteryUtils;
import app.lottery.PreferencesHelper;
import app.lottery.SmsSender;
import app.lottery.StorageHelper;
import app.lottery.ViewUtils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnolix.controls.MyButton;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends BaseActivity {

    EditText loginNameInput;
    EditText passwordInput;
    EditText codeInput;
    CheckBox agreeCheckBox;
    CheckBox showPasswordCheckBox;
    TextView itemsText;
    TextView syncText;
    TextView loginNameLabel;
    TextView invitationCodeInput;
    MyButton sendCodeButton;
    MyButton registerButton;
    LinearLayout actionLayout;

    private ProgressDialog progressDialog;
    PreferencesHelper prefs;
    Timer countdownTimer;
    Calendar codeSentTime;

    RegisterTask registerTask;

    String code = "";

    /**
     * Seconds left in the resend countdown. It is reset to 60 on each successful send and
     * decremented on the timer thread.
     */
    int countdown = 60;
    /**
     * Created with the no-argument constructor, so it is bound to the thread that builds the
     * activity and can touch views. msg.what carries the countdown: 0 ends it, -1 reports a
     * request timeout, and any other value is shown as seconds left. For example, the first tick
     * gives 59 and the button reads "已发送(59)".
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    // Stopping the timer here keeps the next tick from sending -1, which this
                    // switch would read as a request timeout.
                    countdownTimer.cancel();
                    sendCodeButton.setText("重新获取");
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setBackColor(Color.parseColor("#ff7575"));

                    break;
                case -1:
                    // 请求超时（不与倒计时秒数冲突）
                    ViewUtils.showMessage(Register.this, "请求超时，请稍后再试！");
                    break;
                default:
                    sendCodeButton.setText("已发送(" + msg.what + ")");
                    break;
            }
        }
    };

    // 取消操作
    private void cancelRequest() {
        // The null check lets this run harmlessly more than once. cancel(true) also asks AsyncTask
        // to interrupt the worker thread, and clearing the field marks that no registration is in
        // flight.
        if (registerTask != null) {
            registerTask.cancel(true);
            registerTask = null;
        }
    }

    private void setListeners()
    {
        ViewUtils.styleRedButton(registerButton);
        ViewUtils.styleOrangeButton(sendCodeButton);

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String loginName = loginNameInput.getText().toString().trim();
                // A new code replaces the previous one on every tap, even when the number is then
                // rejected. Only the most recently generated code passes the check at
                // registration.
                code = LotteryUtils.randomDigits();

                if (LotteryUtils.isValidPhone(loginName))
                {
                    Map<String, String> postData = new HashMap<>();

                    postData.put("LoginName", loginName);
                    postData.put("Code", code);

                    // AsyncTask is used raw here, so the map is wrapped in an array that
                    // doInBackground casts back to Map[].
                    new SmsCodeTask().execute(new Map[]{postData});
                } else {
                    ViewUtils.showMessage(Register.this,  "手机号格式不正确");
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Stops before any input is read and hides the soft keyboard for this window.
                if (!agreeCheckBox.isChecked()) {
                    ViewUtils.showMessage(Register.this,  "请先同意条款");
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(imm != null) {
                        imm.hideSoftInputFromWindow(Register.this.getWindow().getDecorView().getWindowToken(), 0);
                    }
                    return;
                }

                PreferencesHelper preferencesHelper = new PreferencesHelper(Register.this);
                // The serial stored in preferences is sent to the server as the UUID field.
                String UUID = preferencesHelper.getSerial();

                String loginName = loginNameInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                String smsCode = codeInput.getText().toString().trim();
                String invitationCode = invitationCodeInput.getText().toString().trim();

                HashMap postData = new HashMap<>();

                postData.put("LoginName", loginName);
                postData.put("Password", password);
                // Password2 always gets the same value as Password, so the form never carries two
                // different entries.
                postData.put("Password2", password);
                postData.put("Mobile", loginName);
                postData.put("UUID", UUID);
                postData.put("TerminalType", "0");
                postData.put("InviterCode", invitationCode);

                // The target URL travels inside the map. requestRegister removes it before
                // posting, so it is not sent as a form field.
                postData.put("URL", HttpUtil.baseUrl + "/ajax/register.ashx");

                if (loginName.length() == 0 || password.length() == 0) {
                    ViewUtils.showMessage(Register.this,  "用户名或密码不能为空");
                    return;
                }
                // code starts as "", so before any send a non-empty entry never matches. For
                // example, typing 1234 with no code sent fails with "验证码不正确". Registration
                // therefore needs a send first.
                if (smsCode.length() == 0 || !smsCode.equals(code)) {
                    ViewUtils.showMessage(Register.this,  smsCode.length() == 0 ? "验证码不能为空" : "验证码不正确");
                    return;
                }

                // Kept in a field so cancelRequest, called on dialog dismissal or destroy, can
                // reach it.
                registerTask = new RegisterTask();
                registerTask.execute(new Map[]{postData});
                // A final copy is needed for the anonymous thread, because cancelRequest may set
                // the field to null meanwhile.
                final RegisterTask task = registerTask;

                // AsyncTask超时处理
                new Thread() {
                    public void run() {
                        try {
                            // Blocks this extra thread, not the UI thread, for up to 30 seconds.
                            // Interruption, cancellation and task exceptions are ignored. Only a
                            // timeout posts -1 to the handler.
                            task.get(30000, TimeUnit.MILLISECONDS);
                        } catch(InterruptedException | CancellationException | ExecutionException ie) {
                        }catch(TimeoutException e) {
                            /* 超时处理 */
                            handler.sendEmptyMessage(-1);
                        }
                    };
                }.start();
            }
        });

        syncText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the login screen without finishing this one, so back returns here.
                Intent intent = new Intent(Register.this, Login.class);
                startActivity(intent);
            }
        });
    }

    private void initDialog() {

        progressDialog = new ProgressDialog(this);
        // Back while the progress dialog is showing closes both the dialog and the activity.
        // Returning false leaves the key event unconsumed.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    Register.this.finish();
                }
                return false;
            }
        });

        // Every dismissal runs cancelRequest, including the one in showRegisterResult. After a
        // normal finish, cancelling a completed AsyncTask has no effect, so this only clears
        // registerTask.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                cancelRequest();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, which look up views in this layout.
        setContentView(R.layout.activity_register);

        prefs = new PreferencesHelper(this);

        loginNameInput = (EditText) findViewById(R.id.txtLoginName);
        passwordInput = (EditText) findViewById(R.id.txtPassword);
        codeInput = (EditText) findViewById(R.id.txtCode);
        invitationCodeInput = (EditText) findViewById(R.id.txtInvitationCode);
        sendCodeButton = (MyButton) findViewById(R.id.btnSendMsg);
        registerButton = (MyButton) findViewById(R.id.btnRegister);
        agreeCheckBox = (CheckBox) findViewById(R.id.cbAgree);
        showPasswordCheckBox = (CheckBox) findViewById(R.id.cbShowPassword);
        actionLayout = (LinearLayout) findViewById(R.id.llAction);
        loginNameLabel = (TextView) findViewById(R.id.lbLoginName);
        syncText = (TextView) findViewById(R.id.txtSYNC);
        itemsText = (TextView) findViewById(R.id.txtItems);

        itemsText.setMovementMethod(ScrollingMovementMethod.getInstance());

        syncText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Gives focus to the label at start rather than to an input field.
        loginNameLabel.setFocusable(true);
        loginNameLabel.setFocusableInTouchMode(true);
        loginNameLabel.requestFocus();

        // The dialog is created before listeners exist, so a register tap always finds
        // progressDialog ready.
        initDialog();
        setListeners();
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // 显示为明文
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    // 显示为密文
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {

        // 调用取消方法
        cancelRequest();
        // Null until the first successful send.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.onDestroy();
    }

    /**
     * Asynctask 注册
     */

    public class RegisterTask extends AsyncTask {

        /**
         * Runs on the worker thread. Removing "URL" changes the caller's map, so the same map can
         * only be posted once.
         */
        protected String requestRegister(Map... params) {

            Map postData = params[0];
            String url = (String) postData.get("URL");

            // 移除URL参数
            postData.remove("URL");

            return HttpUtil.httpPost(url, postData);
        }

        protected void showRegisterResult(String result) {

            Log.i("-->result", result);
            // Calls AsyncTask's own onPostExecute, which is empty.
            super.onPostExecute(result);

            ViewUtils.dismissDialog(Register.this, progressDialog);

            try {

                // A body that is not JSON, or a missing key, throws JSONException. That is
                // reported as "系统错误" and nothing is stored.
                JSONObject json = new JSONObject(result);
                String msg = json.getString("msg");

                if (msg.equals("ok")) {

                    String aid = json.getString("AID");
                    // Reads the existing userInfo entries, adds or overwrites the five server
                    // fields, and writes the whole map back.
                    Map<String, String> userInfo = prefs.getAllPreferences("userInfo");
                    userInfo.put("AID", aid + "");
                    userInfo.put("AccountName", json.getString("AccountName"));
                    userInfo.put("RegisterDate", json.getString("RegisterDate"));
                    userInfo.put("InvitationCode", json.getString("InvitationCode"));
                    userInfo.put("Inviter", json.getString("Inviter"));

                    prefs.putAllPreferences("userInfo", userInfo);

                    // Both buttons finish this activity after starting the next screen, so back
                    // does not return to registration.
                    new AlertDialog.Builder(Register.this).setTitle("提示")
                            .setMessage("恭喜您，注册成功！")
                            .setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent intent = new Intent(Register.this, MatrixMain.class);
                                    startActivity(intent);
                                    Register.this.finish();
                                }
                            }).setPositiveButton("去支付", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Register.this, CreateOrder.class);
                            startActivity(intent);
                            Register.this.finish();
                        }
                    }).show();
                } else {
                    ViewUtils.showMessage(Register.this,  "注册失败！" + msg);
                }

            } catch (JSONException e) {
                ViewUtils.showMessage(Register.this,  "系统错误");
            }
        }

        @Override
        protected Object doInBackground(Object[] objs) {

            // The raw Object[] from execute is cast back to Map[], matching the array built in
            // setListeners.
            return requestRegister((Map[]) objs);
        }

        @Override
        protected void onPostExecute(Object result) {

            showRegisterResult((String) result);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the progress dialog is up while the
            // request runs.
            ViewUtils.showProgress(Register.this, progressDialog, "正在注册...");
        }
    }

    /**
     * 异步发送短信
     */

    public class SmsCodeTask extends AsyncTask {

        protected String sendCode(Map... params) {

            // Ends as "ok" or a failure text. showSendResult only looks for "ok".
            String result = "";

            try {
                Map postData = params[0];
                SmsSender.sendSms((String) postData.get("LoginName"), (String) postData.get("Code"));
                result = "ok";
            }
            catch (Exception ex) {

                // Send failures are appended to a log file through StorageHelper. If writing the
                // log also fails, that is ignored and the failure text is still returned.
                StorageHelper sh = new StorageHelper(Register.this);

                try {
                    sh.writeTextFile("/matrix/log/", "j8clog.txt", ex.getMessage() + ",堆栈：" + Log.getStackTraceString(ex));
                } catch (IOException e) {

                }

                result = "发送短信失败";
            }

            return result;
        }

        protected void showSendResult(String result) {

            super.onPostExecute(result);

            try {

                // The comparison ignores case, so "OK" also starts the countdown.
                if (result.toLowerCase().equals("ok")) {

                    codeSentTime = Calendar.getInstance();

                    countdown = 60;
                    // A daemon timer, so its thread does not keep the process alive. A new timer
                    // is created per successful send.
                    countdownTimer = new Timer(true);

                    // Starts at once and repeats every 1000 ms. The run method changes no views
                    // and only posts countdown to the handler. From 60 the values go 59, 58, … and
                    // reach 0 about 59 seconds after the first tick.
                    countdownTimer.schedule(new TimerTask() {
                        public void run() {
                            countdown--;
                            Message msg = new Message();
                            msg.what = countdown;
                            handler.sendMessage(msg);
                        }
                    }, 0, 1000);
                } else {

                    // Brings the button back to its enabled, retryable state, the same one the
                    // handler sets when the countdown ends.
                    ViewUtils.showMessage(Register.this, "获取验证码失败");
                    sendCodeButton.setText("重新获取");
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setBackColor(Color.parseColor("#ff7575"));
                }
            } catch (Exception ex) {

                // Errors raised while updating the UI go to a separate log file, and the button is
                // left as it was.
                StorageHelper sh = new StorageHelper(Register.this);

                try {
                    sh.writeTextFile("/matrix/log/", "azlog.txt", ex.getMessage() + ",堆栈：" + Log.getStackTraceString(ex));
                } catch (IOException e) {

                }
            }
        }

        @Override
        protected Object doInBackground(Object[] objs) {

            return sendCode((Map[]) objs);
        }

        @Override
        protected void onPostExecute(Object result) {

            showSendResult((String) result);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // The button is disabled for the whole send. It comes back only on failure or when the
            // countdown reaches 0, which stops repeated sends during the countdown.
            sendCodeButton.setText("获取中...");
            sendCodeButton.setEnabled(false);
            sendCodeButton.setBackColor(Color.parseColor("#D0D0D0"));
        }
    }

}
