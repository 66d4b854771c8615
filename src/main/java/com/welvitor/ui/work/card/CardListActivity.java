/*
 * Shows per-person clock-in records for one organization on one day, with a date picker and
 * previous/next arrows to change the day. getBundles reads orgId and sets the browsable range from
 * minDate up to a year after today. initView builds the views and sends the first "userSignInInfo"
 * query. A day picked in DateUI reaches the OnSelected callback, which stores it in statDate and
 * queries again. addParamObject turns statDate into the request's createTime, and initAllLayout
 * rebuilds the list that the adapter shares by reference.
 */
package com.welvitor.ui.work.card;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welvitor.R;
import com.welvitor.level1.Level1Util;
import com.welvitor.level1.radiobutton.DateUI;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.work.card.adapter.CardListAdapter;
import com.welvitor.ui.work.card.entity.CardEntity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打卡明细
 */
public class CardListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 组织id
     */
    private String orgId;
    /**
     * 最小统计日期
     */
    private String minDate;
    /**
     * 最大统计日期
     */
    private String maxDate;
    /**
     * 日期布局
     */
    private LinearLayout mDateLayout;
    /**
     * 点击-上一个日期的按钮
     */
    private ImageView mLastImage;
    /**
     * 点击-下一个日期的按钮
     */
    private ImageView mNextImage;
    /**
     * 时间控件
     */
    private DateUI mDateUi;
    /**
     * 列表控件
     */
    private ListView mListView;
    /**
     * 适配器
     */
    private CardListAdapter mAdapter;

    /**
     * The same list instance is handed to CardListAdapter, so it must be changed in place with
     * clear and add, not replaced, or the adapter would keep showing the old rows.
     */
    private List<CardEntity> array = new ArrayList<>();

    @Override
    protected void getBundles(Bundle bundle) {
        orgId = bundle.getString("orgId");
        // statDate is kept as yyyyMMdd throughout; the integer range checks in onClick and the
        // format conversion in addParamObject both rely on that format.
        statDate = DateUtil.getInstance().getToday("yyyyMMdd");

        minDate = "20170101";
        // initDateView passes minDate and maxDate to the picker, so both have to be set before it
        // runs.
        maxDate = DateUtil.getInstance().getNextYearDate(statDate, "yyyyMMdd");
    }

    @Override
    protected void initView(FrameLayout view) {
        mTitleTv.setText("打卡记录");

        View.inflate(this, R.layout.activity_card_list, view);

        mLastImage = (ImageView) findViewById(R.id.last_image);
        mLastImage.setOnClickListener(this);

        mNextImage = (ImageView) findViewById(R.id.next_image);
        mNextImage.setOnClickListener(this);

        mDateLayout = (LinearLayout) findViewById(R.id.date_layout);
        initDateView();

        mListView = (ListView) findViewById(R.id.list_view);
        mAdapter = new CardListAdapter(this, array);
        mListView.setAdapter(mAdapter);

        queryData("", "userSignInInfo", 1);
    }

    @Override
    public void onClick(View v) {
        // statDate is only assigned in the OnSelected callback in initDateView; here the
        // neighbouring day is passed to the picker through setTrueValue.
        if (v.equals(mLastImage)) {
            String lastDate = DateUtil.getInstance().getYesterday(statDate, "yyyyMMdd");
            // Comparing yyyyMMdd strings as integers keeps calendar order because year, month and
            // day sit in fixed digits of falling weight; a step before minDate is dropped, so the
            // arrow does nothing at the lower bound.
            if (Integer.parseInt(lastDate) < Integer.parseInt(minDate)) {
                return;
            }
            mDateUi.setTrueValue(lastDate, true);
        } else if (v.equals(mNextImage)) {
            String nextDate = DateUtil.getInstance().getTomorrow(statDate, "yyyyMMdd");
            // Same check at the upper bound: a step past maxDate is ignored.
            if (Integer.parseInt(nextDate) > Integer.parseInt(maxDate)) {
                return;
            }
            mDateUi.setTrueValue(nextDate, true);
        }
    }

    @Override
    protected void addParamObject(JSONObject jsonObject) throws JSONException {
        // The request carries the day as yyyy-MM-dd, so the stored yyyyMMdd value is reformatted
        // here.
        String time = DateUtil.getInstance().convertDay_Type(statDate, "yyyyMMdd", "yyyy-MM-dd");
        jsonObject.put("createTime", time);

        jsonObject.put("currentOrg", orgId);
    }

    @Override
    protected void initAllLayout(JSONObject response, Call call)
            throws Exception {
        JSONArray arr = response.optJSONArray("datas");

        // Clearing first means each response replaces the rows of the previously viewed day rather
        // than appending to them.
        array.clear();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject object = arr.optJSONObject(i);

            CardEntity entity = new CardEntity();
            entity.setUserId(object.optString("userId"));
            entity.setUserName(object.optString("userName"));
            entity.setStartTime(object.optString("startTime"));
            entity.setStartAddress(object.optString("startAddr"));
            entity.setEndTime(object.optString("endTime"));
            entity.setEndAddress(object.optString("endAddr"));
            // A missing monSignCnt becomes 0 instead of failing.
            entity.setMonSignCnt(object.optInt("monSignCnt", 0));
            entity.setMonRate(object.optString("monRate"));

            array.add(entity);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 日期控件的处理
     */
    private void initDateView() {
        int padding_10 = Level1Util.dip2px(this, 10);
        int padding_5 = Level1Util.dip2px(this, 5);

        mDateUi = new DateUI(this);
        mDateUi.setMaxDate(maxDate);
        mDateUi.setMinDate(minDate);
        mDateUi.create(statDate);
        mDateUi.setTextSize(16);
        mDateUi.setPadding(padding_10, padding_5, padding_10, padding_5);
        mDateUi.setTextColor(Color.parseColor("#0063FB"));
        mDateUi.setOnSelectListener(new DateUI.OnSelectListener() {

            @Override
            public void OnSelected(String time) {
                // addParamObject reads statDate to build createTime, so it must hold the new day
                // before the query is issued; swapping these two lines would request the previous
                // day.
                statDate = time;
                queryData("", "userSignInInfo", 1);
            }
        });
        mDateLayout.addView(mDateUi);
    }
}
