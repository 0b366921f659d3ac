/*
 * Lets the user pick a membership period, shows its price, offers two payment buttons, and after
 * the user confirms payment posts an order to the server on a background task. onCreate loads
 * userId and inviterId from the stored "userInfo" profile before preselecting a period, because
 * updatePriceText reads inviterId to decide on the 10% discount. computePrice and submitOrder both
 * derive the shared orderType field from the checked radio button. On a successful reply,
 * OrderTask stores the order fields under "neworder" in preferences and, once the dialog is
 * closed, moves on to MemberCenter.
 */
package com.valnolix.main;

import app.lottery.BaseActivity;
import app.lottery.HttpUtil;
import app.lottery.LotteryUtils;
import app.lottery.PayUtils;
import app.lottery.PreferencesHelper;
import app.lottery.ViewUtils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valnolix.controls.MyButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrder extends BaseActivity{

    ProgressDialog progressDialog;
    MyButton createOrderButton;
    RadioGroup monthGroup;
    LinearLayout actionLayout;
    TextView priceText;
    PreferencesHelper store;
    Button alipayButton;
    Button wechatButton;
    /**
     * Server order type code, rewritten from the checked radio button: "0" one month, "2" half
     * year, "3" one year, "9" the VIP option.
     */
    String orderType;
    String periodLabel;
    int trialDays = 7;
    /**
     * Filled from the stored AID in onCreate and sent as UserID; stays empty when no profile is
     * stored.
     */
    String userId = "";
    String unusedText = "";
    int discountFlag = 0;
    /**
     * Stays "0" unless the stored profile has an Inviter; any value that parses to a positive
     * integer turns on the discounted price.
     */
    String inviterId = "0";

    /**
     * Raw-typed AsyncTask whose doInBackground and onPostExecute only forward to the typed
     * helpers, so its single argument must be a Map holding a "URL" entry and its result a String.
     */
    public class OrderTask extends AsyncTask{

        // 判断不同情况下的用户开通情况，并给出相应的提示

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ViewUtils.showProgress(CreateOrder.this, progressDialog, "正在提交订单...");
        }

        protected String requestOrder(Map... params) {
            Map postData = params[0];
            String url = (String) postData.get("URL");
            // URL is taken out so it is not posted as a form field; this mutates the map the
            // caller built.
            postData.remove("URL");
            return HttpUtil.httpPost(url, postData);
        }

        protected void handleOrderResponse(String result) {
            // Dismissed first so the progress dialog closes on every outcome, including a JSON
            // parse error.
            ViewUtils.dismissDialog(CreateOrder.this, progressDialog);
            super.onPostExecute(result);
            String errMsg = "";
            Map orderMap = new HashMap();
            try{
                JSONObject objResult = new JSONObject(result);
                // A reply without a boolean "success" key throws JSONException and ends in the
                // system error message.
                if (objResult.getBoolean("success") == true) {
                    // 创建订单成功
                    JSONObject data = objResult.getJSONObject("data");
                    // 生成新的开通DateRange
                    String oldDateRang = data.getString("StartDate") + "|" + data.getString("EndDate");
                    String newDateRang = LotteryUtils.encrypt(oldDateRang);
                    orderMap.put("OrderID", data.getString("OrderID"));
                    orderMap.put("OrderDate", data.getString("OrderDate"));
                    orderMap.put("OrderTimes", data.getString("OrderTimes"));
                    orderMap.put("DateRange", newDateRang);
                    // Every order created here is stored with Status "0", whereas Login stores the
                    // server's OrderStatus.
                    orderMap.put("Status", "0");
                    // putAllPreferences reports success as a boolean; on false the code falls
                    // through to the error message below.
                    if (store.putAllPreferences("neworder", orderMap)) {
                        new AlertDialog.Builder(CreateOrder.this)
                                .setTitle("提示")
                                .setMessage("我们会尽快核实您的付款，如属实则会第一时间为你开通服务，请耐心等候！")
                                .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent i = new Intent(CreateOrder.this, MemberCenter.class);
                                        startActivity(i);
                                        CreateOrder.this.finish();
                                    }
                                })
                                .show();
                        // Returning here skips the shared error message at the end.
                        return;
                    } else
                        errMsg = "写入配置文件失败！请联系客服！";
                } else {
                    errMsg = "创建订单失败！" + objResult.getString("info");
                }
            }catch (JSONException ex){
                errMsg = "系统错误！" + ex.getMessage();
            }
            // Reached on each failure path with errMsg set by whichever branch failed.
            ViewUtils.showMessage(CreateOrder.this, errMsg);
        }

        protected void onPostExecute(Object result) {
            handleOrderResponse((String)result);
        }

        protected Object doInBackground(Object[] params) {
            return requestOrder((Map[])params);
        }
    }

    /**
     * Recomputes orderType from the checked button, falling back to "0" when the id matches none
     * of the four, then posts UserID, OrderID, OrderTypeID and the endpoint URL.
     */
    private void submitOrder(String orderId) {

        // orderType根据radioButton来确定
        int radioButtonId = monthGroup.getCheckedRadioButtonId();
        if (radioButtonId == R.id.rdoMonth_1) {

            orderType = "0";
        } else if (radioButtonId == R.id.rdoMonth_6) {

            orderType = "2";
        } else if (radioButtonId == R.id.rdoMonth_12) {

            orderType = "3";
        } else if (radioButtonId == R.id.rdoMonth_vip) {

            orderType = "9";
        } else {
            orderType = "0";
        }
        Map<String, String> orderMap = new HashMap<String, String>();
        orderMap.put("UserID", userId);
        orderMap.put("OrderID", orderId);
        orderMap.put("OrderTypeID", orderType);
        // The URL travels inside the map and is removed again in requestOrder before posting.
        orderMap.put("URL", HttpUtil.baseUrl + "/ajax/createOrder.ashx");
        // 下面代码表示调用异步线程提交orderMap数据。
        new OrderTask().execute(new Map[]{orderMap});
    }

    /**
     * Returns the whole price for the checked period and, as a side effect, sets orderType and
     * periodLabel: 20 for one month, 88 for half a year, 138 for one year, 398 for the VIP option;
     * an unmatched id gives 20 and the one-month label.
     */
    private int computePrice() {

        int result = 20;
        // orderType根据radioButton来确定
        int radioButtonId = monthGroup.getCheckedRadioButtonId();
        if (radioButtonId == R.id.rdoMonth_1) {

            orderType = "0";
            periodLabel = "1个月";
        } else if (radioButtonId == R.id.rdoMonth_6) {

            orderType = "2";
            periodLabel = "半年";
            result = 88;
        } else if (radioButtonId == R.id.rdoMonth_12) {

            orderType = "3";
            periodLabel = "1年";
            result = 138;
        } else if (radioButtonId == R.id.rdoMonth_vip) {

            orderType = "9";
            periodLabel = "50年";
            result = 398;
        } else {
            periodLabel = "1个月";
            result = 20;
        }
        return result;
    }

    private void setupListeners() {
        ViewUtils.styleOrangeButton(createOrderButton);
        alipayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 验证支付宝安装情况后，再进行支付宝支付
                if (!PayUtils.isAlipayInstalled(CreateOrder.this))
                    ViewUtils.showMessage(CreateOrder.this, "检测到您未安装支付宝客户端");
                else
                    PayUtils.pay(CreateOrder.this, "YOUR_ALIPAY_PAYMENT_CODE");
            }
        });
        wechatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showWechatPayDialog();
            }
        });
        // This button only asks whether payment is done; the order is submitted only after the
        // positive choice, and the negative choice does nothing.
        createOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(CreateOrder.this)
                        .setTitle("提示")
                        .setMessage("请确保付款后再点击此按钮，是否已支付成功？")
                        .setNegativeButton("未支付", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton("已支付", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The only caller, and it always passes an empty order id.
                                submitOrder("");
                            }
                        })
                        .show();
            }
        });
    }


    /**
     * childIndex is a position inside the radio group, so that child must be a RadioButton; an
     * index past the last child gives null from getChildAt and fails on setChecked.
     */
    private void selectMonth(int childIndex) {
        RadioButton radioButton = (RadioButton) monthGroup.getChildAt(childIndex);
        radioButton.setChecked(true);
        // setChecked already fires the group's change listener once it is registered, so the price
        // may be set twice; the explicit call keeps it in step either way.
        updatePriceText();
    }

    private void updatePriceText() {
        int price = computePrice();
        // Discount example: one year gives 138 * 0.9 = 124.2, Math.ceil rounds up to 125, shown as
        // "¥ 125  (9折)"; one month gives 18.
        if (LotteryUtils.parseIntOrDefault(inviterId, 0) > 0) {
            Double discountPrice = Math.ceil(price * 0.9);
            priceText.setText("¥ " + discountPrice.intValue() + "  (9折)");
        } else
            priceText.setText("¥ " + price);
    }

    /**
     * Only shows a layout in a dialog with a close button; nothing is read back from it.
     */
    private void showWechatPayDialog() {
        // 获取WechatPay弹出框
        LayoutInflater inflater = LayoutInflater.from(CreateOrder.this);
        View dialogView = inflater.inflate(R.layout.wechat_pay_pop, null);
        // 初始化对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(CreateOrder.this);
        builder.setTitle("微信支付");
        // 加载对话框
        builder.setView(dialogView);
        builder.setNegativeButton("关闭", null);
        builder.show();
    }

    private void showPaymentNotice() {

        // 加载对话框
        LayoutInflater inflater = LayoutInflater.from(CreateOrder.this);
        // The inflated layout must contain llTips, where the notice text is added.
        View dialogView = inflater.inflate(R.layout.matrix_win_analyse, null);

        LinearLayout llTips = (LinearLayout) dialogView.findViewById(R.id.llTips);
        TextView tipsText = ViewUtils.createTextView(this);
        tipsText.setTextColor(Color.parseColor("#B59363"));
        // Four numbered notes on manual review of payments, the night-time review delay,
        // contacting support, and returning to this screen after paying.
        tipsText.setText("" +
                "1.付款后需要人工审核，不会即时开通，通常几分钟到一个小时内审核开通。\n" +
                "2.零点以后付款的订单要8点后才能审核，请注意！。\n" +
                "3.如果超过1小时仍未开通或者付款后想快点开通，请与我们联系（底部和会员中心有联系方式）！\n" +
                "4.本购买会员的流程共有4步，付款后要返回本界面继续完成后面的步骤。");
        llTips.addView(tipsText);

        AlertDialog.Builder helpBuilder = new AlertDialog.Builder(CreateOrder.this);
        helpBuilder.setTitle("付款须知");
        helpBuilder.setView(dialogView);
        helpBuilder.setNegativeButton("关闭", null);
        helpBuilder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_order);
        // 开通时间Bundle 暂时未使用
        Bundle dateRangeInfo = this.getIntent().getBundleExtra("orderInfo");

    /*初始化IO存储*/
        this.store = new PreferencesHelper(this);

    /*初始化ProgressDialog*/
        progressDialog = new ProgressDialog(this);

    /*查找UI*/
        priceText = (TextView) findViewById(R.id.textMoney);
        monthGroup = (RadioGroup) findViewById(R.id.rdoGroup);
        actionLayout = (LinearLayout) findViewById(R.id.llAction);
        alipayButton = (Button) findViewById(R.id.btnCreate_zfb);
        wechatButton = (Button) findViewById(R.id.btnCreate_wx);
        createOrderButton = (MyButton) findViewById(R.id.btnCreateOrder);

        // Without a network the method returns here, so no profile is loaded, no period is
        // selected and no button listeners are set.
        if (!HttpUtil.isNetworkAvailable(this)) {

            ViewUtils.showMessage(this, "没有网络，请检查网络设置");
            return;
        }
        // 获取用户资料
        Map<String, Object> userInfo = store.getAllPreferences("userInfo");
        // A missing or empty profile leaves userId "" and inviterId "0".
        if (userInfo == null || userInfo.isEmpty()) {

        } else {

            // A non-empty profile must contain AID, since toString is called on it directly.
            userId = userInfo.get("AID").toString();
            inviterId = userInfo.get("Inviter") == null ? "0" : userInfo.get("Inviter").toString();
        }

        // Registered before selectMonth so the preselection and every later change refresh the
        // price.
        monthGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updatePriceText();
            }
        });
        // Preselects the third child of the group, whichever period the layout puts there.
        selectMonth(2);
        setupListeners();

        showPaymentNotice();
    }

    @Override
    protected void onDestroy() {

        // Dismissed before super.onDestroy so the dialog window is not left attached to a
        // destroyed activity.
        if (progressDialog != null && progressDialog.isShowing()) {

            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
