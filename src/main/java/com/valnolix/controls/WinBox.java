/*
 * Shows the latest draw for one lottery: its name, draw schedule, issue number, date with weekday,
 * and the drawn balls. The constructor reads the name from the lotteryName layout attribute, then
 * initListeners and applyLotteryType map it to a numeric type and schedule text and start a fetch.
 * WinInfoTask posts the type to the GetWinInfo2 endpoint off the UI thread, parses the JSON reply
 * into a fresh winData, and messages handler, which redraws through refreshBalls. The refresh link
 * repeats the fetch, and the chart link opens TrendChartBase with the lottery name.
 */
package com.valnolix.controls;

import model.BallState;
import model.BetCollections;

import app.lottery.LotteryUtils;
import app.lottery.HttpUtil;
import app.lottery.ViewUtils;
import app.lottery.types.BallColor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnolix.main.R;
import com.valnolix.main.TrendChartBase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WinBox extends LinearLayout
{
	TextView titleView, cycleView, issueView, dateView, chartLinkView,refreshView;
	LinearLayout ballsContainer;
	ProgressDialog progressDialog;
	String lotteryName = "";
	int lotteryId = 0;
	/**
	 * Null until the first reply that carries "data"; refreshBalls is reached only through handler
	 * after this has been filled.
	 */
	BetCollections winData;
	Context context;

	private void refreshBalls()
	{
		// handleWinInfo fills the BetCollections this way: blueNumbers holds the red balls, redSums the
		// blue balls, spanValues the date and redNumbers the issue, each at index 0.
		String[] redNums = ((String) winData.blueNumbers.get(0)).split(",");
		// An empty blue string becomes an empty array rather than split's single empty string, so
		// no blank blue ball is drawn.
		String[] blueNums = (((String) winData.redSums.get(0)).length() == 0) ? new String[0] : ((String) winData.redSums.get(0)).split(",");
		String dateText = (String) winData.spanValues.get(0);

		issueView.setText("第" + (String) winData.redNumbers.get(0) + "期");
		dateView.setText(dateText + "(" + LotteryUtils.getWeekday(dateText) + ")");

		// Each ball is a tenth of the screen width. On a 1080-pixel screen that is 108 pixels, and
		// 20 red balls need ceil(20/8) = 3 rows, so the height is 3 * 108 * 1.3, truncated to 421.
		float ballSize = ViewUtils.getScreenWidth(this.context) / 10.0F;
		// red balls wrap in rows of 8
		int totalHeight = (int) (Math.ceil(redNums.length * 1.0F / 8) * ballSize * 1.3F);

		ballsContainer.removeAllViews();

		LinearLayout redLayout = new LinearLayout(this.context);
		// Width 0 with weight 3 lets the red layout share the row with the blue layout by weight:
		// with one blue ball the split is 3 to 1.3.
		redLayout.setLayoutParams(new LayoutParams(0, totalHeight, 3.0F));
		ballsContainer.addView(redLayout);
		drawBallRow(redLayout, BallColor.RED, redNums, ballSize, 8);

		if ((blueNums != null) && (blueNums.length > 0))
		{
			float weight;
			// The blue share is 0.8 for this one lottery name, 1.3 for a single blue ball and 2.0
			// for more than one.
			if (lotteryName.equals("七乐彩"))
			{
				weight = 0.8F;
			}
			else
				weight = (blueNums.length == 1) ? 1.3F : 2.0F;

			LinearLayout blueLayout = new LinearLayout(this.context);
			blueLayout.setLayoutParams(new LayoutParams(0, totalHeight, weight));

			ballsContainer.addView(blueLayout);
			drawBallRow(blueLayout, BallColor.BLUE, blueNums, ballSize, 8);
		}
	}

	private void drawBallRow(LinearLayout rowLayout, BallColor colorType, String[] labels, float ballSize, int maximumPick)
	{
		int size = labels.length;
		// Every label gets a 1 in pickedIndexes, so bindNumberBallRow receives the row with every
		// ball marked as picked.
		int[] selectedIndexes = new int[size];
		for (int i = 0; i < size; i++)
			selectedIndexes[i] = 1;

		BallState ballState = new BallState(null, colorType);
		ballState.maxPick = maximumPick;
		ballState.labels = labels;
		ballState.colorType = colorType;
		ballState.pickedIndexes = selectedIndexes;

		ViewUtils.bindNumberBallRow(this.context, ballState, rowLayout, ballSize);
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the view. Only
	 * message 0 triggers a redraw, and handleWinInfo sends exactly that.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (msg.what == 0)
				refreshBalls();
		}
	};

	private void fetchWinInfo()
	{
		Map<String, String> params = new HashMap();
		params.put("LotteryType", String.valueOf(lotteryId));
		// The URL travels inside the same map, and requestWinInfo removes it before posting, so
		// only LotteryType is sent as a parameter.
		params.put("URL", HttpUtil.baseUrl +"/ajax/GetWinInfo2.ashx");
		new WinInfoTask().execute(params);
	}

	private void initListeners()
	{
		titleView.setText(lotteryName);
		chartLinkView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(context, TrendChartBase.class);
				Bundle bundle = new Bundle();
				bundle.putString("LotteryType", lotteryName);
				intent.putExtra("Info", bundle);
				context.startActivity(intent);
			}
		});
		refreshView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				fetchWinInfo();
			}
		});

		// This must come after the listeners are set, because it also starts the first fetch.
		applyLotteryType();
	}

	/**
	 * Maps the name to the numeric type sent to the server. An unknown name leaves lotteryId at
	 * its current value and blanks the schedule, and the two names with no schedule of their own
	 * keep the daily 21:25 text.
	 */
	private void applyLotteryType()
	{
		String scheduleText = "每日21:25开奖";
		switch (lotteryName)
		{
		case "双色球":
			lotteryId = 0;
			scheduleText = "每周二、四、日21:15开奖";
			break;
		case "大乐透":
			lotteryId = 1;
			scheduleText = "每周一、三、六21:25开奖";
			break;
		case "快乐8":
			lotteryId = 2;
			scheduleText = "每日21:30开奖";
			break;
		case "3D":
			lotteryId = 3;
			scheduleText = "每日21:15开奖";
			break;
		case "排列三":
			lotteryId = 4;
			break;
		case "排列五":
			lotteryId = 5;
			break;
		case "七星彩":
			lotteryId = 6;
			scheduleText = "每周二、五、日21:25开奖";
			break;
		case "七乐彩":
			lotteryId = 7;
			scheduleText = "每周一、三、五21:20开奖";
			break;
		default:
			scheduleText = "";
			break;
		}

		cycleView.setText(scheduleText);
		fetchWinInfo();
	}


	public WinBox(Context context,AttributeSet attrs)
	{
		super(context, attrs);
		int i;

		this.context = context;
		View view=LayoutInflater.from(context).inflate(R.layout.win_box,this,true);

		titleView=(TextView)view.findViewById(R.id.lbTitle);
		cycleView=(TextView)view.findViewById(R.id.lbWinCycle);
		issueView=(TextView)view.findViewById(R.id.lbIssureNO);
		dateView=(TextView)view.findViewById(R.id.lbWinDate);
		chartLinkView=(TextView)view.findViewById(R.id.lbChartLink);
		refreshView=(TextView)view.findViewById(R.id.lbFlush);
		ballsContainer=(LinearLayout)view.findViewById(R.id.llWinBalls);
		
		// One progress dialog is reused by every fetch; WinInfoTask shows it before the request
		// and dismisses it when the reply arrives.
		progressDialog = new ProgressDialog(this.context);

		// the lottery name comes from the layout attribute, either as a resource or a literal
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WinBox);
		int n = a.getIndexCount();
		for (i = 0; i < n; i++)
		{
			int attr = a.getIndex(i);
			switch (attr)
			{
			case R.styleable.WinBox_lotteryName:
				int resId = a.getResourceId(R.styleable.WinBox_lotteryName, 0);
				// A positive resource id means the attribute is a string reference; otherwise it
				// is read as literal text.
				if (resId > 0)
					lotteryName = (String) getResources().getText(resId);
				else
					lotteryName = a.getString(R.styleable.WinBox_lotteryName);
			}

		}
		a.recycle();
		// This runs last because it needs lotteryName to set the title and choose the lottery
		// type.
		initListeners();
	}

	public class WinInfoTask extends AsyncTask<Map<String,String>,Integer,String>
	{
		protected String requestWinInfo(Map<String,String>... params)
		{
			Map<String,String> keyVals=params[0];
			String url=keyVals.get("URL");
			// This changes the caller's map, which is harmless here because fetchWinInfo builds a
			// new map for each request.
			keyVals.remove("URL");

			return HttpUtil.httpPost(url,keyVals);
		}

		protected void handleWinInfo(String result)
		{
			// The progress dialog is dismissed first, so it closes whether parsing succeeds or
			// fails.
			ViewUtils.dismissDialog(context,progressDialog);
			super.onPostExecute(result);

			Map<String,String> keyValues=new HashMap();

			try
			{
				JSONObject jObj=new JSONObject(result);
				JSONObject data=jObj.optJSONObject("data");

				if(data!=null)
				{
					String issue=data.getString("IssureNo");
					String redBalls=data.getString("RedBalls");
					String blueBalls=data.getString("BlueBalls");
					String winDate=data.getString("WinDate");
					// Only the first ten characters are kept, and this is the text shown and
					// passed to getWeekday.
					winDate=winDate.substring(0,10);

					// A fresh BetCollections each time keeps this draw at index 0 for refreshBalls.
					winData=new BetCollections();
					winData.redNumbers.add(issue);
					winData.blueNumbers.add(redBalls);
					winData.redSums.add(blueBalls);
					winData.spanValues.add(winDate);
					handler.sendEmptyMessage(0);
				}
				else
				{
					// Without "data", the server's "info" text is shown. Any JSONException leaves
					// the previous display unchanged and shows its message.
					String info=jObj.getString("info");
					String msg="获取开奖数据失败！"+info;
					ViewUtils.showMessage(context,msg);
				}
			}
			catch(JSONException e)
			{
				ViewUtils.showMessage(context,"获取开奖数据失败！"+e.getMessage());
			}
		}

		@Override
		protected String doInBackground(Map<String,String>... params)
		{
			return requestWinInfo(params);
		}

		@Override
		protected void onPostExecute(String result)
		{
			handleWinInfo(result);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			ViewUtils.showProgress(context,progressDialog,"正在获取开奖数据...");
		}
	}
}
