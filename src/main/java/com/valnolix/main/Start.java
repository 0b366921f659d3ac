/*
 * Startup screen that shows the app version, warns when there is no network, makes sure the local
 * "matrixDB" tables exist, and then probes a service host. The probe's result sets
 * HttpUtil.baseUrl and is saved under the "ServiceRoot" preferences. It must finish before
 * anything else runs, because every later request is built from that base URL. After that, a new
 * database downloads matrix configuration through InitDataTask, while an existing one uploads any
 * saved exception log. Either way, WinNotice opens after a one-second delay. The progress dialog,
 * the task reference and timeoutHandler are shared by the tasks, the timeout path and onDestroy.
 */
package com.valnolix.main;

import app.db.DatabaseHelper;
import app.db.MatrixDatabase;
import app.lottery.BaseActivity;
import app.lottery.HttpUtil;
import app.lottery.LotteryUtils;
import app.lottery.Combiner;
import app.lottery.PreferencesHelper;
import app.lottery.SoftUpdater;
import app.lottery.ViewUtils;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Start extends BaseActivity {
    InitDataTask initDataTask;
    TextView versionText;
    PreferencesHelper prefsStore;
    MatrixDatabase dbHelper;
    private ProgressDialog progressDialog;
    private final int noticeDelayMillis = 1000; // 控制中奖公告延迟显示毫秒数
    /**
     * A message with what == 1 shows the timeout notice. The same handler also carries the
     * 30-second cancel runnable, so clearing it in onDestroy removes both.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1)
                ViewUtils.showMessage(Start.this, "请求超时，请稍后再试！");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        versionText = (TextView) findViewById(R.id.cbVersion);
        versionText.setText("版本号：" + SoftUpdater.getVersionName(this));

        prefsStore = new PreferencesHelper(this);

        // This is only a warning and startup continues; the host probe below then fails and
        // switches to the alternate root.
        if (!HttpUtil.isNetworkAvailable(this)) {
            ViewUtils.showMessage(this, "没有网络，请检查网络设置");
        }

        // Tables are created only when the ConfigInfo table is missing, so an existing database
        // keeps its data.
        dbHelper = new MatrixDatabase(this, "matrixDB");
        if (!dbHelper.tableExists("ConfigInfo"))
            dbHelper.createTables();

        // One dialog instance is shared by InitDataTask, cancelInitTask and onDestroy.
        progressDialog = new ProgressDialog(this);

        testServiceRoot();
    }

    // 测试服务主机根节点
    private void testServiceRoot() {
        // The saved WebHost is preferred; a missing map, a missing key or an empty value falls
        // back to the ServiceRoot2 resource.
        Map<String, String> map = prefsStore.getAllPreferences("ServiceRoot");
        String defaultHost;
        if ((map == null) || (map.size() <= 0)) {
            defaultHost = "";
        } else {
            Object ws = map.get("WebHost");
            defaultHost = (ws == null) ? "" : ws.toString();
        }
        String serviceRoot = (defaultHost.isEmpty()) ? getString(R.string.ServiceRoot2) : defaultHost;
        Map<String, String> params = new HashMap<String, String>();
        params.put("URL", serviceRoot + "/ajax/TestConnect.ashx");
        new ConnectionTestTask(serviceRoot).execute(params);
    }

    // 分析配置信息字符串
    private ArrayList parseConfigItems(String configStr, boolean isRed) {
        // The input holds groups split by "|", each shaped "a-b-c_x-y,x-y". Every x-y pair becomes
        // one 8-slot row, and slot 7 stays null. For example, red "5-3-2_10-7,12-9" gives
        // {"0","","10","5","3","2","7"} and {"0","","12","5","3","2","9"}. A blue row stores x in
        // slot 1 and its digit sum in slot 2. A group without "_" or with fewer than three matrix
        // fields throws.
        ArrayList<String[]> list = new ArrayList<String[]>();
        Combiner filter = new Combiner(this);
        String[] groupArr = configStr.split("\\|");
        for (String group : groupArr) {
            String[] groupInfo = group.split("_");
            String[] matrixInfo = groupInfo[0].split("-");
            String[] betInfoArr = groupInfo[1].split(",");
            for (String betInfo : betInfoArr) {
                String[] temp = betInfo.split("-");
                String[] item = new String[8];
                item[0] = (isRed) ? "0" : "1";
                item[1] = (isRed) ? "" : temp[0];
                item[2] = (isRed) ? temp[0] : "" + LotteryUtils.digitSum(item[1]);
                item[3] = matrixInfo[0];
                item[4] = matrixInfo[1];
                item[5] = matrixInfo[2];
                item[6] = temp[1];
                list.add(item);
            }
        }
        return list;
    }

    /**
     * The runnable is posted on a new main-thread Handler after noticeDelayMillis. finish()
     * removes this screen, so going back from WinNotice does not return here.
     */
    private void openNoticeAfterDelay() {
        Handler delayHandler = new Handler();
        Runnable delayRunnable = new Runnable() {
            @Override
            public void run() {
                Intent it = new Intent(Start.this, WinNotice.class);
                startActivity(it);
                finish();
            }
        };
        delayHandler.postDelayed(delayRunnable, noticeDelayMillis);
    }

    private void startInitTask() {
        // This request reads HttpUtil.baseUrl, so it is valid only after ConnectionTestTask has
        // set it.
        Map<String, String> param = new HashMap<>();
        param.put("mt", "2");
        param.put("URL", HttpUtil.baseUrl + "/ajax/GetMatrixInfo.ashx");
        initDataTask = new InitDataTask();
        // After 30 s cancelInitTask runs, but it acts only if the task is still RUNNING. A
        // finished task makes the late timeout do nothing.
        initDataTask.execute(param);
        // 超时处理
        timeoutHandler.postDelayed(() -> Start.this.cancelInitTask(), 30000);
    }

    private void cancelInitTask() {
        if ((initDataTask != null) && (initDataTask.getStatus() == AsyncTask.Status.RUNNING)) {
            initDataTask.cancel(true);
            // The cancelled task skips onPostExecute, so its progress dialog is closed here.
            ViewUtils.dismissDialog(Start.this, progressDialog);
            timeoutHandler.sendEmptyMessage(1);
        }
    }

    // 发送程序运行日志
    public void reportSavedException() {
        // The stored message is prefixed with the version name before upload. An empty errorMsg
        // sends nothing.
        Map<String, String> info = prefsStore.getAllPreferences("EXCEPTION");
        if ((info != null) && !info.isEmpty()) {
            String errorMsg = info.get("errorMsg").toString();
            if (errorMsg.length() > 0) {
                Map<String, String> param = new HashMap<>();
                param.put("ct", "0");
                param.put("errorMsg", "Version：" + SoftUpdater.getVersionName(this) + "," + errorMsg);
                param.put("URL", HttpUtil.baseUrl + "/ajax/SaveExceptionInfo.ashx");
                new ExceptionReportTask().execute(param);
            }
        }
    }

    /* 测试服务主机连接任务 */
    public class ConnectionTestTask extends AsyncTask<Map<String, String>, Integer, String> {
        /**
         * The host that this probe tests, and the one kept if the probe succeeds.
         */
        private final String serviceRoot;

        public ConnectionTestTask(String serviceRoot) {
            this.serviceRoot = serviceRoot;
        }

        // 重新获取服务节点信息
        private String getAlternateRoot(String ws) {
            // Example: if a saved custom host fails, ServiceRoot is chosen; if ServiceRoot fails,
            // ServiceRoot2 is chosen. The chosen host is not probed again.
            String ws1 = getString(R.string.ServiceRoot);
            String ws2 = getString(R.string.ServiceRoot2);
            return ws.equals(ws1) ? ws2 : ws1;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Map<String, String>... args) {
            // "URL" is removed so that only the remaining entries go as request parameters. Here
            // none remain.
            Map<String, String> param = args[0];
            String url = param.get("URL");
            param.remove("URL");
            return HttpUtil.httpGet(url, param);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // 若测试连接成功，则使用当前连接节点
            String ws = (result != null && result.equals("ok"))
                    ? serviceRoot
                    : getAlternateRoot(serviceRoot);
            // Only an exact "ok" keeps the probed host; null or any other reply switches to the
            // alternate. The chosen host is saved as WebHost, so the next launch probes it first.
            HttpUtil.baseUrl = ws;
            Map<String, String> rootPrefs = prefsStore.getAllPreferences("ServiceRoot");
            rootPrefs = rootPrefs == null ? new HashMap<>() : rootPrefs;
            rootPrefs.put("WebHost", ws);
            prefsStore.putAllPreferences("ServiceRoot", rootPrefs);
            // When the database was just created, the notice opens from InitDataTask instead of
            // from here.
            if (DatabaseHelper.databaseIsNew)
                startInitTask(); // 若数据库是新建的，则从服务器获取配置数据并初始化数据表
            else {
                reportSavedException();
                openNoticeAfterDelay();
            }
        }
    }

    /* 上传程序运行日志 */
    public class ExceptionReportTask extends AsyncTask<Map<String, String>, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Map<String, String>... args) {
            Map<String, String> param = args[0];
            String url = param.get("URL");
            param.remove("URL");
            // The remaining map entries ("ct", "errorMsg") are sent as the POST parameters.
            return HttpUtil.httpPost(url, param);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The stored log is cleared whatever the reply is, including null.
            prefsStore.clearPreferences("EXCEPTION");
        }
    }

    /* 获取并保存矩阵配置数据任务 */
    public class InitDataTask extends AsyncTask<Map<String, String>, Long, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This runs on the UI thread before the download starts, so the dialog is visible for
            // the whole request.
            ViewUtils.showProgress(Start.this, progressDialog, "正在初始化数据，请稍候...");
        }

        @Override
        protected String doInBackground(Map<String, String>... args) {
            Map<String, String> params = args[0];
            String url = params.get("URL");
            params.remove("URL");
            // The result stays "" when the POST throws, and the empty string then fails in
            // onPostExecute's decoding.
            String result = "";
            try {
                result = HttpUtil.httpPost(url, params);
            } catch (Exception ex) {
                ViewUtils.showProgress(Start.this, progressDialog, "系统错误");
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The decoded text holds red config before "=" and blue config after it. Both
                // parsed lists are merged and saved in one call.
                String[] groups = LotteryUtils.decompressBase64(result).split("=");
                // 红号
                ArrayList<String[]> list = parseConfigItems(groups[0], true);
                // 蓝号
                ArrayList<String[]> listBlue = parseConfigItems(groups[1], false);
                list.addAll(listBlue);
                // 保存矩阵配置信息
                int count = dbHelper.saveRecords(list);
                ViewUtils.dismissDialog(Start.this, progressDialog);
                // A count of zero or less shows the failure message but still continues to the
                // notice.
                if (count > 0)
                    ViewUtils.dismissDialog(Start.this, progressDialog);
                else
                    ViewUtils.showMessage(Start.this, "初始化失败，请进入会员中心更新矩阵进行初始化！");
                // This is reached on both success and a zero count. An exception skips it, so the
                // start screen stays open.
                openNoticeAfterDelay();
            } catch (Exception ex) {
                ViewUtils.showMessage(Start.this, "初始化出错！" + ex.getMessage());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The task is cancelled and dropped so that its callbacks no longer touch this activity.
        if (initDataTask != null) {
            initDataTask.cancel(true);
            initDataTask = null;
        }
        // A null token removes every pending runnable and message, including the 30-second cancel.
        timeoutHandler.removeCallbacksAndMessages(null);
        // The dialog is dismissed here so it does not stay attached to a destroyed activity.
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
