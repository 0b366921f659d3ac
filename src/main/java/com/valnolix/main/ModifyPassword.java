/*
 * Lets a member change the password. The submit button reads the user id from the "userInfo"
 * preferences and the trimmed old and new passwords, then runs ChangePasswordTask, which posts
 * them and shows the reply. A reply of exactly "ok" opens a dialog that leads to MemberCenter; any
 * other reply, including the local error text, is shown as a message. A watcher thread reports a
 * 30-second timeout through timeoutHandler. Dismissing the progress dialog or destroying the
 * screen cancels the task.
 */
package com.valnolix.main;

import app.lottery.BaseActivity;
import app.lottery.HttpUtil;
import app.lottery.PreferencesHelper;
import app.lottery.ViewUtils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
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

/**
 * 修改新密码
 */
public class ModifyPassword extends BaseActivity {
	
	EditText oldPwdInput;
	EditText newPwdInput;
	TextView loginNameText; 	// 会员帐号
	MyButton sendButton;
	LinearLayout actionLayout;
	
	PreferencesHelper storage;
	ChangePasswordTask changeTask;
	private ProgressDialog progressDialog;
	
	/**
	 * 取消密码修改请求
	 */
	private void cancelChange() {
    	// Cancels with interruption and clears the field; a task that has already finished is
    	// unaffected by the cancel.
    	if (changeTask!= null) {
            changeTask.cancel(true);
            changeTask = null;
    	}
	}
	
	private void setupSubmitButton() {
		
		// Created in code with weight 0.8 and added to actionLayout rather than declared in the
		// layout.
		MyButton submitButton = new MyButton(this); // 创建一个按钮
		submitButton.setText("确  定"); // 设置按钮上的文本
		submitButton.setTextColori(0xFFFFFFFF); // 设置文本颜色
		submitButton.setTextSize(16f); // 设置文本大小
		submitButton.setFillet(true); // 设置边框圆角
		submitButton.setRadius(8f); // 设置圆角半径
		submitButton.setBackColor(Color.parseColor("#ff7575")); // 设置按钮背景颜色
		submitButton.setBackColorSelected(Color.parseColor("#EA0000")); // 设置按钮选中时的背景颜色

		submitButton.setPadding(0, 15, 0, 15);
		
        // 设置 LinearLayout.LayoutParams
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.8f);
        layoutParams.setMargins(15, 0, 15, 0); // 左右边距
        submitButton.setLayoutParams(layoutParams);
        
		this.actionLayout.addView(submitButton);
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// If no user info is stored, UserID is sent as an empty string.
				Map infoMap = storage.getAllPreferences("userInfo");
				String UserID = "";
				if(infoMap != null && !infoMap.isEmpty()) {
					UserID=infoMap.get("AID").toString();
				}
				String oldPwd = oldPwdInput.getText().toString().trim();
				String newPwd = newPwdInput.getText().toString().trim();
				Map<String, String> parameters=new HashMap<String, String>(); 
				parameters.put("UserID", UserID);
				parameters.put("OldPwd", oldPwd);
				parameters.put("NewPwd", newPwd);
				// The URL shares the map with the form fields; requestChange removes it before
				// posting.
				parameters.put("URL", HttpUtil.baseUrl + "/ajax/ModifyPassword.ashx");

				// Checked after trimming, so input of only spaces counts as empty and no request
				// is made.
				if(oldPwd.length() != 0 && newPwd.length() != 0) {
					changeTask = new ChangePasswordTask();
					changeTask.execute(new Map[] { parameters });
					// The watcher keeps its own final reference, so it waits on this request even
					// if changeTask is later cancelled and set to null.
					final ChangePasswordTask task = changeTask;
					// A separate thread waits up to 30 000 ms for the task result. Only a timeout
					// posts message 1; interruption, cancelling and execution failure are ignored.
					new Thread() {
						public void run() {
							try {
								task.get(30000, TimeUnit.MILLISECONDS);
							} catch (InterruptedException | CancellationException | ExecutionException e) {
							} catch(TimeoutException e) {
								timeoutHandler.sendEmptyMessage(1);
							}
						}						
					}.start();
				} else {
					ViewUtils.showMessage(ModifyPassword.this, "密码不能为空");
				}
			}
		});
	}
	
	private void setupProgressDialog() {
	    progressDialog = new ProgressDialog(this);
	    progressDialog.setOnKeyListener(new  DialogInterface.OnKeyListener() {   
	        @Override
	        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	            // Back dismisses the dialog, which cancels the task through the dismiss listener,
	            // then closes the screen. Returning false leaves the event unconsumed.
	            if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下返回键时
	                dialog.dismiss();
	                ModifyPassword.this.finish();
	            }           
	            return false;
	        }   
	    });
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		    @Override
		    public void onDismiss(DialogInterface dialog) {
		        cancelChange(); // 对话框关闭时，取消密码修改请求
		    }
		});		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modifypassword);
		
		storage		= new PreferencesHelper(this);
		oldPwdInput = (EditText) findViewById(R.id.txtOldPwd);
		newPwdInput = (EditText) findViewById(R.id.txtNewPwd);
		sendButton = (MyButton) findViewById(R.id.btnSendMsg);
		actionLayout = (LinearLayout) findViewById(R.id.llAction);
		loginNameText = (TextView) findViewById(R.id.lbLoginName);

		setupProgressDialog(); // 设置进度窗口
		setupSubmitButton(); 
		
		// This is only a warning. The form still works without a network, and a failed post
		// becomes the error text from requestChange.
		if (!HttpUtil.isNetworkAvailable(this)) {  
			ViewUtils.showMessage(this, "没有网络，请检查网络设置");
        }		
	}
	
	/**
	 * 中断密码修改后台任务
	 */
	@Override
	protected void onDestroy() {
		// 在销毁前停止后台任务
		cancelChange();
	    // cancelChange has already run. Dismissing the dialog here calls it again through the
	    // listener, which then finds the field null.
	    if (progressDialog != null && progressDialog.isShowing()) {
	        progressDialog.dismiss();
	    }		
		super.onDestroy();
	}
	
	/**
	 * 请求服务器修改密码是否成功
	 */
	public class ChangePasswordTask extends AsyncTask {
		/**
		 * 请求服务器修改密码结果
		 * @return String
		 */
		protected String requestChange(Map... params) {
			// Only the first map is used and its URL entry is removed, so UserID, OldPwd and
			// NewPwd are what is posted. Any exception yields the fixed error text instead of a
			// reply.
			Map paraMap = params[0];
			String action = (String) paraMap.get("URL");
			paraMap.remove("URL");
			try {
				return HttpUtil.httpPost(action, paraMap);
			} catch(Exception ex) {
				return "系统错误";
			}
		}
		/**
		 * 显示密码修改结果
		 * @param result String
		 */
		protected void showChangeResult(String result) {
			// Runs on the UI thread from onPostExecute.
			super.onPostExecute(result);
			// 隐藏进度条
			ViewUtils.dismissDialog(ModifyPassword.this, progressDialog);
			
			// Exact, case-sensitive match: only the body "ok" counts as success, so "OK" or "ok"
			// with trailing whitespace is shown as a message.
			if(result.equals("ok")) {
				new AlertDialog.Builder(ModifyPassword.this)
                .setTitle("提示").setMessage("修改密码成功")
                 .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int which) {									
                		// Closing the success dialog opens MemberCenter and finishes this screen.
                		Intent intent = new Intent(ModifyPassword.this, MemberCenter.class);
                		ModifyPassword.this.startActivity(intent);		
						ModifyPassword.this.finish();	
                     }
                 })
             .show();				
			}
			else {
				ViewUtils.showMessage(ModifyPassword.this, result);
			}				
		}
		
		@Override
		protected Object doInBackground(Object[] params) {
			// Delegates to requestChange on the background thread; onPostExecute passes the String
			// to showChangeResult.
			return requestChange((Map[]) params);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			showChangeResult((String) result);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ViewUtils.showProgress(ModifyPassword.this, progressDialog, "请稍候..."); 
		}		
	} // end class
	
    /**
     * Created with the no-argument constructor during field setup, so it uses the looper of the
     * thread that builds the activity, the main thread. It only shows a timeout message.
     */
    private Handler timeoutHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		if(msg.what == 1) {
        		ViewUtils.showMessage(ModifyPassword.this, "请求超时，请稍后再试！");          		
    		}
    	}
    };
}
