/*
 * Shows server-recommended lottery numbers for a chosen lottery type and issue, next to that
 * issue's winning numbers once they are drawn. Picking a lottery type calls requestRecommend,
 * which runs LoadRecommendTask to post off the main thread. onPostExecute parses the JSON into
 * results, keyed by issue number, fills the issue spinner newest first and draws the newest issue.
 * Picking an issue redraws the winning balls and the recommended rows from results. All rows are
 * built in code: addBallRow makes one row per number set with hits in red, and drawBalls lays out
 * the winning balls.
 */
package com.valnolix.main;

import app.lottery.types.BallColor;
import app.lottery.types.LotteryType;

import model.BallState;

import app.lottery.BaseActivity;
import app.lottery.PreferencesHelper;
import app.lottery.LotteryUtils;
import app.lottery.HttpUtil;
import app.lottery.ViewUtils;

import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NumberRecommend extends BaseActivity {

	private Spinner lotteryTypeSpinner, issueSpinner;
	private TextView titleView, winTitleView, linkView;
	private LinearLayout redBallsBox, blueBallsBox, winBallsBox, winTitleBox;
	private ProgressDialog progressDialog;
	/**
	 * Issue number → RecommendResult from the last successful reply. The issue spinner listener
	 * reads it, so it is null until a reply has been parsed.
	 */
	Map results;
	/**
	 * Spinner label → LotteryType, in spinner order. requestRecommend and showRecommendation look
	 * labels up here.
	 */
	LinkedHashMap lotteryTypes;
	/**
	 * Kept so onDestroy can cancel the request in flight.
	 */
	LoadRecommendTask loadTask;

	/**
	 * One issue's parsed data. Each numbers list holds groups from parseNumbers, and each group is
	 * a list of String[] sets; a list is null when the server sent an empty string. Each win array
	 * is null when no winning numbers were given.
	 */
	public class RecommendResult {
		private final ArrayList redNumbers;
		private final ArrayList blueNumbers;
		private final String[] winRedBalls;
		private final String[] winBlueBalls;

		public ArrayList getBlueNumbers() {
			return blueNumbers;
		}

		public ArrayList getRedNumbers() {
			return redNumbers;
		}

		public String[] getWinBlueBalls() {
			return winBlueBalls;
		}

		public String[] getWinRedBalls() {
			return winRedBalls;
		}

		public RecommendResult(ArrayList redNums, ArrayList blueNums,
							   String[] winReds, String[] winBlues) {
			this.redNumbers = redNums;
			this.blueNumbers = blueNums;
			this.winRedBalls = winReds;
			this.winBlueBalls = winBlues;
		}
	}

	/**
	 * Appends a bold title row, then one row for each String[] in balls, weighted 1 : 4.8 : 1.2 :
	 * 1 across set size, numbers, hit count and copy link. Hits are counted by looking each
	 * winning number up in the set; with winningNums null the row shows as undrawn instead of a
	 * count.
	 */
	private void addBallRow(LinearLayout numBox, String title,
                                            ArrayList balls, String[] winningNums) {
		//创建每行
		LinearLayout titleRow = new LinearLayout(this);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
		rowParams.setMargins(0, 5, 0, 5);
		titleRow.setLayoutParams(rowParams);
		//添加标题
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(100,
                ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView tvTitle = ViewUtils.createTextView(this);
		tvTitle.setText(title);
		tvTitle.setTypeface(tvTitle.getTypeface(), Typeface.BOLD);
		tvTitle.setLayoutParams(titleParams);
		titleRow.addView(tvTitle);

		numBox.addView(titleRow);
		
		final boolean isPosLottery = isPositionLottery();
		
		for (final String[] numArr : (ArrayList<String[]>)balls) {
			LinearLayout row = new LinearLayout(this);
            rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
			rowParams.setMargins(0, 5, 0, 5);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setLayoutParams(rowParams);
			//添加注数
			LinearLayout.LayoutParams countParams = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
			TextView tvCount = ViewUtils.createTextView(this);
			tvCount.setText(numArr.length + "码");
			tvCount.setLayoutParams(countParams);
			row.addView(tvCount);
			//添加号码
			LinearLayout.LayoutParams numParams = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 4.8f);
			final TextView txtNumbers = ViewUtils.createTextView(this);
			txtNumbers.setLineSpacing(8, 1.2f);
			txtNumbers.setLayoutParams(numParams);
			final String numText = LotteryUtils.joinArray(" ", numArr);
			int matchCount = 0;
			if (winningNums != null) {
				ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
                SpannableStringBuilder style=new SpannableStringBuilder(numText);

                for (String winBall : winningNums) {
					// A fresh span per hit is needed, because setting the same span object again
					// moves it instead of adding a second one.
					span = new ForegroundColorSpan(Color.RED);
					int winNumIdx = LotteryUtils.indexOf(numArr, winBall);
					if(winNumIdx > -1){
						matchCount++;
						// Offsets assume numbers joined by one space. Padded two-digit numbers
						// take 3 characters each, so the set {"03","12","25"} gives "03 12 25" and
						// a hit on "12" at index 1 colours 3..5. Single-digit positional numbers
						// take 2, so index 1 colours 2..3.
						if(isPosLottery)
							style.setSpan(span, winNumIdx * 2, winNumIdx * 2 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						else
							style.setSpan(span, winNumIdx * 3, winNumIdx * 3 + 2,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
                }
                txtNumbers.setText(style);
            } else
				txtNumbers.setText(numText);

			row.addView(txtNumbers);
			//添加匹配结果
            LinearLayout.LayoutParams matchParams = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1.2f);
			TextView txtMsg = ViewUtils.createTextView(this);
			txtMsg.setText(winningNums == null ? "(未开奖)" : ("(中" + matchCount + "个)"));

			txtMsg.setLayoutParams(matchParams);
			row.addView(txtMsg);
			
			LinearLayout.LayoutParams linkParams = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
			TextView link = ViewUtils.createTextView(this);
			link.setText("复制");
			link.setTextAppearance(R.style.linkLabel_noMargin);
			link.setLinkTextColor(Color.BLUE);
			link.setLayoutParams(linkParams);
			
	        link.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String message = "";
					// Copying is allowed only when LotteryUtils.isDateRangeValid accepts the
					// stored preferences; otherwise the paid-only message is shown.
					if(LotteryUtils.isDateRangeValid(new PreferencesHelper(NumberRecommend.this))) {
						ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        cmb.setText(numText);
						message = "已复制！";
					}
					else {
						message = "该功能仅限付费用户使用 ！";
					}
					ViewUtils.showMessage(NumberRecommend.this, message);
				}
			});
	        
			row.addView(link);

			numBox.addView(row);
		}
	}

	/**
	 * Hides the winning section when the result has no red winning numbers; r must be non-null.
	 * Otherwise it titles the section with the selected lottery and issue and redraws the balls.
	 */
	private void showWinningNumbers(RecommendResult r) {
		if(r.winRedBalls == null) {
			winTitleBox.setVisibility(View.GONE);
			winBallsBox.setVisibility(View.GONE);
			return;
		}

		winTitleBox.setVisibility(View.VISIBLE);
		winBallsBox.setVisibility(View.VISIBLE);

		final String[] redBalls = r.getWinRedBalls(), blueBalls = r.getWinBlueBalls();

		final int RED_BALL_COUNT_PER_ROW = 10; //10个球为一行
		final String lotteryName = getSelectedLottery();
		winTitleView.setText(lotteryName + "第" + getSelectedIssue() + "期开奖号码");
		//自适应行
		final float itemMargin = 1.0f;
		// The screen width is split into 12 slots, 10 balls plus 2 spare. Row height covers as
		// many lines of 10 as the red balls need, times 1.3. With a 1080-pixel screen and 20 red
		// balls: size 90, ceil(20/10)=2 lines, height 2*90*1.3=234.
		final float ballSize = ViewUtils.getScreenWidth(this) / (RED_BALL_COUNT_PER_ROW + 2.0f);
		final int rowHeight = (int)(Math.ceil(redBalls.length * itemMargin / RED_BALL_COUNT_PER_ROW) * ballSize * 1.3f);

		LinearLayout.LayoutParams rowParams;
		boolean isQLC = lotteryName.equals("七乐彩");

        // Cleared first so switching issues replaces the balls instead of stacking them.
        winBallsBox.removeAllViews();
		LinearLayout row = new LinearLayout(this);
		rowParams = new LinearLayout.LayoutParams(
                0, rowHeight, 2.0f);
		row.setLayoutParams(rowParams);
		winBallsBox.addView(row);
		drawBalls(row, BallColor.RED, redBalls, ballSize, RED_BALL_COUNT_PER_ROW);

		if(blueBalls != null && blueBalls.length > 0) {
			// The red row has weight 2.0. The blue row gets 0.8 for the label compared above, 1.3
			// for a single blue ball and 2.0 otherwise, so fewer blue balls take a smaller share.
			float blueWeight = 2.0f;
			if(isQLC)
				blueWeight = 0.8f;
			else if (blueBalls.length == 1)
				blueWeight = 1.3f;
			LinearLayout blueRow = new LinearLayout(this);
			rowParams = new LinearLayout.LayoutParams(
                    0, rowHeight, blueWeight);
			blueRow.setLayoutParams(rowParams);
			winBallsBox.addView(blueRow);
			drawBalls(blueRow, BallColor.BLUE, blueBalls, ballSize, RED_BALL_COUNT_PER_ROW);
		}
	}

	/**
	 * Marks every ball picked (status 1) so all labels draw as selected. count goes in as
	 * BallState.maxPick before ViewUtils.bindNumberBallRow draws the row.
	 */
	private void drawBalls(LinearLayout row, BallColor color, String[] balls, float size, int count) {
		int[] selectStatus = new int[balls.length];
        for (int i = 0; i < selectStatus.length; i++)
			selectStatus[i] = 1;

        BallState state = new BallState(null, color);
		state.maxPick = count;
		state.labels = balls;
		state.colorType = color;
		state.pickedIndexes = selectStatus;
		ViewUtils.bindNumberBallRow(this, state, row,  size);
	}
	
	private void cancelLoading() {
		// nothing to cancel
	}

	private String getSelectedIssue() {
		return ViewUtils.getSelectedText(issueSpinner, "");
	}
	
	/**
	 * True for labels whose numbers are chosen per digit position. Those numbers are not
	 * zero-padded and are highlighted one character at a time.
	 */
	private boolean isPositionLottery()
	{
		String lottery = lotteryTypeSpinner.getSelectedItem().toString();
		return lottery.equals("3D") || lottery.equals("排列3") 
				|| lottery.equals("排列5") || lottery.equals("七星彩");
	}
	
	private String getSelectedLottery() {
		return ViewUtils.getSelectedText(lotteryTypeSpinner, "");
	}

	/**
	 * LinkedHashMap keeps insertion order, so the spinner lists labels in the order they were put,
	 * and index 0 selects the first one.
	 */
	private void setupLotterySpinner() {
		lotteryTypes = new LinkedHashMap();
        lotteryTypes.put("双色球", LotteryType.M_SSQ);
		lotteryTypes.put("大乐透", LotteryType.M_DLT);
		lotteryTypes.put("快乐8", LotteryType.M_TY_10);
        lotteryTypes.put("七乐彩", LotteryType.M_QLC);
        lotteryTypes.put("3D", LotteryType.M_3D);
        lotteryTypes.put("排列5", LotteryType.M_P5);
        lotteryTypes.put("七星彩", LotteryType.M_QXC);
        ArrayList lotteries = new ArrayList();
        Iterator itr = lotteryTypes.entrySet().iterator();
		while(itr.hasNext()){
			Map.Entry me = (Map.Entry)itr.next();
			lotteries.add((String)me.getKey());
		}
		ViewUtils.setSpinnerItems(this, lotteryTypeSpinner, (String[])lotteries.toArray(new String[0]), 0);
	}
	
	/**
	 * Selecting a lottery type always refetches. Selecting an issue only redraws from results,
	 * which a fetch must already have filled.
	 */
	private void bindViews() {
		lotteryTypeSpinner = (Spinner)findViewById(R.id.spLotteryType);
		issueSpinner = (Spinner)findViewById(R.id.spIssueNo);
		titleView = (TextView)findViewById(R.id.txtTitle);
		winTitleView = (TextView)findViewById(R.id.txtWinTitle);
		linkView = (TextView)findViewById(R.id.txtLinkToWeb);
		redBallsBox = (LinearLayout)findViewById(R.id.llRedNumBox);
		blueBallsBox = (LinearLayout)findViewById(R.id.llBlueNumBox);
		winBallsBox = (LinearLayout)findViewById(R.id.llWinBalls);
		winTitleBox = (LinearLayout)findViewById(R.id.llWinTitle);

		lotteryTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
				requestRecommend();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		issueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
				String no = getSelectedIssue();
				showWinningNumbers((NumberRecommend.RecommendResult)results.get(no));
				
				showRecommendation((NumberRecommend.RecommendResult)results.get(no));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		// Opens the article list outside the app through ACTION_VIEW.
		linkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent webIntent = new Intent(Intent.ACTION_VIEW, 
						Uri.parse("https://lottery.example/public/listarticles.html"));
				startActivity(webIntent);	
			}
		});
	}

	/**
	 * Every dismissal, including the back-key path, goes through onDismiss to cancelLoading.
	 */
	private void setupProgressDialog() {
		// ProgressDialog
		progressDialog = new ProgressDialog(this);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
				// Back while loading dismisses the dialog and closes the screen.
				// Returning false leaves the key event unconsumed.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					finish();
				}
				return false;
			}
		});

		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				cancelLoading();
			}
		});

	}

	/**
	 * Splits the server's number string into groups on '|', sets on '_' and numbers on ','. For a
	 * non-positional lottery, "1,2_3,4|5" gives [[{"01","02"},{"03","04"}],[{"05"}]]. An empty
	 * string gives null.
	 */
	private ArrayList parseNumbers(String nums) {
		if (nums.length() == 0)
			return null;

		ArrayList row;
		String[] ballRow;
		final boolean isPosLottery = isPositionLottery();
			// 分行
		String[] rows = nums.split("\\|");
		ArrayList balls = new ArrayList();
			for (int i = 0; i < rows.length; i++) {
				ballRow = rows[i].split("_");
				row = new ArrayList();
				// 号码数组，如双色球有多少注号码，一般都一注
				for (int j = 0; j < ballRow.length; j++) {
					String[] ballTextArr = ballRow[j].split(",");
					//处理不足2位数的情况，按位置选号的彩种除外
					if (!isPosLottery)
						for(int k = 0; k < ballTextArr.length; k++)
							if (ballTextArr[k].length() < 2)
								ballTextArr[k] = "0" + ballTextArr[k];
					row.add(ballTextArr);
				}
				balls.add(row);
			}

		return balls;
	}

	/**
	 * Looks up the selected label, with the first-put label as the default, and maps its type to
	 * the server's numeric code; a type not listed keeps 2. The URL travels in the parameter map
	 * and is removed in doInBackground before the map goes to HttpUtil.httpPost.
	 */
	private void requestRecommend() {
		final LotteryType lotteryType = (LotteryType)lotteryTypes.get(ViewUtils.getSelectedText(lotteryTypeSpinner, "双色球"));
        int lotteryCode = 2;
		switch(lotteryType){
			case M_SSQ:
				lotteryCode = 0;
				break;
			case M_DLT:
				lotteryCode = 1;
				break;
			case M_TY_10:
				lotteryCode = 2;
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
		}

		final Map param = new HashMap();
		param.put("LotteryType", String.valueOf(lotteryCode));
		param.put("IssureCount", "10");
		param.put("URL", HttpUtil.baseUrl + "/ajax/GetRecommentNumberSet.ashx");
		loadTask = new LoadRecommendTask();
		loadTask.execute(param);
	}
	
	/**
	 * Null results are ignored, which covers an issue missing from results. Types outside the four
	 * listed are positional: each red group is one position, titled from groupNames by the group
	 * count (3, 5 or 6) and compared only with its matching winning ball. The others show only the
	 * first red group against all red winners. In both branches the first blue group is shown when
	 * present.
	 */
	public void showRecommendation(RecommendResult r) {
		if (r == null)
			return;
		
		titleView.setText(getSelectedLottery() + "第"+ getSelectedIssue() +"期号码预测");
		final LotteryType lotteryType = (LotteryType)lotteryTypes.get(getSelectedLottery());

		redBallsBox.removeAllViews();
		blueBallsBox.removeAllViews();
		
		if (lotteryType != LotteryType.M_SSQ && lotteryType != LotteryType.M_DLT
				&& lotteryType != LotteryType.M_TY_10 && lotteryType != LotteryType.M_QLC) {
				//直选
				final Map groupNames = new HashMap();
				groupNames.put(3, new String[] {"百位", "十位", "个位"});
				groupNames.put(5, new String[] {"万位", "千位", "百位", "十位", "个位"});
				groupNames.put(6, new String[] {"红球1", "红球2", "红球3", "红球4", "红球5", "红球6"});
				final int groupCount = r.getRedNumbers().size();
				for (int i = 0; i < groupCount; i++) {
					// Position i is compared only with the i-th winning ball, so winRedBalls needs
					// at least groupCount entries.
					String[] win = r.getWinRedBalls() == null ? null : new String[] { r
							.getWinRedBalls()[i] };
					addBallRow(redBallsBox, ((String[])groupNames.get(groupCount))[i],
							(ArrayList) r.getRedNumbers().get(i), win);
				}
				if (r.getBlueNumbers() != null)
					addBallRow(blueBallsBox, "蓝球", (ArrayList)r.getBlueNumbers().get(0),
                            r.getWinBlueBalls());
		} else {
				addBallRow(redBallsBox, "红球", (ArrayList) r.getRedNumbers().get(0),r.getWinRedBalls());

				if (r.getBlueNumbers() != null)
					addBallRow(blueBallsBox, "蓝球", (ArrayList) r.getBlueNumbers().get(0),  r.getWinBlueBalls());
		}
	}
	
	/**
	 * Keys are sorted as strings in reverse, which matches numeric descending only when issue
	 * numbers share a length: "098","100","099" gives "100","099","098".
	 */
	public String[] getIssueNosDescending(Map data) {
		if (data == null || data.isEmpty())
			return new String[0];
		
		String[] nums = (String[])data.keySet().toArray(new String[0]);
		Arrays.sort(nums, Collections.reverseOrder());
		return nums;
	}
	
	/**
	 * Builds issue number → RecommendResult from the data array. WinBlueBall is optional, and an
	 * empty winning string becomes a null array, which later marks rows as undrawn. A
	 * JSONException ends the loop and returns what was parsed before it. A repeated issue number
	 * keeps the later entry.
	 */
	public Map parseResponse(String content) {
		Map result = new HashMap();
	    try { //获取其中的数组元素
	      JSONArray list = new JSONObject(content).getJSONArray("data");
	      JSONObject jsonObj;

	      for (int i = 0; i < list.length(); i++) {
	      	jsonObj = list.getJSONObject(i);
	        String issueNo = jsonObj.getString("IssureNO");
	        String redNums = jsonObj.getString("RedNumbers");
	        String blueNums = jsonObj.getString("BlueNumbers");
	        String redWins = jsonObj.getString("WinRedBalls");
	        String blueWin = "";
	        if(jsonObj.has("WinBlueBall"))
	        	blueWin = jsonObj.getString("WinBlueBall");
			//解析所有号码
			ArrayList redBalls = parseNumbers(redNums);
			ArrayList blueBalls = parseNumbers(blueNums);
					//解析中奖号码
					String[] redWinNums = redWins.length() == 0 ? null : redWins .split(",");
					String[] blueWinNums = blueWin .length() == 0 ? null : blueWin .split(",");
					result.put(issueNo, new RecommendResult(redBalls,
							blueBalls, redWinNums, blueWinNums));
												
	      }
	    }catch (JSONException ex) { ex.printStackTrace(); }

	    return result;
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.number_recomment);

		// bindViews must come first because setupLotterySpinner writes to the spinner it looks up.
		bindViews();
		
		setupLotterySpinner();
		setupProgressDialog();
	}

	@Override
	protected void onDestroy() {
		cancelLoading();
		// A reply arriving after this would run against the fields cleared below.
		if(loadTask != null)
			loadTask.cancel(true);
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		if(results != null)
			results = null;
		if(lotteryTypes != null)
			lotteryTypes = null;
		super.onDestroy();
	}

    /**
     * onPreExecute shows the progress dialog on the main thread and doInBackground posts on a
     * worker thread. onPostExecute returns to the main thread to dismiss the dialog and render.
     */
    public class LoadRecommendTask extends AsyncTask<Map, Void, String> {
		@Override
		protected String doInBackground(Map... params) {
	      Map param = params[0];
	      String url = (String)param.get("URL");
		  param.remove("URL");
		  return HttpUtil.httpPost(url, param);
	    }

	    // onPostExecute displays the results of the AsyncTask.
	    @Override
	    protected void onPostExecute(String response) {
	    	ViewUtils.dismissDialog(NumberRecommend.this, progressDialog);
            super.onPostExecute(response);
	    	try {
            // The reply is read twice: here for the success flag, then in full by parseResponse.
            JSONObject rootObj = new JSONObject(response);
		    boolean success = rootObj.getBoolean("success");
		    	if(success) {
		    		results = parseResponse(response);
                    String[] issueNos = getIssueNosDescending(results);
					ViewUtils.setSpinnerItems(NumberRecommend.this, issueSpinner, issueNos, 0);

		    		// issueNos[0] is the highest issue and matches spinner index 0. An empty or
		    		// unreadable list is a failure.
		    		if(issueNos.length > 0)
		    			showRecommendation((NumberRecommend.RecommendResult)results.get(issueNos[0]));
		    		else
		    			ViewUtils.showMessage(NumberRecommend.this, "获取预测数据失败！请稍后重试。");
		    	}
				else
		    		ViewUtils.showMessage(NumberRecommend.this, "获取预测数据失败！请稍后重试。");
	    	} 
	    	catch (JSONException e) {
	    		ViewUtils.showMessage(NumberRecommend.this, "获取预测数据失败！请稍后重试。");
	    	}
	    }

	    @Override
	    protected void onPreExecute(){
	    	super.onPreExecute();
	    	ViewUtils.showProgress(NumberRecommend.this, progressDialog, "正在获取预测数据...");
	    }
	}
}
