/*
 * Runs a password-reset screen. A verification code is made on the device and sent to the
 * account's stored email or phone, and the typed code is compared with it before the new password
 * is posted. Tapping the send button makes a fresh code and fetches the account's contact details
 * with UserInfoTask. Depending on which of email and mobile are set, it then asks the user to pick
 * one or goes straight to SendEmailTask or SendSmsTask. Tapping reset checks the inputs, the
 * code's age and its match before running ResetPasswordTask, which a 30-second timeout thread
 * watches.
 */
package com.valnolix.main;

import app.lottery.BaseActivity;
import app.lottery.ViewUtils;
import app.lottery.HttpUtil;
import app.lottery.LotteryUtils;
import app.lottery.PreferencesHelper;
import app.lottery.SmsSender;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valnolix.controls.MyButton;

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

public class ResetPassword extends BaseActivity {
	
	/**
	 * Used only in onCreate, to prefill the login name from the stored "userInfo" preferences.
	 */
	PreferencesHelper storage;
	
	/**
	 * Shared by the email, user-info and reset tasks; its dismiss listener cancels any pending
	 * reset task.
	 */
	private ProgressDialog progressDialog;
	
	MyButton resetButton,sendCodeButton;
	
	EditText loginNameEdit;
	
	EditText passwordEdit;
	
	EditText codeEdit;
	
	LinearLayout actionLayout;
	
	CheckBox showPasswordCheck;
	
	/**
	 * Holds the latest reset request so that cancelResetTask and onDestroy can cancel it; it is
	 * set back to null after cancelling.
	 */
	ResetPasswordTask resetTask;
	
	/**
	 * Stays null until an SMS send succeeds, so onDestroy checks for null before cancelling it.
	 */
	Timer timer;
	
	/**
	 * Set when an email or SMS send reports success; while it is null, the reset listener skips
	 * the expiry check because minutes stays 0.
	 */
	Calendar sendTime;
	
	Calendar currentTime;
	
	/**
	 * Replaced on every tap of the send button, so only the most recently generated code matches
	 * the typed one.
	 */
	String verifyCode = "";
	
	/**
	 * Reset to 60 on each successful SMS send and decremented once per timer tick; its value
	 * travels to handler as msg.what.
	 */
	int countdownSeconds = 60;
	
	/**
	 * Filled together with mobile by UserInfoTask; the send methods and the confirmation messages
	 * read both fields.
	 */
	String email = "";
	
	String mobile = "";
	
	/**
	 * Both radio buttons are recreated each time the choice dialog opens, and the OK handler reads
	 * them when it is clicked.
	 */
	RadioButton emailRadio;
	
	RadioButton mobileRadio;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resetpassword);
        
        resetButton = (MyButton)findViewById(R.id.btnReset);
        loginNameEdit = (EditText)findViewById(R.id.txtLoginName);
        passwordEdit = (EditText)findViewById(R.id.txtPassword);
        codeEdit = (EditText)findViewById(R.id.txtCode);
        sendCodeButton = (MyButton)findViewById(R.id.btnSendMsg);
        actionLayout = (LinearLayout)findViewById(R.id.llAction);
        showPasswordCheck = (CheckBox)findViewById(R.id.cbShowPassword);
        
        storage = new PreferencesHelper(this);
		// When saved user info exists, its AccountName entry prefills the login field so the user
		// can request a code straight away.
		Map<String,Object> userInfo = storage.getAllPreferences("userInfo");
		if(userInfo != null &&!userInfo.isEmpty()) {
			loginNameEdit.setText(userInfo.get("AccountName").toString());
		}
		
		initProgressDialog();
        
        setupListeners();
        
        // Checking the box shows the password as plain text; unchecking it masks the password
        // again.
        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		        }else{
		        	passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		        }
			}
	        
        });
        
        //网络
 		if(!HttpUtil.isNetworkAvailable(this))
 			ViewUtils.showMessage(this, "没有网络，请检查网络设置");
    }
	
	/**
	 * Raw AsyncTask: the caller passes a one-element Map array, request returns the response body,
	 * and handleResult runs on the UI thread.
	 */
	public class ResetPasswordTask extends AsyncTask{

		@Override
		protected Object doInBackground(Object... params) {
			return request((Map<String,Object>[])params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ViewUtils.showProgress(ResetPassword.this, progressDialog, "请稍候...");
		}
		
		@Override
		protected void onPostExecute(Object result) {
			handleResult((String)result);
		}
		
		/**
		 * The "URL" entry is taken out of the map so that only the remaining entries are posted as
		 * parameters. If the post throws, result stays "", and parsing "" in handleResult fails,
		 * so the user sees the system-error message with the parser's text.
		 */
		protected String request(Map<String,Object>... params) {

			Map<String,Object> param = params[0];
	    	String url = (String) param.get("URL");
	    	param.remove("URL");
	    	
	    	String result = "";
	    	try {
				result = HttpUtil.httpPost(url, param);
			} catch (Exception e) {
				ViewUtils.showProgress(ResetPassword.this, progressDialog, "系统错误");
			}
			
	    	return result;
		}

		/**
		 * The progress dialog is dismissed first; its dismiss listener also clears resetTask.
		 */
		protected void handleResult(String result) {
			super.onPostExecute(result);
			ViewUtils.dismissDialog(ResetPassword.this, progressDialog);	
			
			String info = "";
			try {
				JSONObject jsonObj = new JSONObject(result);
				boolean success = jsonObj.getBoolean("success");
				if (success) {
					success = jsonObj.getBoolean("success");
					info = jsonObj.getString("info");
					if(success){
						// On success, closing the dialog opens Login and finishes this screen, and
						// the return skips the generic message below.
						new AlertDialog.Builder(ResetPassword.this)
			            .setTitle("提示")
			            .setMessage("重置密码成功！")
			            .setNegativeButton("关闭", 
			    				new DialogInterface.OnClickListener() {
				    				@Override
				    				public void onClick(DialogInterface dialog, int which) {
				    					Intent intent = new Intent(ResetPassword.this, Login.class);
				    					startActivity(intent);
				    					finish();
				    				}
			    		}).show();
						
						return;
					}
				}
				else {
					info = "服务器错误！";
				}
			} catch (JSONException e) {
				info = "系统错误！" + e.getMessage();
			}
			ViewUtils.showMessage(ResetPassword.this, info);
		}		
	}
	
	/**
	 * Looks up the account's email and mobile with a GET request and chooses how to deliver the
	 * code.
	 */
	public class UserInfoTask extends AsyncTask{

		@Override
		protected Object doInBackground(Object... params) {
			return request((Map<String,Object>[])params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ViewUtils.showProgress(ResetPassword.this, progressDialog, "请稍候...");
		}
		
		@Override
		protected void onPostExecute(Object result) {
			handleResult((String)result);
		}
		
		protected String request(Map<String,Object>... params) {
	
			Map<String,Object> param = params[0];
	    	String url = (String) param.get("URL");
	    	param.remove("URL");
	    	
	    	String result = "";
	    	try {
				result = HttpUtil.httpGet(url, param);
			} catch (Exception e) {
				ViewUtils.showProgress(ResetPassword.this, progressDialog, "系统错误");
			}
			
	    	return result;
		}
	
		protected void handleResult(String result) {
			super.onPostExecute(result);
			ViewUtils.dismissDialog(ResetPassword.this, progressDialog);	
			
			String info = "";
			try {
				JSONObject jsonObj = new JSONObject(result);
				boolean success = jsonObj.getBoolean("success");
				if (success) {
					success = jsonObj.getBoolean("success");
					info = jsonObj.getString("info");
					if(success){
						JSONObject userObj = jsonObj.getJSONObject("data");
						email = userObj.getString("Email");
						mobile = userObj.getString("Mobile");
						// Branches on which contacts are set. For example, email "" with a
						// non-empty mobile sends the code by SMS, and both empty shows the
						// contact-the-author message.
						if(email.length()==0 && mobile.length()==0){
							info = "您没有在系统里预留手机号或邮箱，无法重置密码，请联系作者！";
						}
						else{
							if(email.length()>0 && mobile.length()>0){
								showVerifyChoice(email, mobile);
							}
							else if(email.length()>0){
								sendCodeByEmail();
							}
							else if(mobile.length()>0){
								sendCodeBySms();
							}
							// Returns without showing info, because the choice dialog or the send
							// task reports to the user itself.
							return;
						}
					}
				}
				else {
					info = "系统错误！";
				}
			} catch (JSONException e) {
				info = "系统错误！" + e.getMessage();
			}
			ViewUtils.showMessage(ResetPassword.this, info);
		}		
	}
	
	/**
	 * Sends the current verifyCode by email through the server endpoint.
	 */
	public class SendEmailTask extends AsyncTask{

		@Override
		protected Object doInBackground(Object... params) {
			return request((Map<String,Object>[])params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ViewUtils.showProgress(ResetPassword.this, progressDialog, "请稍候...");
		}
		
		@Override
		protected void onPostExecute(Object result) {
			handleResult((String)result);
		}

		protected String request(Map<String,Object>... params) {

			Map<String,Object> param = params[0];
			
			String url = (String) param.get("URL");
	    	param.remove("URL");
			
	    	String result = "";
	    	try {
				result = HttpUtil.httpGet(url, param);
			} catch (Exception e) {
				ViewUtils.showProgress(ResetPassword.this, progressDialog, "系统错误");
			}
			return result;
		}

		protected void handleResult(String result) {
			super.onPostExecute(result);
			ViewUtils.dismissDialog(ResetPassword.this, progressDialog);
			
			String info = "";
			try {
				JSONObject jsonObj = new JSONObject(result);
				boolean success = jsonObj.getBoolean("success");
				if (success) {
					// Starts the expiry clock used by the reset check; unlike the SMS path, this
					// path runs no countdown and leaves the send button enabled.
					sendTime = Calendar.getInstance();
					ViewUtils.showMessage(ResetPassword.this, "验证码已发送到您在系统预留的邮箱(" + email + ")，请查收！");
					return;
				}
				else {
					info = "系统错误！" + jsonObj.getString("info");
				}
			} catch (JSONException e) {
				info = "系统错误！" + e.getMessage();
			}
			ViewUtils.showMessage(ResetPassword.this, info);
		}
	}
	
	/**
	 * Sends the SMS without the progress dialog; instead, the send button is disabled and greyed
	 * until the send finishes.
	 */
	public class SendSmsTask extends AsyncTask
	{
		@Override
		protected Object doInBackground(Object[] params) {
			return request((Map<String,Object>[])params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d("重置密码", "正在获取验证码...");
			sendCodeButton.setText("获取中...");
			sendCodeButton.setEnabled(false);
			sendCodeButton.setBackColor(Color.parseColor("#D0D0D0"));
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((String)result);
		}
		
		protected String request(Map<String,Object>... params) {
			
			// The default "ok" counts as success unless SmsSender.sendSms throws; handleResult
			// compares the result case-insensitively.
			String result = "ok";
			try {
				Map<String,Object> param = params[0];
				String loginName = (String) param.get("LoginName");
				String code = (String) param.get("Code");
				SmsSender.sendSms(loginName, code);
			} catch (Exception e) {
	            e.printStackTrace();
	            Log.d("重置密码", "发送短信失败");
	            result = "发送短信失败";
	        }
			return result;
		}
		
		protected void handleResult(String result) {
			super.onPostExecute(result);
			Log.d("重置密码", "获取验证码返回结果：" + result);
			if (result.toLowerCase().equals("ok")) {
				sendTime = Calendar.getInstance();
				countdownSeconds = 60;
				// Runs as a daemon timer with no delay and a one-second period. The first tick
				// fires at once and shows 59, tick n shows 60 - n, and 0 arrives after about 59
				// seconds.
				timer = new Timer(true);
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						countdownSeconds--;
						// Runs on the timer thread, so the button text is changed through handler
						// rather than touched here.
						Message msg = new Message();
						msg.what = countdownSeconds;
						handler.sendMessage(msg);
					}
				}, 0, 1000);
				
				Log.d("重置密码", "获取验证码成功");
				ViewUtils.showMessage(ResetPassword.this, "验证码已发送到您在系统预留的手机(" + mobile + ")，请查收！");
			}
			else {
				Log.d("重置密码", "获取验证码失败");
				ViewUtils.showMessage(ResetPassword.this, "获取验证码失败");
				// On failure, the button is restored right away so the user can retry.
				sendCodeButton.setText("重新获取");
				sendCodeButton.setEnabled(true);
				sendCodeButton.setBackColor(Color.parseColor("#ff7575"));
			}
		}
	}
	
	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs
	 * there and may update views. msg.what is either the remaining countdown or the -1 timeout
	 * signal.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// At 0 the timer is stopped and the button becomes active again, labelled for
					// a new request.
					timer.cancel();
					sendCodeButton.setText("重新获取");
					sendCodeButton.setEnabled(true);
					sendCodeButton.setBackColor(Color.parseColor("#ff7575"));
					break;
				case -1:
					//请求超时（用负数与倒计时秒数区分）
					ViewUtils.showMessage(ResetPassword.this, "请求超时，请稍后再试！");
					break;
				default:
					sendCodeButton.setText("已发送(" + msg.what + ")");
					break;
			}
	    }
	};
	
	/**
	 * Puts the code into the mail body; request removes the URL entry before the GET is sent.
	 */
	private void sendCodeByEmail(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Email", email);
		map.put("Title", "重置密码");
		map.put("Content", "尊敬的用户，您当前正在重置密码的操作，您的验证码是：" + verifyCode + "，请不要向他人透露！如果不是您本人操作请忽略！");
		map.put("URL", HttpUtil.baseUrl + "/ajax/SendEmail.ashx");		
		new SendEmailTask().execute(new Map[]{map});
	}
	
	/**
	 * Carries no URL entry, because SendSmsTask reads only LoginName and Code and calls SmsSender
	 * directly.
	 */
	private void sendCodeBySms(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("LoginName", mobile);
		map.put("Code", verifyCode);
		new SendSmsTask().execute(new Map[]{map});
	}
	
	/**
	 * Also called from the progress dialog's dismiss listener, so every dismissal runs it;
	 * cancelling a task that has already finished has no effect.
	 */
	private void cancelResetTask(){
		if(resetTask != null){
			resetTask.cancel(true);
			resetTask = null;
        }
	}
	
	private void setupListeners(){
		
		ViewUtils.styleOrangeButton(sendCodeButton);
		ViewUtils.styleRedButton(resetButton);
		
		resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Starts at 0, so when no code has been sent, the expiry test below always passes.
            	long minutes = 0;
            	
            	final String loginName = loginNameEdit.getText().toString().trim();
            	final String password = passwordEdit.getText().toString().trim();
            	final String code = codeEdit.getText().toString().trim();
        		final Map<String,Object> map = new HashMap<String,Object>();
        		map.put("LoginName", loginName);
        		map.put("Password", password);
        		map.put("URL", HttpUtil.baseUrl + "/ajax/ResetPassword.ashx");
        		
            	String errorMsg = "";
            	// Fields are checked in order, and only the first empty one is reported.
            	if(loginName.length()==0)
            		errorMsg = "用户名不能为空";
            	else if(password.length()==0)
            		errorMsg = "密码不能为空";
            	else if(code.length()==0)
            		errorMsg = "验证码不能为空";
            	else{
            		
            		if(sendTime!=null){
	            		currentTime = Calendar.getInstance();
	            		long diff = currentTime.getTimeInMillis() - sendTime.getTimeInMillis();
	            		// Integer division truncates: 5 min 59 s gives 5, which is not over 5, so
	            		// the code is accepted; 6 min gives 6, which expires it.
	            		minutes = diff/(60*1000);  
            		}
            		
            		if(minutes>5){
            			codeEdit.setText("");
            			errorMsg = "验证码已失效，请重新获取";
            		}
            		else if(code.equals(verifyCode)){
                		resetTask = new ResetPasswordTask();
                		resetTask.execute(new Map[]{map});
                		// A final copy lets the watchdog thread refer to this exact task even if
                		// resetTask is later set to null.
                		final ResetPasswordTask task = resetTask;
                		
                		//开启请求超时的提示线程
        				new Thread() {
        			    	// get blocks for up to 30 s. A normal result, a cancellation (such as
        			    	// dismissing the dialog) or an execution error ends the thread
        			    	// silently; only a timeout posts -1, and the task itself keeps
        			    	// running.
        			    	public void run() {
        			    		try {
        			    			//超过30秒未完成，则提示请求超时
        							task.get(1000*30, TimeUnit.MILLISECONDS);
        						} catch (InterruptedException | CancellationException e) {
        						} catch (ExecutionException e) {
        						} catch (TimeoutException e) {
        							handler.sendEmptyMessage(-1);
        						}
        			    	}
        			    }.start();
                		
                		return;
                	}
            		else
                		errorMsg = "验证码不正确";
            	}
            	
            	ViewUtils.showMessage(ResetPassword.this, errorMsg);
            }
		});
		
		sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	String loginName = loginNameEdit.getText().toString().trim();
            	// The code is regenerated before the empty-name check, so even a tap with no name
            	// makes the previous code stop matching.
            	verifyCode = LotteryUtils.randomDigits();
            	
            	if(loginName.length()>0){
            		//获取手机号和邮箱
            		Map<String, Object> map = new HashMap<String, Object>();
					map.put("LoginName", loginName);
					map.put("URL", HttpUtil.baseUrl + "/ajax/GetUserInfo.ashx");		
					// The user-info response goes on to trigger sending by email or SMS.
					new UserInfoTask().execute(new Map[]{map});
            	}
            	else
            		ViewUtils.showMessage(ResetPassword.this, "用户名不能为空");
            }
		});
	}
	
	private void initProgressDialog(){
		progressDialog = new ProgressDialog(this);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back while the dialog is showing closes both the dialog and the screen;
				// returning false leaves the key to default handling.
				if(keyCode==KeyEvent.KEYCODE_BACK){
					dialog.dismiss();
					finish();
				}
				return false;
			}
        });
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Any dismissal, including the one in handleResult, cancels and clears the pending
				// reset task.
				cancelResetTask();
			}
		});
	}
	
	private void showVerifyChoice(String showEmail, String showMobile){
  	    LayoutInflater inflater = LayoutInflater.from(this);
  	    // Reuses an existing layout only for its llContainer_analyse container, into which the
  	    // radio group is placed.
  	    View view = inflater.inflate(R.layout.matrix_win_analyse, null);
  	    LinearLayout container = (LinearLayout)view.findViewById(R.id.llContainer_analyse);
  	  
		RadioGroup radioGroup = new RadioGroup(this);  
		
		emailRadio = new RadioButton(this);
		// The two buttons get ids 0 and 1 inside the new group; email is preselected, so pressing
		// OK without a change sends by email.
		emailRadio.setId(0);
		emailRadio.setText("邮箱：" + showEmail);
		emailRadio.setChecked(true);
		  
		mobileRadio = new RadioButton(this);  
		mobileRadio.setId(1);
		mobileRadio.setText("手机号：" + showMobile);
		  
		radioGroup.addView(emailRadio);  
		radioGroup.addView(mobileRadio);  
		container.addView(radioGroup);
			
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择验证方式");
		builder.setView(view);
		builder.setPositiveButton("确定",  new DialogInterface.OnClickListener() { 
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	if(emailRadio.isChecked())
		    		sendCodeByEmail();
		    	else
		    		sendCodeBySms();
		    }
	    });
		// Cancel only closes the dialog; the freshly generated verifyCode stays in place but is
		// never sent.
		builder.setNegativeButton("取消", null);
	    
		builder.show();
	}
	
	@Override
	protected void onDestroy() {
		// Cancels the reset request and the countdown. Dismissing a still-visible dialog runs
		// cancelResetTask again, which does nothing once resetTask is null.
		cancelResetTask();
		if (timer != null)
			timer.cancel();
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		super.onDestroy();
	}
	
}
