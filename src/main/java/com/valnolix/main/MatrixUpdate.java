/*
 * Checks a server for matrix data that the local store lacks, then writes it in, in two user
 * steps. The first click runs CheckMatrixTask, which posts the selected mode and decodes the
 * reply. It compares the reply with Combiner.listSummary, fills groupedMatrixes, and flattens that
 * into matrixRows for saving and displayItems for the list. It then rewires the button to
 * startUpdate. startUpdate runs applyUpdates on a worker thread, and message 1 on uiHandler shows
 * the result on the main thread. Dismissing the progress dialog calls cancelTasks, and a delayed
 * cancelCheck bounds the check at 30 seconds.
 */
package com.valnolix.main;

import model.PickConfig;

import app.lottery.BaseActivity;
import app.lottery.HttpUtil;
import app.lottery.LotteryUtils;
import app.lottery.Combiner;
import app.lottery.PreferencesHelper;
import app.lottery.ViewUtils;
import app.lottery.types.BetStyle;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valnolix.controls.MyButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 检测并更新矩阵
 */
public class MatrixUpdate extends BaseActivity {
	
	Context context;
	TextView tipsText;
	MyButton actionButton;
	LinearLayout tipsLayout;
	LinearLayout matrixsLayout;
	LinearLayout containerLayout; // 底部按钮的容器布局
	ListView matrixList;
	
	RadioButton xzjzRadio; 	// 选定奖注按钮
	RadioButton wsjzRadio; 	// 未开奖注按钮
	
	ArrayAdapter listAdapter;
	ArrayList displayItems;

	CheckMatrixTask checkTask;
	PreferencesHelper storage;
	Combiner matrixRepository;
	private Thread               workerThread;
	private ProgressDialog       progressDialog;
	/**
	 * Outer keys are Integer matrix sizes in ascending order. Each value is a TreeMap from a
	 * "middle-rear" string key to a list of two-element String arrays {code, bet count}.
	 */
	TreeMap groupedMatrixes; 	// 分组后的可更新矩阵数据集
	ArrayList matrixRows; // 矩阵数据集(更新时使用)
	int         modeIndex = 0;
	boolean     enabled = true; 
	/**
	 * Written by the worker thread in applyUpdates and read by showUpdateResult after message 1.
	 */
	int updatedCount=0; // 成功更新矩阵数量	
	
	/**
	 * Bound to the main looper, so showUpdateResult runs on the UI thread even though message 1 is
	 * sent from the worker thread.
	 */
	private final UpdateHandler uiHandler = new UpdateHandler(this);
	/**
	 * Set by startUpdate and cleared in runUpdate's finally block, so a second click while an
	 * update runs is ignored.
	 */
	private final AtomicBoolean updating = new AtomicBoolean(false);
	/**
	 * Holds the activity through a WeakReference so queued messages do not keep it reachable. It
	 * drops messages once the activity is finishing or destroyed.
	 */
	private static class UpdateHandler extends Handler {
	    private final WeakReference<MatrixUpdate> activityRef;
	    public UpdateHandler(MatrixUpdate activity) {
	        super(Looper.getMainLooper());
	        activityRef = new WeakReference<>(activity);
	    }
	    @Override
	    public void handleMessage(Message msg) {
	        MatrixUpdate activity = activityRef.get();
	        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
	        if (msg.what == 1) {
	            activity.showUpdateResult();
	        }
	    }
	}

	
	/**
	 * 添加到 groupedMatrixes
	 * 
	 * @param line
	 */
	private void addMatrix(String line) {
		// line has the form size-middle-rear-code-count. For example, "5-4-3-123-20" puts
		// {"123","20"} under size 5, key "4-3". A non-numeric size groups under 0. Fewer than five
		// dash-separated parts throws, and showCheckResult catches it.
		String[] array = line.split("-");
		int matrixSize = LotteryUtils.parseIntOrDefault(array[0], 0);
		String key = array[1] + "-" + array[2];
		
		if (groupedMatrixes.containsKey(matrixSize)) {
			TreeMap lines = (TreeMap) groupedMatrixes.get(matrixSize); // 根据型号取得数据
			if (lines.containsKey(key)) { // 相同型号下已有该中保条件
				ArrayList entries = (ArrayList) lines.get(key);
				entries.add(new String[] { array[3], array[4] });
			} else {
				ArrayList entries = new ArrayList();
				entries.add(new String[] { array[3], array[4] });
				lines.put(key, entries); // 相同型号，新的中保条件
			}
		} else {
			TreeMap lines = new TreeMap();
			ArrayList entries = new ArrayList();
			entries.add(new String[] { array[3], array[4] });
			lines.put(key, entries);
			groupedMatrixes.put(matrixSize, lines); // 新的型号
		}
	}

	/**
	 * Cancels the check task with interruption and removes every pending callback and message on
	 * uiHandler, including the delayed cancelCheck and any unhandled message 1. The worker thread
	 * is only dereferenced.
	 */
	private void cancelTasks() {
	    if (checkTask != null) {
	        checkTask.cancel(true);
	        checkTask = null;
	    }
	    if (workerThread != null) {
	        workerThread = null;
	    }
	    uiHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * 显示矩阵更新提示
	 */
	private void resetTips() {
		// displayItems is non-empty only after a check that found rows, which is also when
		// listAdapter is created, so the adapter is non-null here.
		if(this.displayItems != null && this.displayItems.size() > 0) {
			this.displayItems.clear();
			this.listAdapter.notifyDataSetChanged();
		}
		this.tipsText.setText("请点击下方的按钮检测可更新的矩阵信息");		
	}
	
	/**
	 * 开始更新矩阵
	 */
	private void startUpdate() {
		if (updating.get()) return;
	    updating.set(true);
	    ViewUtils.showProgress(this, progressDialog, "正在更新，请稍候..."); 
		this.workerThread = new Thread(() -> runUpdate());
		workerThread.start();		
	}
	
	/*
	 * 获取选中的奖注数据，0选定奖注 1未开奖注
	 */
	private int getSelectedMode() {
		// Any state other than the first radio being checked counts as mode 1.
		return (xzjzRadio.isChecked()) ? 0 : 1;
	}

	/**
	 * 计算数字的总和
	 * 
	 * @param str 号码，如421
	 * @return 总和
	 */
	private int sumDigits(String str) {
		// Each character is parsed alone and non-digits add 0. For example, "421" gives 7 and
		// "4a1" gives 5; an empty string gives 0.
		int sumValue =0;
		for(int i=0;i<str.length();i++) {
			sumValue += LotteryUtils.parseIntOrDefault (str.substring(i, i+1), 0);
		}
		return sumValue;
	}	
	
	private void setupButton() {
		
		// 开始检测
		this.actionButton = new MyButton(this); // 创建一个按钮
		this.actionButton.setText("开始检测"); // 设置按钮上的文本
		this.actionButton.setTextColori(Color.WHITE); // 设置文本颜色
		this.actionButton.setTextSize(16f); // 设置文本大小
		this.actionButton.setFillet(true); // 设置边框圆角
		this.actionButton.setRadius(8f); // 设置圆角半径
		this.actionButton.setBackColor(Color.parseColor("#ff7575")); // 设置按钮背景颜色
		this.actionButton.setBackColorSelected(Color.parseColor("#EA0000")); // 设置按钮选中时的背景颜色

		this.actionButton.setPadding(0, 20, 0, 20);

        // 设置 LinearLayout.LayoutParams
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        layoutParams.setMargins(2, 0, 2, 0); // 左右边距
        this.actionButton.setLayoutParams(layoutParams);
        
		this.containerLayout.addView(this.actionButton);
		actionButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					MatrixUpdate.this.startCheck();
			}
		});
		
		// 选定奖注
		this.xzjzRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					MatrixUpdate.this.resetTips();
					MatrixUpdate.this.actionButton.setText("开始检测");
					MatrixUpdate.this.actionButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							MatrixUpdate.this.startCheck();
						}
					});
				}
			}
		});
		
		// 未开奖注
		this.wsjzRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					MatrixUpdate.this.resetTips();
					MatrixUpdate.this.actionButton.setText("开始检测");
					MatrixUpdate.this.actionButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							MatrixUpdate.this.startCheck();
						}
					});					
				}
			}
		});
	}
	
	private void setupDialog() {
	    progressDialog = new ProgressDialog(this);
	    progressDialog.setOnKeyListener(new  DialogInterface.OnKeyListener() {   
	        @Override
	        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	            // Back dismisses the dialog, which fires the dismiss listener and so cancelTasks,
	            // then closes the activity. Returning false leaves the key event unconsumed.
	            if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下返回键时
	                dialog.dismiss();
	                MatrixUpdate.this.finish();
	            }           
	            return false;
	        }   
	    });
	    progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	        @Override
	        public void onDismiss(DialogInterface dialog) {
	        	cancelTasks(); // 对话框关闭时，取消后台任务
	        }
	    });		
	}

	/**
	 * Runs on workerThread. The finally block clears updating and dismisses the dialog even if
	 * applyUpdates throws; in that case message 1 is not sent.
	 */
	private void runUpdate() {
	    try {
	        applyUpdates();
	        if (!isFinishing() && !isDestroyed()) {
	            uiHandler.sendEmptyMessage(1);
	        }
	    } finally {
	        updating.set(false);
	        ViewUtils.dismissDialog(this, progressDialog);
	    }
	}

	private void cancelCheck() {
        // Runs 30 seconds after startCheck. It acts only while the task is still RUNNING, so a
        // finished task or a cleared checkTask field makes it do nothing.
        if(checkTask != null && checkTask.getStatus() == AsyncTask.Status.RUNNING) {
        	checkTask.cancel(true);
        	ViewUtils.dismissDialog(MatrixUpdate.this, progressDialog);
        	ViewUtils.showMessage(MatrixUpdate.this, "系统错误");
        }
	}
	
	//批量更新矩阵数据
	private void applyUpdates() {
		ArrayList updateItems = new ArrayList();
		updatedCount = 0;
		// Each row counts as one success when updateMatrix (for a config hasMatrix already finds)
		// or insertMatrix returns true. Non-numeric fields parse as 0. For example,
		// {"0","","10","5","4","3","20"} builds an XZJZ config ("", 10, 5, 4, 3) saved with 20
		// bets.
		for (int i = 0; i < matrixRows.size(); i++) {
			String[] values = (String[]) matrixRows.get(i);
			// 字段：奖注类型、号码、号码或和值、型号、中、保、注数
			int mode = LotteryUtils.parseIntOrDefault (values[0], 0);
			String title = values[1];
			int primaryCount = LotteryUtils.parseIntOrDefault (values[2], 0);
			int secondaryCount = LotteryUtils.parseIntOrDefault (values[3], 0);
			int primaryLimit = LotteryUtils.parseIntOrDefault (values[4], 0);
			int secondaryLimit = LotteryUtils.parseIntOrDefault (values[5], 0);
			int betCount = LotteryUtils.parseIntOrDefault (values[6], 0);
			// Mode 0 maps to XZJZ and every other value maps to WSJZ.
			PickConfig config = new PickConfig( 
					(mode==0) ? BetStyle.XZJZ : BetStyle.WSJZ, title, primaryCount, secondaryCount, primaryLimit, secondaryLimit);
			if(matrixRepository.hasMatrix(config)) {              		      
				if(matrixRepository.updateMatrix(config, betCount, "")) {
					updatedCount++;
				}
			} else {            				
				if(matrixRepository.insertMatrix(config, betCount, "")) {
					updatedCount++;
				}
			}        		
		}
	}
	
	// 显示更新结果
	private void showUpdateResult() {
		// Every row not counted in updatedCount is reported as failed; for example, 12 rows with
		// 10 saved gives 2.
		int failedCount = matrixRows.size()-updatedCount;
		matrixsLayout.setVisibility(View.INVISIBLE);
		this.tipsText.setText("成功更新"+updatedCount+"个矩阵,失败："+failedCount+"个");
		this.actionButton.setText("返回首页");
		this.actionButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MatrixUpdate.this, MatrixMain.class);
				MatrixUpdate.this.startActivity(intent);				
				MatrixUpdate.this.finish();
			}
		});		
	}	
	
	private void startCheck() {
		Map<String, String> parameters=new HashMap<String, String>(); 
		// The URL travels in the same map and requestData removes it before posting, so only mt
		// remains in the map given to httpPost.
		parameters.put("mt", getSelectedMode()+"");		// 奖注类型
		parameters.put("URL", HttpUtil.baseUrl + "/ajax/GetMatrixInfo.ashx");
		checkTask = new CheckMatrixTask();
		checkTask.execute(new Map[] { parameters });
		// This delayed cancelCheck is the check's timeout; cancelTasks removes it when the dialog
		// is dismissed.
		uiHandler.postDelayed(() -> cancelCheck(), 30000);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.matrix_update);
		context		= this;
		matrixRepository		= new Combiner(this);
		storage		= new PreferencesHelper(this);
		tipsText = (TextView) findViewById(R.id.lbTips);
		tipsLayout = (LinearLayout) findViewById(R.id.llTips);
		matrixsLayout = (LinearLayout) findViewById(R.id.llMatrixs);
		this.containerLayout = (LinearLayout) findViewById(R.id.llContainer);
		matrixList = (ListView) findViewById(R.id.lvMatrixs);
		this.matrixsLayout.setVisibility(View.INVISIBLE);

		xzjzRadio = (RadioButton)findViewById(R.id.rdoXZJZ);
		wsjzRadio = (RadioButton)findViewById(R.id.rdoWSJZ);
		// The views above must be found before these calls, which attach to containerLayout and
		// the radio buttons. The list layout stays hidden until a check finds rows.
		setupDialog(); // 设置进度窗口
		setupButton(); // 创建按钮并注册控件事件
	}

	/**
	 * 检测矩阵更新
	 */
	public class CheckMatrixTask extends AsyncTask {
		/**
		 * 请求数据
		 * 
		 * @param params
		 * @return
		 */
		protected String requestData(Map... params) {
			// Only the first map is used. Any exception from the post becomes "", which
			// showCheckResult reports as a request failure.
			Map paraMap = params[0];
			String url = (String) paraMap.get("URL");
			paraMap.remove("URL");
			try {
				return HttpUtil.httpPost(url, paraMap);
			}catch(Exception ex) {
				ViewUtils.showProgress(MatrixUpdate.this, progressDialog, "系统错误"); 
				return "";
			}
		}
		/**
		 * 显示检测的结果
		 * 
		 */
		protected void showCheckResult(String result) {
			ViewUtils.dismissDialog(MatrixUpdate.this, progressDialog);
			super.onPostExecute(result);
			if(result.length() == 0) { // 请求失败
				ViewUtils.showMessage(MatrixUpdate.this, "系统错误");
				return;
			}
			try {
				// The decoded text is "|"-separated ranges of the form key_item,item,... For
				// example, "5-4-3_123-20,456-18" maps key "5-4-3" to ["123-20","456-18"], and a
				// repeated key appends to the existing list. A range with no "_" throws and is
				// caught below.
				String text = LotteryUtils.decompressBase64(result);
				Map serverMatrixes = new HashMap(); 
				String[] ranges = text.split("\\|");
				for(String range : ranges)
				{
					String[] fields = range.split("_");
					String key = fields[0];
					String[] items = fields[1].split(",");
					ArrayList values = new ArrayList();
					for(String item : items)
					{
						values.add(item);
					}
					if(serverMatrixes.containsKey(key)) {
						ArrayList existValues = (ArrayList)serverMatrixes.get(key);
						existValues.addAll(values);
					} else {
						serverMatrixes.put(key, values);
					}
				}
				Map localMatrixes = new HashMap(); // 本地的矩阵数据，选定奖注或未开奖注
				// Local lines are split on "_". Fields 3 to 5 form the same size-middle-rear key
				// as the server data. The value pairs field 2 (mode 0) or field 1 (mode 1) with
				// field 6, so it can be compared with server items as equal strings.
				ArrayList searchlines = matrixRepository.listSummary(getSelectedMode());
				for(int i=0;i<searchlines.size();i++)
				{
					String line = (String)searchlines.get(i);
					String[] fields = line.split("_");
					String key = fields[3] + "-" + fields[4] + "-" + fields[5];
					
					String value = String.format("%s-%s", (getSelectedMode() == 0) ? fields[2] :fields[1], fields[6]);
					if(localMatrixes.containsKey(key))
						((ArrayList)localMatrixes.get(key)).add(value);
					else {
						ArrayList values = new ArrayList();
						values.add(value);
						localMatrixes.put(key, values);
					}
				}

				// A fresh map for each check, so rows from an earlier check or mode do not carry
				// over.
				MatrixUpdate.this.groupedMatrixes = new TreeMap(); // 检测后矩阵数据集
				Iterator serverIterator = serverMatrixes.entrySet().iterator();
				while (serverIterator.hasNext()) {
			        Map.Entry pair = (Map.Entry) serverIterator.next();
					// Server items are compared as whole strings with the local list under the
					// same key. A key with no local entries adds all its items.
					if(localMatrixes.containsKey(pair.getKey())) { // 本地已有该条件的矩阵
						ArrayList serverStrings = (ArrayList)pair.getValue();
						for(String code : (ArrayList<String>)serverStrings)
						{
							// 只添加本地不存在的矩阵数据
							if(!((ArrayList)localMatrixes.get(pair.getKey())).contains(code)) {
								MatrixUpdate.this.addMatrix((String)pair.getKey() + "-" + code);
							}
						}
					} else {
						ArrayList serverStrings = (ArrayList)pair.getValue();	
						for(String code : (ArrayList<String>)serverStrings)
						{
							// 本地不存在该矩阵数据
							MatrixUpdate.this.addMatrix((String)pair.getKey()
								+ "-" + code);
						}
					}					
				}				
				MatrixUpdate.this.matrixRows = new ArrayList();
				MatrixUpdate.this.displayItems = new ArrayList();
				int modeType=getSelectedMode();
				int newCount=0;
				String title="";
				// Groups come out in ascending size. Each adds a "选N型" header to displayItems but
				// no row, so newCount counts rows only.
				Iterator iterator = MatrixUpdate.this.groupedMatrixes.entrySet().iterator();
				while (iterator.hasNext()) {
			        Map.Entry pair = (Map.Entry) iterator.next();
			        TreeMap group = (TreeMap) pair.getValue();
			        Integer groupKey = (Integer)pair.getKey();
					MatrixUpdate.this.displayItems.add(String.format("选%s型", pair.getKey()));
					Iterator groupIterator = group.entrySet().iterator();
					while (groupIterator.hasNext()) {
						Map.Entry groupPair = (Map.Entry) groupIterator.next();
				        String middleValue = ((String) groupPair.getKey()).split("-")[0];
				        String rearValue = ((String) groupPair.getKey()).split("-")[1];
						ArrayList entries = (ArrayList) groupPair.getValue();
		        		for (int i = 0; i < entries.size(); i++) {
		        			// In mode 0 the code is the primary value and the title stays empty.
		        			// In mode 1 the code becomes the title and its digit sum becomes the
		        			// primary value; for example, code "421" gives title "421" and primary
		        			// "7".
		        			String primaryCount;
		        			// 矩阵数据
		        			if(modeType == 0) {
		        				primaryCount = ((String[]) entries.get(i))[0];	
		        			} else {
		        				// 和值
		        				primaryCount = ""+sumDigits(((String[]) entries.get(i))[0]);
		        			}
		        			String betCount = ((String[]) entries.get(i))[1];
		        			title = (modeType == 0) ? "" : ((String[]) entries.get(i))[0];	
		        			newCount++;
            				// This layout must match the field order applyUpdates reads.
            				String[] row = new String[] { "" + modeType,
		        					(modeType == 0) ? "" : title, primaryCount, "" + groupKey,
		        					"" + middleValue, "" + rearValue, betCount };
		        			MatrixUpdate.this.matrixRows.add(row);

		        			if(modeType == 0) {
		        				MatrixUpdate.this.displayItems.add(String.format("    %s选%s中%s保%s（%s注）", 
		        					primaryCount, groupKey, middleValue, rearValue, betCount));
		        			} else {
		        				MatrixUpdate.this.displayItems.add(String.format("    (%s)中%s保%s（%s注）", 
		        					title, middleValue, rearValue, betCount));
		        			}
		        		} // end for			
					} // end inner while
				} // end outer while				
				// With no new rows, the button keeps its check action.
				if(newCount>0) {
					// 列表显示更新
					listAdapter = new ArrayAdapter(MatrixUpdate.this, android.R.layout.simple_list_item_1, displayItems);
					matrixList.setAdapter(listAdapter);					
					MatrixUpdate.this.tipsText.setText("共检测到"+newCount+"个矩阵可更新");
					// 显示列表
					MatrixUpdate.this.matrixsLayout.setVisibility(View.VISIBLE);
					MatrixUpdate.this.actionButton.setText("开始更新");
					MatrixUpdate.this.actionButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							MatrixUpdate.this.startUpdate();
						}
					});
				}
				else {
					MatrixUpdate.this.tipsText.setText("没有检测到可更新的矩阵");
				}
			}catch(Exception ex) {
				ViewUtils.showMessage(MatrixUpdate.this, "程序出错！"+ex.getMessage());
			}
		}
		
		@Override
		protected Object doInBackground(Object[] params) {
			// doInBackground calls requestData on a background thread, and onPostExecute hands the
			// String reply to showCheckResult on the UI thread.
			return requestData((Map[]) params);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			showCheckResult((String) result);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before the request; showCheckResult dismisses it first.
			ViewUtils.showProgress(MatrixUpdate.this, progressDialog, "正在检测..."); 
		}
	} // end class
	
	/**
	 * Pending handler work is cleared and the dialog closed before super.onDestroy. A
	 * still-running update is caught by the finishing and destroyed checks in runUpdate and
	 * UpdateHandler.
	 */
	@Override
	protected void onDestroy() {
		// 在销毁前停止后台任务
	    cancelTasks();
	    if (progressDialog != null && progressDialog.isShowing()) {
	        progressDialog.dismiss();
	    }
		super.onDestroy();
	}

}
