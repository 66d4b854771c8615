/*
 * Shows the latest snapshot of one camera and lets the user pick a time range for its recordings.
 * The camera's videoNo and videoName come from the bundle; at start and on each refresh tap it
 * sends "realRiverVideoFileInfo" with the videoNo and shows the returned time and thumbnail. Two
 * date-time pickers write startDate and endDate, which the query button checks before passing them
 * to MonitorResultActivity. Tapping the image opens its full path in ImageBrowseActivity, and the
 * title bar's right button opens IllegalActivity.
 */
package com.welvitor.ui.monitor;

import android.os.Bundle;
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
import com.welvitor.ui.illegal.IllegalActivity;
import com.welvitor.ui.patrol.ImageBrowseActivity;

import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 功能描述：监控查询
 */
public class MonitorQueryActivity extends BaseActivity implements View.OnClickListener{
    private String videoNo;
    private String videoName;
    /**
     * Earliest time either picker allows, in the same yyyyMMddHHmm form as startDate and endDate.
     */
    private String minDate="201712010000";
    private String startDate;
    private String endDate;
    private ImageView mImageView;//图标
    private TextView mDateText;//时间
    private TextView mNameText;//监控名字
    private ImageView mRefreshImage;//刷新图标
    private LinearLayout mStartLayout;//开始时间
    private LinearLayout mEndLayout;//结束时间
    private TextView mQueryText;//查询
    private int paddingLeft,paddingTop;
    private String localPath;
    @Override
    protected void getBundles(Bundle bundle)
    {
        // Keys match those MonitorActivity puts when a marker is tapped; the bundle must not be
        // null here.
        videoNo=bundle.getString("videoNo");
        videoName=bundle.getString("videoName");
        // 10 dp and 7 dp converted to pixels, used as picker padding in initDateView.
        paddingLeft=Level1Util.dip2px(this,10);
        paddingTop=Level1Util.dip2px(this,7);
    }

    @Override
    protected void initView(FrameLayout main_Layout)
    {
        mTitleTv.setText("监控信息");
        mRightButton.setImageResource(R.drawable.monitor_illegal_icon);
        mRightButton.setOnClickListener(this);
        main_Layout.addView(View.inflate(this, R.layout.activity_monitor_query, null));
        // initDateView needs the layouts found by initParam, so these calls must keep this order.
        initParam();
        initDateView();
        queryData("","realRiverVideoFileInfo",1);//实时更新
    }

    /**
     * 初始化其他控件
     */
    private void initParam()
    {
        mImageView=(ImageView) findViewById(R.id.image);//图标
        mImageView.setOnClickListener(this);
        mDateText=(TextView) findViewById(R.id.date_text);//时间
        mNameText=(TextView) findViewById(R.id.name_text);//名字
        mRefreshImage=(ImageView) findViewById(R.id.refresh_image);//刷新
        mRefreshImage.setOnClickListener(this);
        mNameText.setText(videoName);
        mStartLayout=(LinearLayout) findViewById(R.id.start_layout);//开始时间
        mEndLayout=(LinearLayout) findViewById(R.id.end_layout);//结束时间
        mQueryText=(TextView) findViewById(R.id.query_text);//查询
        mQueryText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        if(view.equals(mRefreshImage))
        {//刷新
            queryData("","realRiverVideoFileInfo",1);
        }
        else if(view.equals(mQueryText))
        {//查询
            // Both values are 12-digit yyyyMMddHHmm strings, so comparing them as numbers follows
            // time order; equal times are accepted.
            if(Double.parseDouble(startDate)>Double.parseDouble(endDate))
            {
                PromptUtils.instance.displayToastString(this,false,"开始时间不能大于结束时间！");
                return;
            }
            Bundle bundle=new Bundle();
            bundle.putString("videoName",videoName);
            bundle.putString("videoNo",videoNo);
            bundle.putString("startDate",startDate);
            bundle.putString("endDate",endDate);
            forward(this,bundle,MonitorResultActivity.class,false,ANIM_TYPE.LEFT);
        }else if(view.equals(mRightButton))
        {
            forward(this, null, IllegalActivity.class, false,ANIM_TYPE.LEFT);
        }else if(view.equals(mImageView))
        {
            Bundle bundle=new Bundle();
            bundle.putInt("position",0);
            ArrayList<String> array=new ArrayList<String>();
            // localPath is set only by initAllLayout, so before a response arrives the list holds
            // null.
            array.add(localPath);
            bundle.putStringArrayList("imgs",array);
            bundle.putInt("default",R.drawable.govern_sample1);//未加载图片时显示默认图片
            forward(this,bundle,ImageBrowseActivity.class,false, ANIM_TYPE.NONE);
        }
    }

    /**
     * 初始化时间View
     */
    private void initDateView()
    {
        // Clears earlier pickers so calling this again does not stack them.
        mStartLayout.removeAllViews();
        mEndLayout.removeAllViews();
        // The current time in yyyyMMddHHmm is both the end default and the upper bound of both
        // pickers; the start default is that time shifted by -1 on Calendar.HOUR_OF_DAY.
        statDate=DateUtil.getInstance().getToday("yyyyMMddHHmm");
        endDate=statDate;
        startDate= DateUtil.getInstance().convertDate(statDate,"yyyyMMddHHmm",Calendar.HOUR_OF_DAY,-1);
        DateTimeUI startUI=new DateTimeUI(this);
        startUI.setMinDate(minDate);
        startUI.setMaxDate(statDate);
        startUI.create(startDate);
        startUI.setPadding(paddingLeft,paddingTop,0,paddingTop);
        mStartLayout.addView(startUI);
        DateTimeUI endUI=new DateTimeUI(this);
        endUI.setMinDate(minDate);
        endUI.setMaxDate(statDate);
        endUI.create(endDate);
        endUI.setPadding(paddingLeft,paddingTop,0,paddingTop);
        mEndLayout.addView(endUI);
        // Selections only update the fields; nothing is queried until the query button is tapped.
        startUI.setOnSelectListener(new DateTimeUI.OnSelectListener() {
            @Override
            public void OnSelected(String date) {
                startDate=date;
            }
        });
        endUI.setOnSelectListener(new DateTimeUI.OnSelectListener() {
            @Override
            public void OnSelected(String date) {
                endDate=date;
            }
        });
    }

    @Override
    protected void addParamObject(JSONObject jsonObj) throws JSONException
    {
        jsonObj.put("videoNo",videoNo);
    }

    @Override
    protected void initAllLayout(JSONObject jsond, Call call) throws Exception
    {
        JSONObject obj=jsond.optJSONObject("datas");
        // With no datas object a toast is shown and the previous time and image stay on screen.
        if(obj==null)
        {
            PromptUtils.instance.displayToastString(this,false,"没有监控信息！");
            return;
        }
        String createTime=obj.optString("createTime");
        localPath=obj.optString("onlineFilePath");
        mDateText.setText(DateUtil.getInstance().convertDay_Type(createTime,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH:mm"));
        // Shows a thumbnail path made by appending "_thumb.jpeg" to localPath, with default_pic
        // while loading or on failure; tapping the image opens localPath itself.
        Glide.with(this).load(localPath+"_thumb.jpeg").
                placeholder(R.drawable.default_pic).
                error(R.drawable.default_pic).into(mImageView);
    }
}
