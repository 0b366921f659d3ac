/*
 * Checks a saved number matrix against a draw. It fetches recent draws for the chosen lottery from
 * a server, lets the user pick a draw, paste numbers or set them by hand, then counts how many
 * matrix rows reach each hit tier. onCreate takes the MatrixInfo from MatrixInfoHolder and wires
 * the controls, and initLotteryTypes starts loadIssueList, whose ResultFetchTask fills issueMap
 * and the issue spinner. Choosing a draw or pasting parses numbers into redWinList and
 * blueWinList, and refreshBalls rebuilds the input area from them as either per-position
 * NumberSpinnerBox views or red and blue BallState panels. The check button runs buildResultMap on
 * a worker thread, the Handler shows the tiers on the main thread, and showDetail lists the hit
 * rows through MatrixListAdapter.
 */
package com.valnolix.main;

import app.ui.NumberSpinnerBox;

import app.lottery.types.BallColor;
import app.lottery.types.SelectionType;
import app.lottery.types.LotteryType;

import model.BallState;
import model.MatrixInfo;
import model.PickConfig;
import model.MatrixInfoHolder;

import app.lottery.BaseActivity;
import app.lottery.LotteryUtils;
import app.lottery.HttpUtil;
import app.lottery.ViewUtils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valnolix.controls.MyButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All screen state lives in package fields shared by the click handlers, the worker thread and the
 * adapter, so each handler reads whatever the last parse or refresh left there.
 */
public class WinCheck extends BaseActivity{
	/**
	 * Set from matrix.config in onCreate; its secondaryCount is the fewest drawn numbers the check
	 * button accepts unless playType is RENXUAN.
	 */
	PickConfig lotteryRule;
	SelectionType playType;
	/**
	 * The rows being checked; the integers stored in resultMap and detailRows are indexes into
	 * this list.
	 */
	ArrayList<String[]> matrixRows;
	/**
	 * Replaced by a new BallState on every panel-mode refreshBalls, and null until the first one,
	 * which is why several handlers test it first.
	 */
	BallState redPanel;
	BallState bluePanel; //蓝球选择面板
	ArrayList<Integer> redWinList;//存放红球中奖号码
	ArrayList<Integer> blueWinList; //存放蓝球中奖号码
	/**
	 * Maps issue number to draw text such as "3,9,15|7", in the order the server listed the
	 * issues.
	 */
	LinkedHashMap<String, String> issueMap;

	/**
	 * Keys are hit tiers ("5+1" with blue, "5" without) and values are matrix row indexes; the
	 * worker thread replaces the whole map on each check.
	 */
	LinkedHashMap<String, ArrayList<Integer>> resultMap;
	ArrayList<String[]> detailRows; //存放中奖详情
	/**
	 * One entry per position, with "-1" meaning not set; the same array is handed to every
	 * NumberSpinnerBox, so their edits land here.
	 */
	String[] drawnNums;//记录开奖号码
	/**
	 * Fixed in onCreate from matrix.isDirectType(); it picks position-by-position matching over
	 * panel matching everywhere below.
	 */
	boolean usesBallViews;
	boolean hasBlue;
	NumberSpinnerBox[] ballViews;
	
	MatrixInfo matrix;
	Thread checkThread; //检测线程
	LinearLayout outerLayout, ballsLayout, redLayout, blueLayout, actionLayout, rowLayout;
	TextView matrixTypeView, matrixNumsView, winNumsView, winNumsLabel, winInfoView, resultView;
	MyButton checkButton, emptyButton, detailButton, pasteButton;
	Spinner lotteryTypeSpinner, issueSpinner;
	int screenWidth;
	private ProgressDialog progressDialog;
	/**
	 * Number of digits in the row count, used to pad row numbers in the detail list, e.g. 250 rows
	 * gives 3.
	 */
	int issueWidth = 0;
	
	LinkedHashMap<String, LotteryType> lotteryTypes;
	
	/**
	 * Built with no Looper argument, so it runs on the thread that created the activity, the main
	 * thread; only message 1 is acted on.
	 */
	private Handler handler = new Handler() {
		/**
		 * 功能：接收线程消息，用来更新主线程UI
		 * 参数：msg - 消息
		 * 返回：无
		 */
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				showResult();
			}
		}

	};
	
	
	/*
	 * 功能：显示中奖结果
	 */
	private void showResult() {
		// Tiers are written in resultMap's insertion order, from most hits down, and empty tiers
		// still appear with 0; a "6+1" tier holding two rows gives "中6+1 : 2注".
		StringBuilder sb = new StringBuilder();		
		resultView.setText("");
		for (Entry<String, ArrayList<Integer>> kvp : resultMap.entrySet()) {
			sb.append("中" + kvp.getKey() + " : "	+ kvp.getValue().size() + "注\n");
		}		
		resultView.setText(sb.toString());
		detailButton.setVisibility(View.VISIBLE);
	}
	
	
	/*
	 * 功能：停止检测线程
	 */
	private void stopCheck() {
		// Called when the progress dialog is dismissed and on destroy; clearing the field lets the
		// next check start a fresh thread.
		if(checkThread != null) {
			checkThread.interrupt();
			checkThread = null;
		}		
	}
	
	/*
	 * 功能：中奖号码选择面板号码改变后，更新面板右侧的说明文字
	 */
	private void updateSelectionText(){
		// Gives up quietly while no panel exists, since the touch listeners can fire before any
		// draw was picked.
		if(redPanel == null)
			return;
		if(redPanel.slotLists == null)
			redPanel.slotLists = new ArrayList<String>();
		// The hit count compares the chosen drawn numbers with matrix.redSelections, the numbers
		// the matrix was built from.
		int[] redSelectedArr = LotteryUtils.toIntArray(redPanel.slotLists); 
		int redWinCount = LotteryUtils.countRepeated(matrix.redSelections, redSelectedArr);
		// Sorting after counting only affects display; the entries are two-digit padded strings,
		// so string order matches number order, e.g. "03","12","25".
		Collections.sort(redPanel.slotLists);
		if(matrix.hasBlueBall()){
			if(bluePanel == null)
				return;
			if(bluePanel.slotLists == null)
				bluePanel.slotLists = new ArrayList<String>();
			int[] blueSelectedArr = LotteryUtils.toIntArray(bluePanel.slotLists);
			int blueWinCount = LotteryUtils.countRepeated(matrix.blueSelections, blueSelectedArr);
			// With blue balls the text reads like "（已选6+1个，中4+1个）": chosen red plus blue, then
			// hits red plus blue.
			winInfoView.setText("（已选" + redPanel.slotLists.size() + "+" + bluePanel.slotLists.size() + "个，中" + redWinCount + "+" + blueWinCount + "个）");
			winNumsView.setText(LotteryUtils.joinStrings(",", redPanel.slotLists) + "+" + LotteryUtils.joinStrings(",", bluePanel.slotLists));
		}else{
			winInfoView.setText("（已选" + redPanel.slotLists.size() + "个，中" + redWinCount + "个）");
			winNumsView.setText(LotteryUtils.joinStrings(",", redPanel.slotLists));
		}
		
	}
	
	/*
	 * 功能：建立result字典存储中奖的注数
	 */
	private LinkedHashMap<String, ArrayList<Integer>> buildResultMap(){
		// Creates every tier key first so empty tiers still show. With 6 red slots and 1 blue
		// slot, i runs 6..0 and j runs 1..0, giving 14 pairs; "0+0" is skipped, leaving 13 keys
		// from "6+1" down to "0+1".
		int totalRedBalls = matrix.getTotalSlots(), blueHitCount = 0, blueBallCount = matrix.getBlueSlots();
		LinkedHashMap<String, ArrayList<Integer>> resMap = new LinkedHashMap<String, ArrayList<Integer>>();
		if(blueBallCount > 0){ //有蓝球的彩种
			for (int i = totalRedBalls; i >=0; i--) {	
				for (int j = blueBallCount; j >=0; j--) {
					if(resMap.containsKey(i + "+" + j) || (i + "+" + j).equals("0+0")){
						continue;
					}
					resMap.put(i + "+" + j, new ArrayList<Integer>());
				}
			}
		}else{
			// Without blue, the lowest tier is 0 when optionCount is 80 and 2 otherwise; 5 slots
			// with optionCount 35 gives keys "5","4","3","2".
			int minimumCount = matrix.config.optionCount == 80 ? 0 : 2;
			for (int i = totalRedBalls; i >= minimumCount; i--){
				if(resMap.containsValue("" + i))
					continue;
				resMap.put("" + i, new ArrayList<Integer>());				
			}
		}
		// Runs on the worker thread, reading drawnNums or the panels' lists as they stood when the
		// check began.
		for (int i = 0, j = matrixRows.size(); i < j; i++) {
			String[] matrixRow = matrixRows.get(i);			
			// In ball-view mode a hit is an equal value at the same position; otherwise the hit
			// count comes from countHitsStrings with the row, the drawn red list and playType.
			int hitCount = usesBallViews 
					? LotteryUtils.countEqualPositions(matrixRow, drawnNums) 
					:  LotteryUtils.countHitsStrings(matrixRow, redPanel.slotLists, playType);
			String key = "";
			if(hasBlue){
				// The blue count uses the entry at the same index in matrix.redRows, so that list
				// must line up with matrixRows; a row with 5 red and 1 blue hit files under "5+1".
				blueHitCount = LotteryUtils.countHitsStrings((String[]) matrix.redRows.get(i), bluePanel.slotLists, playType);
				key = hitCount + "+" + blueHitCount;
			}else{
				key = hitCount + "";
			}
			//注：只要有一个(or条件)中奖才算中
			if(hitCount > 0 || blueHitCount > 0 || (matrix.config.optionCount == 80 && hitCount == 0)){
				if (resMap.containsKey(key))
					resMap.get(key).add(i);
			}
		}		
		return resMap;
	}	
	
	/**
	 * 功能：为窗体中的按钮绑定事件
	 * 参数：无
	 * 返回：无
	 */
	private void bindButtons(){
		ViewUtils.styleOrangeButton(checkButton);
		ViewUtils.styleOrangeButton(emptyButton);
		ViewUtils.styleOrangeButton(detailButton);
		ViewUtils.styleOrangeButton(pasteButton);
		
		checkButton.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				// Counts how many drawn numbers are set before allowing a check.
				int count = 0;
				if(matrix.isDirectType()){//投注型彩种计算开奖号码个数
					for(int i = 0; i < drawnNums.length;i++){					
						// Only entries set and not holding the "-1" empty marker are counted as
						// drawn positions.
						if(drawnNums[i] != null && !drawnNums[i].equals("-1")){
							++count;
						}
					}					
				}else{
					// The panel is built once a draw is chosen or pasted.
					count = redPanel == null ? 0 : redPanel.slotLists.size();
				}
				if(count == 0)
				{
					ViewUtils.showMessage(WinCheck.this, "请选择开奖号码");
					return;
				}
				// Apart from RENXUAN play, fewer drawn numbers than secondaryCount is refused, so
				// a partly entered draw is not checked.
				if(playType != SelectionType.RENXUAN && count < lotteryRule.secondaryCount)
				{
					ViewUtils.showMessage(WinCheck.this, "请至少选择" + lotteryRule.secondaryCount + "个开奖号码");
					return;
				}
				
				ViewUtils.showProgress(WinCheck.this, progressDialog, "正在检验...");
				
				// The worker only builds the map and posts message 1, so showResult touches views
				// on the main thread.
				checkThread = new Thread(new Runnable() {				
					@Override
					public void run() {
						//按中奖情况，计算中奖注数
						resultMap = buildResultMap();
						
						//完成检验之后，在UI界面显示结果
						handler.sendEmptyMessage(1);	
						ViewUtils.dismissDialog(WinCheck.this, progressDialog);
						
					}
				});	
				checkThread.start();
			}				
		});
		
		emptyButton.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				// In ball-view mode every position is reset to "-1" and each box redraws from the
				// shared array.
				if(usesBallViews){//投注型彩种清空开奖号码
					for(int i = 0; i < drawnNums.length; i++){					
						drawnNums[i]= "-1";				
					}
					if(ballViews != null)
						for(int i = 0; i < ballViews.length; i++)
							ballViews[i].refresh();
					
				}else if(redPanel != null){
					// In panel mode the panels get fresh lists and pick arrays sized to their
					// labels, then rebind, which clears every highlighted ball.
					redPanel.slotLists = new ArrayList<String>();
					redPanel.pickedIndexes = new int[redPanel.labels.length];
					ViewUtils.bindBallRow(WinCheck.this, redPanel, redLayout);
					if(bluePanel != null){
						bluePanel.slotLists = new ArrayList<String>();
						bluePanel.pickedIndexes = new int[bluePanel.labels.length];
						ViewUtils.bindBallRow(WinCheck.this, bluePanel, blueLayout);
					}
				}				
				winInfoView.setText("（已选0个，中0个）");
				winNumsView.setText("");
				resultView.setText("\n\n\n");				
				// Stale counts are dropped and the detail button hidden, so showDetail cannot list
				// rows from an earlier draw.
				resultMap.clear();
				detailButton.setVisibility(View.INVISIBLE);
			}
		});
		
		detailButton.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				showDetail();								
			}
		});
		
		pasteButton.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				// A null clipboard text is treated as empty and refused.
				String text = cmb.getText() == null ? "" : cmb.getText().toString();
				if(text.length() == 0){
					ViewUtils.showMessage(WinCheck.this, "粘贴内容不能为空！");
					return;
				}
				if(matrix.isDirectType()){ //投注型彩种						
					// In direct mode each single digit becomes the next position, so "1 2 3" and
					// "123" both give 1,2,3.
					Pattern pattern = Pattern.compile("\\d{1}");
					redWinList = new ArrayList<Integer>();
					Matcher mc = pattern.matcher(text);
					while (mc.find()) {
						redWinList.add(LotteryUtils.parseIntOrDefault(mc.group(), 0));						
					}
				}else{									
					// The text is cut at '+' or '|', and only the first two pieces are read, as
					// red and blue.
					String[] balls = text.split("[\\+\\|]"); 
					//号码选择后，首先显示当期开奖号码
					Pattern pattern = Pattern.compile("\\d{1,2}");
					redWinList = new ArrayList<Integer>();
					Matcher mc = pattern.matcher(balls[0]);

					while (mc.find()) {
						int num = LotteryUtils.parseIntOrDefault(mc.group(), 0);
						if(redWinList.contains(num))
							continue;
						redWinList.add(num);
					}		
					Collections.sort(redWinList);
					//初始化blueWinList
					blueWinList = new ArrayList<Integer>();
					if(balls.length > 1 && balls[1].length() > 0){
						mc = pattern.matcher(balls[1]);
						while (mc.find()) {
							int num = LotteryUtils.parseIntOrDefault(mc.group(), 0);
							if(blueWinList.contains(num))
								continue;
							blueWinList.add(LotteryUtils.parseIntOrDefault(mc.group(), 0));
						}
						Collections.sort(blueWinList);
					}							
					winNumsView.setText(LotteryUtils.joinNumbers(",", redWinList, true) + (blueWinList.size() == 0 ? "" : "+" + LotteryUtils.joinNumbers(",", blueWinList, true)));						
				}					
				//刷新球面板
				refreshBalls();				
			}
		});
		
		lotteryTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {				
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
						
			}				
			// Every type selection reloads that type's draws from the server.
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				//加载当前彩种开奖期号数据
				loadIssueList();
			}
		});
		
		issueSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {				
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
						
			}				
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				String issueNo = ViewUtils.getSelectedText(issueSpinner, "");
				// The draw text comes from issueMap as built by handleResponse, with red numbers
				// before '|' and blue after.
				String winNums = issueMap.get(issueNo);
				//解析开奖号码
				if(matrix.isDirectType()){ //投注型彩种						
					Pattern pattern = Pattern.compile("\\d{1}");
					redWinList = new ArrayList<Integer>();
					Matcher mc = pattern.matcher(winNums);
					while (mc.find()) {
						redWinList.add(LotteryUtils.parseIntOrDefault(mc.group(), 0));						
					}
				}else{									
					// Unlike paste, only '|' splits red from blue and duplicates are kept;
					// "3,9,15,21,28,33|7" gives red [3,9,15,21,28,33] and blue [7].
					String[] balls = winNums.split("[\\|]"); 
					//号码选择后，首先显示当期开奖号码
					Pattern pattern = Pattern.compile("\\d{1,2}");
					redWinList = new ArrayList<Integer>();
					Matcher mc = pattern.matcher(balls[0]);

					while (mc.find()) {
						redWinList.add(LotteryUtils.parseIntOrDefault(mc.group(), 0));
					}		
					Collections.sort(redWinList);
					//初始化blueWinList
					blueWinList = new ArrayList<Integer>();
					if(balls.length > 1 && balls[1].length() > 0){
						mc = pattern.matcher(balls[1]);
						while (mc.find()) {
							blueWinList.add(LotteryUtils.parseIntOrDefault(mc.group(), 0));
						}
						Collections.sort(blueWinList);
					}								
					winNumsView.setText(LotteryUtils.joinNumbers(",", redWinList, true) + (blueWinList.size() == 0 ? "" : "+" + LotteryUtils.joinNumbers(",", blueWinList, true)));						
				}					
				//刷新球面板
				refreshBalls(); 
				//初始化检验结果信息
				resultView.setText("\n\n\n");	
				resultMap.clear();
			}
		});
	}	
	
	/*
	 * 功能：根据开奖号码生成号码面板
	 */
	private void refreshBalls(){
		// Each call throws away the whole input area and builds it again from redWinList and
		// blueWinList.
		ballsLayout.removeAllViews();		
		if(matrix.isDirectType()){//投注型彩种	
			int totalPositions = matrix.getTotalSlots();	
			ballViews = new NumberSpinnerBox[totalPositions];			
			int screenWidth = ViewUtils.getScreenWidth(WinCheck.this);
			// The width is divided by 130 as integers before rounding, so a 1080-pixel screen
			// gives 8 boxes per row.
			int column = new Double(Math.ceil(screenWidth / 130)).intValue();
			ArrayList<Integer> rowList = new ArrayList<Integer>();
			int remainCount = totalPositions;
			// Splits the positions into rows; 7 positions with 3 columns gives rows of 3, 3 and 1.
			while(remainCount > column){
				rowList.add(column);
				remainCount -= column;				
			}
			rowList.add(remainCount);
			// The first positions take the parsed digits in order; later positions become "-1" and
			// surplus digits are ignored.
			for(int i = 0; i< totalPositions; i++){
				if(redWinList != null && redWinList.size() >= i + 1)
					drawnNums[i] = redWinList.get(i).toString();
				else
					drawnNums[i] = "-1";					
			}
			// n keeps counting across rows so each box's index is its position in drawnNums and
			// ballViews.
			int n = 0;
			for (int i = 0; i < rowList.size(); i++) {
				rowLayout = new LinearLayout(this);
				LinearLayout.LayoutParams rowParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				rowLayout.setLayoutParams(rowParms);
				// Orientation 0 is LinearLayout.HORIZONTAL, laying the boxes side by side.
				rowLayout.setOrientation(0);
				for (int j = 0, k = rowList.get(i); j < k; j++) {
					NumberSpinnerBox ballView = new NumberSpinnerBox(this);
					ballView.matrix = matrix;
					ballView.values = drawnNums;
					ballView.index = n;
					ballView.countView = winInfoView;
					ballView.summaryView = winNumsView;						
					ballView.refresh();
					rowLayout.addView(ballView);
					ballViews[n] = ballView;
					n++;					
				}				
				ballsLayout.addView(rowLayout);
			}			
		}else{
			LinearLayout.LayoutParams outerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			outerParams.setMargins(0, 5, 0, 5);
			/*红球*/
			redPanel = new BallState(matrix, BallColor.RED);	
			redPanel.maxValue = matrix.config.optionCount;
			//快乐8仅在选项数不少于80时回填开奖号码
			if(redWinList != null && redWinList.size() > 0 ){		
				if(!ViewUtils.getSelectedText(lotteryTypeSpinner, "双色球").equals("快乐8")  || matrix.config.optionCount >= 80){
				// Number n marks index n-1 and is stored padded, so 7 marks index 6 and adds "07";
				// numbers outside 1 to the panel length are skipped.
				for(int i=0;i<redWinList.size();i++){
					int winNum = redWinList.get(i);
					if(winNum-1 >= redPanel.pickedIndexes.length) continue;
					if(winNum-1 < 0) continue;
					redPanel.pickedIndexes[winNum-1] = 1;
					redPanel.slotLists.add(winNum < 10 ? "0" + winNum : winNum + "");
				}
				}
			}
			redLayout = new LinearLayout(this);
			LinearLayout.LayoutParams innerParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, (float)1);
			redLayout.setLayoutParams(innerParams);					
			ViewUtils.bindBallRow(WinCheck.this, redPanel, redLayout);			
			ballsLayout.addView(redLayout);
			// A press anywhere on the red row recomputes the side text from the panel's lists.
			redLayout.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){							
						updateSelectionText();										
					}
					return true;
				}
			});
			/*蓝球*/
			if(hasBlue){
				bluePanel = new BallState(matrix, BallColor.BLUE);	
				//初始化蓝球选中状态					
				if(blueWinList != null && blueWinList.size() > 0){
						//每次刷新都会新建面板，所以重新写入选中状态
						for(int i = 0; i < blueWinList.size(); i++){
							int winNum = blueWinList.get(i);
							// The same bounds check as for red keeps a stray pasted number from
							// going past the blue pick array.
							if(winNum -1 >= bluePanel.pickedIndexes.length) continue;
							if(winNum - 1 < 0) continue;
							bluePanel.pickedIndexes[winNum-1] = 1;
							bluePanel.slotLists.add(winNum < 10 ? "0" + winNum : winNum + "");
						}					
				}								
				blueLayout = new LinearLayout(this);
				LinearLayout.LayoutParams blueParms = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, (float)1);
				blueLayout.setLayoutParams(blueParms);								
				ViewUtils.bindBallRow(WinCheck.this, bluePanel, blueLayout);
				ballsLayout.addView(blueLayout);	
				ballsLayout.setLayoutParams(outerParams);
				blueLayout.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_DOWN){														
							updateSelectionText();										
						}
						return true;
					}
				});												
			}
			// Shows the counts for the numbers just written into the new panels.
			updateSelectionText();
		}		
	}	
	
	/*
	 * 功能：加载期号的异步任务
	 */
	public class ResultFetchTask extends AsyncTask {		        		
       
    	@Override
        protected void onPreExecute() {
    		super.onPreExecute();
            ViewUtils.showProgress(WinCheck.this, progressDialog, "正在获取开奖数据...");
        }
    	
    	/*
    	 * 功能：在后台执行URL请求
    	 */
		@Override
		protected String doInBackground(Object... strings) {
			return requestData((Map[])strings);
		}		

		@Override
		protected void onPostExecute(Object result) {
			handleResponse((String)result);
		}  

		/*
    	 * 功能：执行URL请求
    	 */
		protected String requestData(Map... maps){
			// A cancelled task returns plain text rather than JSON, which the parser in
			// handleResponse rejects, so the user sees the failure message.
			if(isCancelled()){
				return "任务已取消";
			}else{
				Map<String, String> urlParams = maps[0];
				String url = urlParams.get("URL");
				// The URL entry is taken out of the map so that only the form fields are posted.
				urlParams.remove("URL");
				return HttpUtil.httpPost(url, urlParams);
			}
		}
		
		/*
    	 * 功能：处理请求结果，更新期号列表
    	 */	
		protected void handleResponse(String jsonData) {
			super.onPostExecute(jsonData);
			//判断页面是否有效，若无效，则不执行
			if (isFinishing() || isDestroyed()) {
				return;
			}
			ViewUtils.dismissDialog(WinCheck.this, progressDialog);
			try {
				JSONObject json = new JSONObject(jsonData);			
				// The reply must hold success and a data object with three parallel arrays: the
				// i-th red and blue arrays belong to the i-th issue number.
				if (json.getBoolean("success")) {		
					JSONObject dataItems = json.getJSONObject("data");
					JSONArray issueNOs = dataItems.getJSONArray("IssureNOList");	
					JSONArray redNumbers = dataItems.getJSONArray("RedNumArrayList");
					JSONArray blueNumbers = dataItems.getJSONArray("BlueNumArrayList");
					// getJSONArray throws when a key is missing, so only an empty blue array means
					// there is no blue part.
					boolean hasBlueBall = blueNumbers != null
							&& blueNumbers.length() > 0;
					issueMap = new LinkedHashMap<String, String>();
					for (int i = 0; i < issueNOs.length(); i++) {
						issueMap.put(issueNOs.getString(i),
								redNumbers.getJSONArray(i).join(",")
										+ (hasBlueBall ? "|" + blueNumbers.getJSONArray(i).join(",") : ""));
					}
					ArrayList issueList = new ArrayList<String>();
					for (Entry<String, String> kvp : issueMap.entrySet()) {
						issueList.add(kvp.getKey());
					}
					// The issue numbers are ordered through sortStrings and listed with the first
					// one selected, which fires the issue listener.
					LotteryUtils.sortStrings(issueList, -1);
					//显示期号列表
					ViewUtils.setSpinnerItems(WinCheck.this, issueSpinner,	(String[])issueList.toArray(new String[0]), 0);
				} else
					ViewUtils.showMessage(WinCheck.this,"获取开奖数据失败！请稍后重试或者手动输入开奖号码。");
			} catch (JSONException e) {
				ViewUtils.showMessage(WinCheck.this,"获取开奖数据失败！请稍后重试或者手动输入开奖号码。");
			}									
		}       		
    }
	
	
	/**
	 * The back key dismisses the dialog and closes the screen; any dismissal stops the check
	 * thread through stopCheck.
	 */
	private void createProgressDialog() {		
		progressDialog = new ProgressDialog(this);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					dialog.dismiss();
					//杀死分析线程，同时关闭窗口
					finish();
				}
				// Returning false leaves the key event unconsumed.
				return false;
			}
		});
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				stopCheck();				
			}
		});
	}	
	
	/**
	 * Map order is spinner order. If matrix.type matches none of the eight entries, index 2 stays
	 * selected.
	 */
	private void initLotteryTypes() {
		lotteryTypes = new LinkedHashMap<String, LotteryType>();
		lotteryTypes.put("双色球", LotteryType.M_SSQ);
		lotteryTypes.put("大乐透", LotteryType.M_DLT);
		lotteryTypes.put("快乐8", LotteryType.M_TY_10);
		lotteryTypes.put("七乐彩", LotteryType.M_QLC);
		lotteryTypes.put("3D", LotteryType.M_3D);
		lotteryTypes.put("排列3", LotteryType.M_P3);
		lotteryTypes.put("排列5", LotteryType.M_P5);
		lotteryTypes.put("七星彩", LotteryType.M_QXC);
		ArrayList typeList = new ArrayList<String>();
		int defaultIndex = 2, i = 0;
		for (Entry<String, LotteryType> kvp : lotteryTypes.entrySet()) {
			typeList.add(kvp.getKey());
			if(matrix.type == kvp.getValue())
				defaultIndex = i;				
			i++;
		}
		String[] typeNames = (String[])typeList.toArray(new String[0]);
		ViewUtils.setSpinnerItems(this, lotteryTypeSpinner,	typeNames, defaultIndex);		
		// Called directly so the draws load even if setting the selection fires no listener.
		loadIssueList();
	}
	
	
	private void loadIssueList() {		
		String lotteryType = ViewUtils.getSelectedText(lotteryTypeSpinner, "双色球");
		
		LotteryType type = lotteryTypes.get(lotteryType);
		// Types without a case, M_TY_10 among them, send the default code 2.
		int lotteryCode = 2;
		switch (type) {
			case M_SSQ:
				lotteryCode = 0;
				break;
			case M_DLT:
				lotteryCode = 1;				
				break;
			case M_QLC:
				lotteryCode = 7;
				break;
			case M_3D:
				lotteryCode = 3;
				break;
			case M_P3:
				lotteryCode = 4;
				break;
			case M_P5:
				lotteryCode = 5;
				break;
			case M_QXC:
				lotteryCode = 6;
				break;
			default:				
				break;
		}
		// Thirty recent draws are requested for the chosen type.
		Map<String, String> params = new HashMap<String, String>();
		params.put("LotteryType", String.valueOf(lotteryCode));
		params.put("IssureCount", "30");						
		params.put("URL", HttpUtil.baseUrl + "/ajax/GetWinInfoSet.ashx");				
		new ResultFetchTask().execute(new Map[]{params});
	}
	
	private void showDetail(){
		// Flattens resultMap into pairs of tier key and row index in tier order, stopping at 1000
		// pairs across all tiers.
		detailRows.clear();
		for (Entry<String, ArrayList<Integer>> kvp : resultMap.entrySet()) {
			if(kvp.getValue().size() > 0){
				for (Integer i : kvp.getValue()){
					detailRows.add(new String[]{kvp.getKey(), i+""});
					if(detailRows.size() >= 1000)
						break;
				}
					
			}
			if(detailRows.size() >= 1000)
				break;
		}
		View view = null;
		// With no hits the dialog shows a message instead of an empty list.
		if(detailRows.size() == 0){
			view = LayoutInflater.from(WinCheck.this).inflate(R.layout.matrix_win_analyse, null);
			LinearLayout outerLayout = (LinearLayout) view.findViewById(R.id.llContainer_analyse);
			TextView textView = ViewUtils.createTextView(this);
			textView.setText("没有中奖数据！");
			outerLayout.addView(textView);
		}else{		
			view = LayoutInflater.from(WinCheck.this).inflate(R.layout.matrix_win_matrixlist, null);
			ListView listView = (ListView) view.findViewById(R.id.lvMatrix);
			MatrixListAdapter adapter = new MatrixListAdapter();
			listView.setAdapter(adapter);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("中奖明细");
		builder.setView(view);
		builder.setNegativeButton("关闭", null);
		builder.show();
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_win_check);
		screenWidth = ViewUtils.getScreenWidth(WinCheck.this);
		outerLayout = (LinearLayout) findViewById(R.id.llOuter);
		ballsLayout = (LinearLayout) findViewById(R.id.llOuter_balls);
		actionLayout = (LinearLayout) findViewById(R.id.llAction);

		matrixTypeView = (TextView) findViewById(R.id.txtMatrixType);
		matrixNumsView = (TextView) findViewById(R.id.txtMatrixNums);
		winNumsView = (TextView) findViewById(R.id.txtWinNums);
		resultView = (TextView) findViewById(R.id.txtResult);
		winNumsLabel = (TextView) findViewById(R.id.lbWinNums);
		winInfoView = (TextView) findViewById(R.id.lbWinInfo);
		checkButton = (MyButton) findViewById(R.id.btnCheck);
		emptyButton = (MyButton) findViewById(R.id.btnEmpty);
		detailButton = (MyButton) findViewById(R.id.btnShowDetail);
		pasteButton = (MyButton) findViewById(R.id.btnPaste);
		lotteryTypeSpinner = (Spinner) findViewById(R.id.spLotteryType);
		issueSpinner = (Spinner) findViewById(R.id.spInsureNO);
		detailButton.setVisibility(View.INVISIBLE);
		// Without a matrix nothing else can be set up, so the screen closes right away.
		matrix = MatrixInfoHolder.getInstance();
		if(matrix == null){
			ViewUtils.showMessage(this, "矩阵数据已丢失，请重新生成");
			finish();
			return;
		}
		lotteryRule = matrix.config;
		// Only M_11_5 matrices use the configured selection type; every other type is counted as
		// RENXUAN.
		playType = matrix.type == LotteryType.M_11_5 ? lotteryRule.selectionType : SelectionType.RENXUAN;
		matrixRows = matrix.selectedRows;	
		issueWidth = (matrixRows.size() + "").length();
		hasBlue = matrix.hasBlueBall();
		usesBallViews = matrix.isDirectType();
		matrixTypeView.setText(matrix.getDescription()); //显示矩阵类型
		// The type spinner is disabled, so the lottery type stays tied to the matrix.
		lotteryTypeSpinner.setEnabled(false);
		matrixNumsView.setText(matrix.getSummary());//显示矩阵构成
		resultMap = new LinkedHashMap<String, ArrayList<Integer>>(); //存放中奖信息
		detailRows = new ArrayList<String[]>();
		//初始化开奖号码变量
		drawnNums = new String[matrix.getTotalSlots()];
		createProgressDialog();
		//为界面中的按钮添加事件
		bindButtons();
		initLotteryTypes(); //绑定彩种类型	
	}
	
	@Override
	protected void onDestroy() {
		stopCheck();
		// After reset, reopening this screen finds no MatrixInfo and closes at once. A screen
		// rebuilt after turning the phone still needs it, so it is kept then.
		if(isFinishing())
			MatrixInfoHolder.reset(); //销毁MatrixInfo
		// A dialog still showing when the activity goes would outlive its window.
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		// The rows are the result screen's own list, so only this screen's hold on them is dropped.
		matrixRows = null;
		if(resultMap != null)
			resultMap.clear();				
		super.onDestroy();
	}
	
	
	/**
	 * Each call builds a new row without reusing convertView. The row shows the padded row number,
	 * the row's numbers with drawn ones in red, any blue part, and the tier.
	 */
	public class MatrixListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return detailRows.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView ballsView = null, keyView = null,blueBallView = null;
			keyView = ViewUtils.createTextView(WinCheck.this);
			ballsView = ViewUtils.createTextView(WinCheck.this);
			blueBallView = ViewUtils.createTextView(WinCheck.this);
			TextView resultView = ViewUtils.createTextView(WinCheck.this);
			
			ballsView.setTextSize(14);
			blueBallView.setTextSize(14);		
			resultView.setTextSize(14);
			LinearLayout row = new LinearLayout(WinCheck.this);
			row.setOrientation(0);
			LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams ballsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams blueBallParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			keyView.setLayoutParams(keyParams);
			ballsView.setLayoutParams(ballsParams);
			blueBallView.setLayoutParams(blueBallParams);						
			row.addView(keyView);
			row.addView(ballsView);
			row.addView(blueBallView);
			row.addView(resultView);	
			// The stored string is the index into matrixRows, so row 0 shows as number 1.
			int rowIndex = LotteryUtils.parseIntOrDefault(detailRows.get(position)[1], 0);		
			String issueText = LotteryUtils.padZero(rowIndex + 1, issueWidth);			
			String[] ballNums = matrixRows.get(rowIndex);
			String rowText = issueText + "）" + LotteryUtils.joinArray(" ", ballNums);
			// Ball text starts just after "）", the point all highlight offsets count from.
			int startIndex = rowText.indexOf("）")+1;
			
			SpannableStringBuilder builder = new SpannableStringBuilder(rowText);
			// In ball-view mode every position is tried; in panel mode each chosen drawn number is
			// looked up in the row.
			int drawnCount = usesBallViews ? drawnNums.length : redPanel.slotLists.size();
			for (int i = 0; i < drawnCount; i++) {
				ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);			
				int pos = usesBallViews ? LotteryUtils.matchAt(ballNums, drawnNums, i) : LotteryUtils.indexOf(ballNums, (String) redPanel.slotLists.get(i));									
				if(pos > -1){
					// Direct rows are single digits plus a space, so position p starts at p*2;
					// panel rows are two-digit numbers, so p*3. In "07）03 12 25" startIndex is 3,
					// and 12 at p=1 colours characters 6 to 8.
					builder.setSpan(span, usesBallViews ? pos*2+startIndex : pos*3+startIndex, usesBallViews ? pos*2+startIndex+1:pos*3+startIndex+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}			
			ballsView.setText(builder);
			//红蓝球划分
			if(hasBlue){
				String[] blueNums = (String[]) matrix.redRows.get(rowIndex);
				// The leading "+" shifts each blue number by one, so in "+07 11" the 11 at p=1
				// spans 4 to 6.
				String blueText = "+" + LotteryUtils.joinArray(" ", blueNums);
				builder = new SpannableStringBuilder(blueText);
				for (int i = 0; i < bluePanel.slotLists.size(); i++) {
					ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#A2342A"));
					int pos = LotteryUtils.indexOf(blueNums, (String) bluePanel.slotLists.get(i));			
					if(pos > -1)
						builder.setSpan(span, pos*3+1, pos*3+3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}		
				blueBallView.setText(builder);
			}
			
			
			// The tier key is shown after the numbers, e.g. "  中5+1".
			resultView.setText("  中" + detailRows.get(position)[0]);
			return row;
		}		
	}
}
