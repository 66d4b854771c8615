/*
 * Shows the latest monitoring image for one video channel and lets the user choose a start and end
 * time before opening the result list for that range. The channel number and name arrive in the
 * extras; `initView` binds the views, builds the two date pickers and issues the first request.
 * `addParamObject` adds the channel number to the request, and `initAllLayout` reads the reply's
 * `datas` object into the date label and the image. The pickers' listeners keep `startDate` and
 * `endDate` current, and the query tap checks their order before forwarding both to
 * `MonitorResultActivity`.
 */
package com.welvitor.ui.home.monitor;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvitor.R;
import com.welvitor.level1.Level1Util;
import com.welvitor.level1.radiobutton.DateTimeUI;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.home.illegal.IllegalActivity;
import com.welvitor.ui.other.ImageBrowseActivity;

import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MonitorQueryActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Channel key, added to every request by addParamObject and forwarded to the result screen.
	 */
	private String videoNo;
	private String videoName;
	
	private ImageView mImageView;
	private LinearLayout mStartLayout,mEndLayout;
	private TextView mQueryText,mDateText,mNameText;
	private ImageView mRefreshImage;
	/**
	 * Both are 12-digit yyyyMMddHHmm strings, set by initDateView and then overwritten by the
	 * picker listeners.
	 */
	private String startDate,endDate;
	
	/**
	 * Pixel paddings, computed once in getBundles and applied to both pickers.
	 */
	private int paddingLeft,paddingTop;
	/**
	 * Earliest value either picker may select, in the same yyyyMMddHHmm format.
	 */
	private String minDate="201712010000";
	/**
	 * Online path of the image from the last reply; the image tap hands it to the image browser as
	 * a one-item list.
	 */
	private String localPath;
	
	@Override
	protected void getBundles(Bundle extras)
	{
		videoNo=extras.getString("videoNo");
		videoName=extras.getString("videoName");
		
		// dip2px turns the dp sizes into pixels for this screen's density.
		paddingLeft=Level1Util.dip2px(this, 10f);
		paddingTop=Level1Util.dip2px(this, 7f);
	}

	@Override
	protected void initView(FrameLayout container)
	{
		mTitleTv.setText("监控信息");
		View.inflate(this, R.layout.activity_monitor_query,container);
		
		initParam();
		initDateView();
		
		// The first load runs only after initParam, because initAllLayout writes into mDateText
		// and mImageView.
		queryData("", "realRiverVideoFileInfo", 1);
	}
	
	private void initParam()
	{
		mImageView=(ImageView) findViewById(R.id.image);
		mImageView.setOnClickListener(this);
		
		mDateText=(TextView) findViewById(R.id.date_text);
		mNameText=(TextView) findViewById(R.id.name_text);
		
		mRefreshImage=(ImageView) findViewById(R.id.refresh_image);
		mRefreshImage.setOnClickListener(this);
		mNameText.setText(videoName);
		
		mStartLayout=(LinearLayout) findViewById(R.id.start_layout);
		mEndLayout=(LinearLayout) findViewById(R.id.end_layout);
		mQueryText=(TextView) findViewById(R.id.query_text);
		mQueryText.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_home_monitor, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Every menu item opens IllegalActivity, because the item is never checked.
		forward(this, null, IllegalActivity.class, false, ANIM_TYPE.LEFT);
		return true;
	}

	@Override
	public void onClick(View v)
	{
		if(v.equals(mRefreshImage))
		{
			queryData("", "realRiverVideoFileInfo", 1);
		}
		else if(v.equals(mQueryText))
		{
			// The numeric comparison matches time order because both strings have the same
			// fixed-width digit layout; a value ending 1130 parses lower than the same day's value
			// ending 1230.
			double start=Double.parseDouble(startDate);
			double end=Double.parseDouble(endDate);
			// Equal start and end times pass this check.
			if(start > end)
			{
				PromptUtils.instance.displayToastString(this, false,"开始时间不能大于结束时间！");
				return;
			}
			
			Bundle bundle = new Bundle();
			bundle.putString("videoName", videoName);
			bundle.putString("videoNo", videoNo);
			bundle.putString("startDate", startDate);
			bundle.putString("endDate", endDate);
			forward(this, bundle, MonitorResultActivity.class, false, ANIM_TYPE.LEFT);
		}
		else if(v.equals(mImageView))
		{
			Bundle bundle=new Bundle();
			bundle.putInt("position", 0);
			ArrayList<String> array=new ArrayList<String>();
			array.add(localPath);
			bundle.putStringArrayList("imgs", array);
			forward(this, bundle, ImageBrowseActivity.class, false, ANIM_TYPE.NONE);
		}
	}
	
	private void initDateView()
	{
		// The containers are emptied first so that a repeated call replaces the pickers instead of
		// stacking a second pair.
		mStartLayout.removeAllViews();
		mEndLayout.removeAllViews();
		
		String currentDate=DateUtil.getInstance().getToday("yyyyMMddHHmm");
		endDate=currentDate;
		// The default range is the last hour: the end is now and the start is one hour earlier.
		startDate=DateUtil.getInstance().convertDate(currentDate, "yyyyMMddHHmm", Calendar.HOUR_OF_DAY, -1);

		DateTimeUI startUI=new DateTimeUI(this);
		startUI.setMinDate(minDate);
		// The upper bound is fixed at the moment the pickers are built.
		startUI.setMaxDate(currentDate);
		startUI.create(startDate);
		startUI.setPadding(paddingLeft, paddingTop, 0, paddingTop);
		mStartLayout.addView(startUI);
		
		DateTimeUI enduUI=new DateTimeUI(this);
		enduUI.setMinDate(minDate);
		enduUI.setMaxDate(currentDate);
		enduUI.create(endDate);
		enduUI.setPadding(paddingLeft, paddingTop, 0, paddingTop);
		mEndLayout.addView(enduUI);
		
		// The listeners only store the picked value; the start-before-end check waits until the
		// query tap.
		startUI.setOnSelectListener(new DateTimeUI.OnSelectListener()
		{
			@Override
			public void OnSelected(String value)
			{
				startDate=value;
			}});
		
		enduUI.setOnSelectListener(new DateTimeUI.OnSelectListener()
		{
			@Override
			public void OnSelected(String value)
			{
				endDate=value;
			}});
	}

	@Override
	protected void addParamObject(JSONObject obj) throws JSONException
	{
		obj.put("videoNo", videoNo);
	}

	@Override
	protected void initAllLayout(JSONObject allJson, Call arg1) throws Exception
	{
		// Without a datas object the screen keeps its previous date and image and shows a toast.
		JSONObject datasObj= allJson.optJSONObject("datas");
		if(datasObj==null)
		{
			PromptUtils.instance.displayToastString(this, false, "没有监控信息！");
			return;
		}
		
		String createTime=datasObj.optString("createTime");
		localPath=datasObj.optString("onlineFilePath");
		// The server time is reformatted to drop the seconds.
		mDateText.setText(DateUtil.getInstance().convertDay_Type(createTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
		
		// Glide shows default_pic while loading, and keeps showing it if the load fails.
		Glide.with(this).load(localPath)
		.placeholder(R.drawable.default_pic)
		.error(R.drawable.default_pic)
		.into(mImageView);
	}
}
