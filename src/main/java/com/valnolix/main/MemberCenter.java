/*
 * Member-center screen that shows the stored account, the end date of the active order and any
 * pending order, and sends taps on to registration, ordering, sync, matrix update, password change
 * and other screens. onCreate binds the views, reads the "userInfo", "order" and "neworder"
 * preference groups through userStore, and feeds them to showUserInfo, showOrderRange and
 * showNewOrder. Network calls run in AsyncTask subclasses that each take a one-element Map. Its
 * "URL" entry names the endpoint and the remaining entries become query parameters. Their
 * post-execute handlers update the views and preferences on the UI thread and close the shared
 * progressDialog. The fields registered, accountId and paidUser decide which actions a tap may
 * start.
 */
package com.valnolix.main;

import app.lottery.BaseActivity;
import app.lottery.HttpUtil;
import app.lottery.LotteryUtils;
import app.lottery.PreferencesHelper;
import app.lottery.ViewUtils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnolix.controls.MyButton;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 用户中心
 * 
 */
public class MemberCenter extends BaseActivity {

	/**
	 * One dialog instance shared by every task and by the share dialog; each caller shows it with
	 * its own message.
	 */
	private ProgressDialog progressDialog; // 进度对话框

	/**
	 * linkText is bound only when showShareDialog inflates its layout, and both ApkUrlTask and the
	 * copy handler depend on that.
	 */
	TextView userNameText, registerDateText, orderLengthText, invitationCodeText,
			createTimeText, rangeDateText, statusText, messageText,
			renewText, refreshText, linkText;
	/**
	 * orderLayout is taken out of container when there is no pending order, when that order
	 * becomes active, or when the user cancels it; actionLayout holds the cancel and pay buttons.
	 */
	LinearLayout messageLayout, orderLayout, container, 	commissionLayout,
	createOrderLayout, nounDescribeLayout,helpLayout, syncLayout, updateMatrixLayout, registerLayout, unbindLayout,
	modifyPasswordLayout, contactUsLayout, aboutLayout,actionLayout, shareLayout;
	MyButton cancelOrderButton, payButton;
	PreferencesHelper userStore;
	/**
	 * Rebuilt on each pay tap to carry serviceTimes to CreateOrder.
	 */
	Bundle orderBundle;
	/**
	 * invitationCode and accountId come from showUserInfo, and an empty accountId means no account
	 * is loaded; orderId and orderStatus come from showNewOrder.
	 */
	String orderStatus = "", invitationCode = "", orderId = "",
			accountId = "";
	/**
	 * registered is set by showUserInfo; paidUser is computed once in onCreate and reset to false
	 * only after a successful unbind.
	 */
	boolean registered, paidUser;
	/**
	 * serviceTimes holds the pending order's length code (see showNewOrder) and is what the pay
	 * button sends on.
	 */
	int pendingRequests = 0, serviceTimes;
	/**
	 * Bound from the share dialog's layout; imageHandler writes the downloaded QR image into it.
	 */
	ImageView qrCodeImage;


	// 获取APK下载链接
	private void loadApkUrl() {
		// ApkUrlTask.request removes "URL" before sending, so this request carries no query
		// parameters.
		Map param = new HashMap();
		param.put("URL", HttpUtil.baseUrl + "/ajax/getApkUrl.ashx");
		// 执行获取下载链接任务
		new ApkUrlTask().execute(param);
	}

	/**
	 * 下载图片
	 * 
	 * @param url
	 */
	private Bitmap downloadBitmap(String url) {
		// Blocks on network I/O, so it must run off the UI thread. It returns null if any step
		// throws, such as a malformed URL or a connection failure, and also when BitmapFactory
		// cannot decode the bytes.
		Bitmap bitmap = null;
		URL imageUrl;
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			imageUrl = new URL(url);
			conn = (HttpURLConnection) imageUrl.openConnection();
			// The 6000 ms limit covers only establishing the connection, not reading the image.
			conn.setConnectTimeout(6000);// 设置超时
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.connect();
			is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Created during field initialisation on the UI thread, so handleMessage runs there and may
	 * touch views. Message 0 carries the QR bitmap, which may be null, and ends the progress that
	 * showShareDialog started.
	 */
	private Handler imageHandler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case 0:
				Bitmap bitmap = (Bitmap) message.obj;
				qrCodeImage.setImageBitmap(bitmap);
				ViewUtils.dismissDialog(MemberCenter.this, progressDialog);
				break;
			}
		}
	};

	// 显示分享对话框
	private void showShareDialog() {
		// Inflated with no parent because the view becomes the AlertDialog's content.
		View layout = LayoutInflater.from(this).inflate(R.layout.member_share,
				null);
		TextView txtInviteCode = (TextView) layout
				.findViewById(R.id.txtInviteCode);
		// Kept in fields so that imageHandler and ApkUrlTask, which finish later, can reach this
		// dialog's views; each opening replaces them with the new dialog's views.
		qrCodeImage = (ImageView) layout.findViewById(R.id.imgQRCode);
		linkText = (TextView) layout.findViewById(R.id.txtLink);
		TextView txtCopy = (TextView) layout.findViewById(R.id.txtCopy);
		// 设置邀请码
		txtInviteCode.setText(invitationCode);

		// 点击复制
		txtCopy.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies whatever the link view shows at tap time, so a tap before ApkUrlTask
				// finishes copies the layout's initial text.
				clipboard.setText(linkText.getText());
				ViewUtils.showMessage(MemberCenter.this, "已复制到剪贴板！");
			}
		});

		// 显示对话框
		ViewUtils.showProgress(this, progressDialog, "请稍候...");

		// 获取APK下载链接
		loadApkUrl();

		// The download runs on a worker thread, and the result goes back through imageHandler
		// because views may only be changed on the UI thread.
		new Thread(new Runnable() {
			public void run() {
				// 下载二维码
				String qrcode = HttpUtil.baseUrl + "/images/apk.png";
				Bitmap bitmap = downloadBitmap(qrcode);
				// 告诉主Activity下载完成。
				Message message = new Message();
				message.what = 0;
				message.obj = bitmap;
				imageHandler.sendMessage(message);
			}
		}).start();

		// Shown at once; the link and QR image fill in as the two requests complete, in either
		// order.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("分享好友");
		builder.setView(layout);
		builder.setNegativeButton("关闭", null);
		builder.show();
	}

	// 显示订单有效范围
	private void showOrderRange() {
		// Reads the "order" group. DateRange holds an encrypted "start|end" string written by
		// OrderStatusTask. For Status "3" and a decrypted value "start|end", only the first ten
		// characters of end are shown. A lower status, or a value with no second part, shows "无".
		Map dic = userStore.getAllPreferences("order");
		if (dic == null || dic.isEmpty()) {
			rangeDateText.setText("生效订单：无");
		} else {
			int status = LotteryUtils.parseIntOrDefault(dic.get("Status")
					.toString(), 0);
			String dateRange = LotteryUtils.decrypt(dic.get("DateRange")
					.toString());
			// split takes a regular expression, so the pipe is escaped; a bare "|" would match the
			// empty string.
			String[] sdateRange = dateRange.split("\\|");
			String rangeText = "无";
			// OrderStatusTask stores an empty DateRange for statuses below 3, so only status 3 and
			// above has dates to show.
			if (status >= 3 && sdateRange != null && sdateRange.length >= 2) {
				rangeDateText.setText("生效订单：截止至 " + sdateRange[1].substring(0, 10));
			} else {
				rangeDateText.setText("生效订单：截止至 " + rangeText);
			}
		}
	}

	/**
	 * Hides the renew link, then reads the "neworder" group. With no pending order it removes the
	 * order panel and both action buttons. Otherwise it hides the message panel, records orderId
	 * and serviceTimes, and fills in the date and length. For status 0 it also asks the server for
	 * the current state.
	 */
	public void showNewOrder() {
		String times = "1个月", status = "";
		
		// 隐藏续费按钮
		renewText.setVisibility(View.GONE);

		Map dic = userStore.getAllPreferences("neworder");
		if (dic == null || dic.isEmpty()) {
			//没有申请订单，则不能取消、支付
			container.removeView(orderLayout);
			actionLayout.removeView(cancelOrderButton);
			actionLayout.removeView(payButton);
		} else {
			messageLayout.setVisibility(View.GONE);
			orderId = dic.get("OrderID").toString();
			serviceTimes = LotteryUtils.parseIntOrDefault(dic.get("OrderTimes")
					.toString(), 0);

			int statusid = LotteryUtils.parseIntOrDefault(dic.get("Status")
					.toString(), 0);

			// Status 0 means awaiting review. loadNewOrder starts OrderStatusTask, which sets
			// statusText when it returns, so the text is not set here for that case.
			if (statusid == 0) {
				loadNewOrder();
				status = "待审核";
			} else {
				status = "";
			}

			// Maps the OrderTimes code to a display length: 0→1 month, 1→3 months, 2→6 months, 3→1
			// year, 4→3 years, 9→50 years. Any other code keeps the default of one month. For
			// example, "3" parses to 3 and shows "1年".
			switch (serviceTimes) {
			case 0:
				times = "1个月";
				break;
			case 1:
				times = "3个月";
				break;
			case 2:
				times = "6个月";
				break;
			case 3:
				times = "1年";
				break;
			case 4:
				times = "3年";
				break;
			case 9:
				times = "50年";
				break;
			}
			orderStatus = status;
			createTimeText.setText(dic.get("OrderDate").toString());
			orderLengthText.setText(times);
			
			// Any nonzero status leaves status empty, so statusText is cleared.
			if (statusid != 0) {
				orderStatus = status;
				// 显示订单状态
				statusText.setText(orderStatus);
			}

		}

	}

	/**
	 * 在界面显示用户信息
	 * 
	 * @param dic
	 *            用户信息字典（可为null）
	 */
	public void showUserInfo(Map dic) {
		// A non-empty map must contain AccountName, RegisterDate and AID; a missing InvitationCode
		// shows "未知". Null or an empty map resets the screen to the no-account state. That clears
		// the texts, sets registered to false and accountId to empty, hides refresh, shows the
		// message panel and removes the order panel and buttons. Unbind reuses this path.
		if (dic != null && !dic.isEmpty()) {
			String accountName = dic.get("AccountName").toString();
			String registerDate = dic.get("RegisterDate").toString();
			invitationCode = dic.get("InvitationCode") == null ? "未知" : dic
					.get("InvitationCode").toString(); // 邀请码

			// 显示信息
			userNameText.setText(accountName);
			registerDateText.setText("注册日期：" + registerDate);
			invitationCodeText.setText("我的邀请码：" + invitationCode);
			// Commission, password and unbind taps depend on this value.
			accountId = dic.get("AID").toString();
			registered = true;
		} else {
			// 清空显示文本
			userNameText.setText("");
			registerDateText.setText("");
			invitationCodeText.setText("");
			rangeDateText.setText("");
			registered = false;
			accountId = "";
			// 隐藏刷新按钮，显示提示信息
			refreshText.setVisibility(View.GONE);
			messageLayout.setVisibility(View.VISIBLE);
			container.removeView(orderLayout);
			// 不显示取消和支付按钮
			actionLayout.removeView(payButton);
			actionLayout.removeView(cancelOrderButton);
		}
	}

	/**
	 * The response body is used as the download link exactly as returned. linkText must already be
	 * bound, which showShareDialog does before starting this task.
	 */
	public class ApkUrlTask extends AsyncTask<Map, Void, String> {
		@Override
		protected String doInBackground(Map... params) {
			return request(params);
		}

		@Override
		protected void onPostExecute(String result) {
			showResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * 执行请求
		 * 
		 * @param params
		 * @return
		 */
		protected String request(Map... params) {
			// Only the first map is used. Removing "URL" from the caller's map leaves the other
			// entries as query parameters; for example, {AID, URL} from loadNewOrder becomes a GET
			// on that endpoint with just AID.
			Map dict = params[0];
			String url = (String) dict.get("URL");
			dict.remove("URL");
			return HttpUtil.httpGet(url, dict);
		}

		/**
		 * 显示应用程序连接
		 * 
		 * @param apkUrl
		 *            下载链接
		 */
		protected void showResult(String apkUrl) {
			super.onPostExecute(apkUrl);
			linkText.setText(apkUrl);
		}

	}

	/**
	 * 取新订单
	 * 
	 */
	public void loadNewOrder() {
		// 取出保存的用户信息
		Map dic = userStore.getAllPreferences("userInfo");
		// Returns without a request when no account is stored, so refresh does nothing for
		// unregistered users. The AID is read from preferences, not from the accountId field.
		if (dic == null || dic.isEmpty()) {
			return;
		}

		String accountId = dic.get("AID").toString(); // 账号ID
		// 初始化map
		Map param = new HashMap();
		param.put("AID", accountId);
		param.put("URL", HttpUtil.baseUrl + "/ajax/GetNewOrder.ashx");

		// 读取最新订单
		new OrderStatusTask().execute(param);
	}


	public class OrderStatusTask extends AsyncTask<Map, Void, String> {
		@Override
		protected String doInBackground(Map... params) {
			return request(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleOrderStatus(result);
		}

		protected void onPreExecute() {
			super.onPreExecute();
			pendingRequests++;
			// 显示加载框
			ViewUtils.showProgress(MemberCenter.this, progressDialog,
					"正在获取订单状态...");
		}

		/**
		 * 执行请求
		 * 
		 * @param params
		 * @return
		 */
		protected String request(Map... params) {
			Map dict = params[0];
			String url = (String) dict.get("URL");
			dict.remove("URL");
			return HttpUtil.httpGet(url, dict);
		}

		/**
		 * Closes the progress first so it ends on every outcome. It expects {success, data}, where
		 * data is parsed again as its own JSON object. Any parse failure or missing key lands in
		 * the catch and shows the failure message.
		 */
		protected void handleOrderStatus(String result) {
			super.onPostExecute(result);
			// 对话框消失
			ViewUtils.dismissDialog(MemberCenter.this, progressDialog);
			try {
				JSONObject json = new JSONObject(result);
				// 是否成功运行
				boolean success = json.getBoolean("success");

				if (success) {
					JSONObject data = new JSONObject(json.getString("data"));
					// 取得订单状态
					int orderStatus = LotteryUtils.parseIntOrDefault(data
							.getString("OrderStatus"), 0);
					Map dic = userStore.getAllPreferences("order");
					String dateRange = data.getString("StartDate") + "|"
							+ data.getString("EndDate");
					// Dates are encrypted only from status 3 up; for example, StartDate S and
					// EndDate E give encrypt("S|E").
					String encryptDate = (orderStatus < 3) ? "" : LotteryUtils.encrypt(dateRange);

					// Status 3 makes the order active. Its status and range go into "order", the
					// range text is refreshed, and the pending panel and "neworder" group are
					// dropped, so the next start shows no pending order. Statuses other than 0 and
					// 3 change nothing.
					if (orderStatus == 3) { // 有效订单
						// Stored as text because showOrderRange reads it back with toString and
						// parses it.
						dic.put("Status", orderStatus + ""); // 状态值
						dic.put("DateRange", encryptDate); // 时间范围
						userStore.putAllPreferences("order", dic);

						// 显示订单有效范围
						showOrderRange();
						
						//成功生效则不显示当前申请订单
						container.removeView(orderLayout);
						userStore.clearPreferences("neworder");
						
					} else if (orderStatus == 0) { // 待审核
						statusText.setText("待审核");
					}
				} else {
					// An unsuccessful response is also shown as awaiting review.
					statusText.setText("待审核");
				}
			} catch (Exception e) {
				ViewUtils.showMessage(MemberCenter.this, "获取订单状态失败！");
			}
		}
	}
	/**
	 * The server replies with the plain text "ok" on success; any other body counts as failure.
	 */
	public class UnbindPhoneTask extends AsyncTask<Map, Void, String> {
	    protected String request(Map... params) {
	        Map dict = params[0];
	        String url = (String) dict.get("URL");
	        dict.remove("URL");
	        return HttpUtil.httpGet(url, dict);
	    }
	
	    @Override
	    protected String doInBackground(Map[] params) {
	        return request(params);
	    }
	    @Override
	    protected void onPostExecute(String result) {
	        showUnbindResult(result);
	    }
	
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        ViewUtils.showProgress(MemberCenter.this, progressDialog, "正在解绑...");
	
	    }
	
	    protected void showUnbindResult(String result) {
	        super.onPostExecute(result);
	
	        // On success all three preference groups are cleared. showOrderRange then finds an
	        // empty "order" map, and showUserInfo(null) resets the views, registered and
	        // accountId. paidUser is set to false so matrix update is refused.
	        if (result.equals("ok")) { // 清空保存的信息
	            userStore.clearPreferences("userInfo");
	            userStore.clearPreferences("order");
	            userStore.clearPreferences("neworder");
	
	            showOrderRange();
	            showUserInfo(null);
	            paidUser=false;
	        }
	
	        // Closed after the local updates; the message depends on the same "ok" check.
	        ViewUtils.dismissDialog(MemberCenter.this, progressDialog);
	        ViewUtils.showMessage(MemberCenter.this,
	                result.equals("ok") ? "已解除手机绑定" : "解绑失败");
	      }
    }

	/**
	 * The query is started from the commission tap with the account's AID.
	 */
	public class CommissionTask extends AsyncTask<Map, Void, String> {
		@Override
		protected String doInBackground(Map... params) {
			return request(params);
		}

		@Override
		protected void onPostExecute(String result) {
			showCommission(result);
		}

		protected void onPreExecute() {
			super.onPreExecute();
			ViewUtils.showProgress(MemberCenter.this, progressDialog, "正在查询...");
		}

		/**
		 * 执行请求
		 * 
		 * @param params
		 * @return
		 */
		protected String request(Map... params) {
			Map dict = params[0];
			String url = (String) dict.get("URL");
			dict.remove("URL");
			return HttpUtil.httpGet(url, dict);
		}

		/**
		 * 显示我的佣金
		 * 
		 * @param result
		 */
		protected void showCommission(String result) {
			super.onPostExecute(result);
			ViewUtils.dismissDialog(MemberCenter.this, progressDialog);
			try {
				JSONObject json = new JSONObject(result);
				// 是否成功运行
				boolean success = json.getBoolean("success");
				if (success) {
					// 获取账户信息
					JSONObject data = new JSONObject(json.getString("data"));
					// All three amounts are required; a missing one throws and shows the generic
					// error. Doubles are joined with Double.toString, so 41 shows as "¥41.0".
					double totalMoney = data.getDouble("TotalMoney"), extractedMoney = data
							.getDouble("ExtractedMoney"), canExtractMoney = data
							.getDouble("CanExtractMoney");
					// 加载layout
					LayoutInflater inflater = LayoutInflater
							.from(MemberCenter.this);
					// Reuses the matrix_win_analyse layout, adding the totals to
					// llContainer_analyse and the rules to llTips.
					View layout = inflater.inflate(
							R.layout.matrix_win_analyse, null);
					LinearLayout llContainer = (LinearLayout) layout
							.findViewById(R.id.llContainer_analyse);
					TextView txtAccount = ViewUtils
							.createTextView(MemberCenter.this);
					txtAccount.setTextSize(16);
					txtAccount.setText("总额：¥" + totalMoney + "\n\n"
							+ "已提现：¥" + extractedMoney + "\n\n" + "可提现：¥"
							+ canExtractMoney);
					llContainer.addView(txtAccount);

					LinearLayout tipLayout = ((LinearLayout) layout
							.findViewById(R.id.llTips));
					TextView txtTips = ViewUtils
							.createTextView(MemberCenter.this);
					txtTips.setTextColor(Color.parseColor("#B59363"));
					txtTips
							.setText("分享赚佣金规则:\n1.将您的邀请码告诉您的好友，您的好友注册时填写您的邀请码，"
									+ "注册成功后您和您的好友就关联了起来，当您的好友付费开通会员时，您将获得本次服务金额的30%作为佣金"
									+ "（如：年费会员138元，则佣金是41元），您的好友付费时也可以享受9折的优惠。\n2.您的好友以后的每一次付费（续费），您都可以获得30%的佣金。"
									+ "\n3.佣金上不封顶，多劳多得。\n4.佣金累积到一定金额可以申请提现（目前仅支持网页版申请提现,网址：www.lottery-app.example）。"
									+ "\n5.如对本规则有疑问，请与我们联系");
					tipLayout.addView(txtTips);

					// 显示对话框
					AlertDialog.Builder builder = new AlertDialog.Builder(
							MemberCenter.this);
					builder.setTitle("我的佣金");
					builder.setView(layout);
					builder.setNegativeButton("关闭", null);
					builder.show();
				} else {
					ViewUtils.showMessage(MemberCenter.this, "查询佣金失败！");
				}
			} catch (Exception e) {
				// Covers bad JSON, missing keys and inflation errors alike.
				ViewUtils.showMessage(MemberCenter.this, "系统错误");
			}
		}
	}

	/*---------------------响应事件-----------------------*/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be bound before showUserInfo, showOrderRange and showNewOrder run, because
		// those methods write to them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_center);

		// Read once here; a later change in the stored range is not seen until the screen is
		// created again.
		paidUser = LotteryUtils.isDateRangeValid(new PreferencesHelper(this));

		// 初始化对话框
		progressDialog = new ProgressDialog(this);

		// 初始化依赖
		createTimeText = ((TextView) this.findViewById(R.id.txtCreateTime));
		rangeDateText = ((TextView) this.findViewById(R.id.txtRangeDate));
		statusText = ((TextView) this.findViewById(R.id.txtStatus));
		messageText = ((TextView) this.findViewById(R.id.txtMessage));
		userNameText = ((TextView) this.findViewById(R.id.txtUserName));
		registerDateText = ((TextView) this.findViewById(R.id.txtRegisterDate));
		renewText = ((TextView) this.findViewById(R.id.txtRenew));
		refreshText = ((TextView) this.findViewById(R.id.txtFlush));
		invitationCodeText = ((TextView) this
				.findViewById(R.id.txtInvitationCode));
		orderLengthText = ((TextView) this
				.findViewById(R.id.txtOrderDateLength));
		messageLayout = ((LinearLayout) this.findViewById(R.id.llMessage));
		orderLayout = ((LinearLayout) this.findViewById(R.id.llOrder));
		container = ((LinearLayout) this.findViewById(R.id.container));

		createOrderLayout = ((LinearLayout) this
				.findViewById(R.id.llCreateOrder));
		nounDescribeLayout= ((LinearLayout) this
				.findViewById(R.id.llNounDescribe));
		helpLayout= ((LinearLayout) this
				.findViewById(R.id.llHelp));
		syncLayout = ((LinearLayout) this.findViewById(R.id.llSYNC));
		updateMatrixLayout = ((LinearLayout) this .findViewById(R.id.llUpdateMatrix));
		registerLayout = ((LinearLayout) this.findViewById(R.id.llRegister));
		unbindLayout = ((LinearLayout) this.findViewById(R.id.llUnBound));
		modifyPasswordLayout = ((LinearLayout) this .findViewById(R.id.llModifyPassword));
		commissionLayout = ((LinearLayout) this.findViewById(R.id.llMyCommision));
		contactUsLayout = ((LinearLayout) this .findViewById(R.id.llContactUs));
		aboutLayout = ((LinearLayout) this.findViewById(R.id.llAbout));
		shareLayout = ((LinearLayout) this.findViewById(R.id.llShare));
		actionLayout = ((LinearLayout) this.findViewById(R.id.llAction));
		cancelOrderButton = (MyButton) findViewById(R.id.btnCancleOrder);
		payButton = (MyButton) findViewById(R.id.btnPay);
		ViewUtils.styleOrangeButton(payButton);
		ViewUtils.styleOrangeButton(cancelOrderButton);

		// 取出保存的用户信息
		userStore = new PreferencesHelper(this);
		// With a stored account the range and pending order are shown too, and showNewOrder may
		// start OrderStatusTask at once.
		Map mapUser = userStore.getAllPreferences("userInfo");
		// 如果保存了用户信息
		if (mapUser != null && !mapUser.isEmpty()) {
			// 显示用户信息
			showUserInfo(mapUser);
			// 显示订单信息
			showOrderRange();
			showNewOrder();
		} else {
			showUserInfo(null);
		}

		// 分享按钮事件
		shareLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Share needs an account because the dialog shows the invitation code from
				// showUserInfo.
				if (registered == false) {
					ViewUtils.showMessage(MemberCenter.this,
							"请先注册一个账号！如已注册请先同步数据再操作！");
					return;
				}
				showShareDialog();
			}
		});

		// 佣金事件
		commissionLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (registered == false) {
					ViewUtils.showMessage(MemberCenter.this,
							"请先注册一个账号！如已注册请先同步数据再操作！");
					return;
				}
				// CommissionTask.request removes "URL", so only AID is sent.
				Map param = new HashMap();
				param.put("AID", accountId);
				param.put("URL", HttpUtil.baseUrl
						+ "/ajax/GetCommissionInfo.ashx");
				// 查询佣金
				new CommissionTask().execute(param);
			}
		});

		// 注册按钮事件
		registerLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (registered == true) {
					ViewUtils.showMessage(MemberCenter.this, "您已注册，不要重复注册");
				} else {
					Intent intent = new Intent(MemberCenter.this,
							Register.class);
					startActivity(intent);
					// This screen finishes, so back does not return to it.
					finish();
				}
			}
		});

		// 创建订单事件
		createOrderLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (registered == false) {
					ViewUtils.showMessage(MemberCenter.this, "请先注册一个用户");
				} else {
					Intent intent = new Intent(MemberCenter.this,
							CreateOrder.class);
					startActivity(intent);
					finish();
				}
			}
		});
		// 名词解释
		nounDescribeLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MemberCenter.this,
						NounDescribe.class);
				startActivity(intent);
			}
		});
		//帮助手册
		helpLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MemberCenter.this,
						Help.class);
				startActivity(intent);
			}
		});

		// 同步数据按钮事件
		syncLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MemberCenter.this, Login.class);
				startActivity(intent);
				finish();
			}
		});

		// 更新矩阵事件
		updateMatrixLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The confirmation dialog appears only for paid users; "现在更新" opens MatrixUpdate
				// and closes this screen.
				if (paidUser == false) {
					ViewUtils.showMessage(MemberCenter.this, "该功能仅允许付费用户使用");
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							MemberCenter.this);
					builder.setTitle("提示");
					builder.setMessage("更新矩阵比较耗时，请在手机空闲时再执行此操作。");
					builder.setPositiveButton("现在更新",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											MemberCenter.this,
											MatrixUpdate.class);
									startActivity(intent);
									finish();
								}
							});
					builder.setNegativeButton("稍后更新", null);
					builder.show();
				}
			}
		});

		// 修改密码
		modifyPasswordLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// accountId is empty until showUserInfo loads an account, and again after unbind.
				if (accountId == "") {
					ViewUtils.showMessage(MemberCenter.this, "请先同步数据");
				} else {
					Intent intent = new Intent(MemberCenter.this,
							ModifyPassword.class);
					startActivity(intent);
					finish();
				}
			}
		});

		// 解绑点击事件
		unbindLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// An empty accountId means there is no stored account to unbind.
				if (accountId.length() == 0) {
					ViewUtils.showMessage(MemberCenter.this, "您未绑定手机");
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(MemberCenter.this); 
					builder.setTitle("提示"); 
					builder.setMessage("您是否要解除当前手机的绑定？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					              public void onClick(DialogInterface dialog,int which){ 
						              	// Sends the device serial with the account ID so the
						              	// server can match the binding.
						              	String uuid = new PreferencesHelper(MemberCenter.this).getSerial();
						          		Map param = new HashMap();
						          		param.put("AID", accountId);
						          		param.put("UUID", uuid);
						          		param.put("URL", HttpUtil.baseUrl + "/ajax/UnBoundPhone.ashx");
						          		// 解除绑定
						          		new UnbindPhoneTask().execute(param);
					              } 
					        }); 
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int which) { 
					             } 
					         }); 
					builder.show(); 
				}
			}
		});

		// 联系我们事件
		contactUsLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater
						.from(MemberCenter.this);
				View layout = inflater.inflate(
						R.layout.member_center_concat, null);

				// 显示对话框
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MemberCenter.this);
				builder.setTitle("联系方式");
				builder.setView(layout);
				builder.setNegativeButton("关闭", null);
				builder.show();
			}
		});

		// 关于我们事件
		aboutLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MemberCenter.this, About.class);
				startActivity(intent);
				finish();
			}
		});

		// 取消按钮事件
		cancelOrderButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 警告用户取消订单
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MemberCenter.this);
				builder.setTitle("提示");
				builder.setMessage("您是否要取消订单？");
				builder.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// 取消订单
								container.removeView(orderLayout);
								// Cancelling is local only: the panel is removed and "neworder"
								// cleared, and no request is sent.
								userStore.clearPreferences("neworder");
							}
						});
				builder.setNegativeButton("否",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.show();
			}
		});

		// 付款按钮事件
		payButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Passes the pending order's length code to CreateOrder under
				// "orderInfo"/"ServiceTimes"; this screen stays open.
				orderBundle = new Bundle();
				orderBundle.putInt("ServiceTimes", serviceTimes);
				Intent intent = new Intent(MemberCenter.this, CreateOrder.class);
				intent.putExtra("orderInfo", orderBundle);
				startActivity(intent);
			}
		});
		// 延长事件
		renewText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Opens CreateOrder with no order data, unlike the pay button.
				Intent intent = new Intent(MemberCenter.this, CreateOrder.class);
				startActivity(intent);

			}
		});

		// 刷新事件
		refreshText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Queries the server again for the pending order's state.
				loadNewOrder();
			}
		});
		
		//检查网络是否可用
		if (!HttpUtil.isNetworkAvailable(this)) {
			ViewUtils.showMessage(MemberCenter.this, "没有网络，请检查网络设置");
		}
	}

	@Override
	protected void onDestroy() {
		// 释放进度条(防止出现内存泄漏)
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

}
