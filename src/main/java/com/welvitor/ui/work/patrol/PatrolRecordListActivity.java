/*
 * Lists one user's patrol records for a chosen month on one river, with totals shown above the
 * list. Two queries go out together: "riverTrajectoryList" for the records and
 * "userTrajectoryCount" for the counts. Their Call handles are kept in calls so initAllLayout can
 * tell the responses apart. Both queries use the parameters from addParamObject, built from
 * riverId, userId and the month in statDate. Picking another month in the DateUI updates statDate
 * and sends both queries again. Tapping a record opens its track, and the adapter's question
 * callback opens that record's problem list.
 */
package com.welvitor.ui.work.patrol;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.level1.Level1Util;
import com.welvitor.level1.radiobutton.DateUI;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.work.complaint.PatrolQuestionListActivity;
import com.welvitor.ui.work.patrol.adapter.PatrolRecordListAdapter;
import com.welvitor.ui.work.patrol.entity.PatrolRecordEntity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 巡河记录列表
 */
public class PatrolRecordListActivity extends BaseActivity {

    private String riverId;
    private String userName;

    private LinearLayout mDateLayout;
    private TextView mUserText;
    private TextView mTotalCountText;
    private TextView mCountText;
    private TextView mLengthText;
    private ListView mListView;
    private TextView mNoDataText;

    private PatrolRecordListAdapter mAdapter;
    private List<PatrolRecordEntity> datas = new ArrayList<>();

    /**
     * Slot 0 holds the list query and slot 1 the statistics query. Each new pair of queries
     * overwrites them, so a late response from an older call matches neither slot and is ignored.
     */
    private Call[] calls = new Call[2];
    /**
     * Paired by index with calls.
     */
    private String visitTypes[] = new String[]{"list", "statistical"};

    @Override
    protected void getBundles(Bundle bundle) {
        // Falls back to the signed-in user's river, id and name from gf unless the bundle holds
        // both the riverId and userId keys.
        if (bundle == null) {
            riverId = gf.getRiverId();
            userId = gf.getUserId();
            userName = gf.getUserName();
        } else {
            if (!bundle.containsKey("riverId") || !bundle.containsKey("userId")) {
                riverId = gf.getRiverId();
                userId = gf.getUserId();
                userName = gf.getUserName();
            } else {
                riverId = bundle.getString("riverId");
                userId = bundle.getString("userId");
                userName = bundle.getString("userName");
                // A null or empty riverId becomes "", so the request always carries a string.
                if (TextUtils.isEmpty(riverId)) {
                    riverId = "";
                }
            }
        }
    }

    @Override
    protected void initView(FrameLayout body_layout) {
        mTitleLayout.setVisibility(View.GONE);
        View.inflate(this, R.layout.activity_patrol_record_list, body_layout);


        LinearLayout itemLayout = (LinearLayout) findViewById(R.id.filer_layout);
        // Sizes filer_layout to the screen width by the status bar height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Level1Util.getDeviceWidth(this), Level1Util.getStatusBarHeight(this));
        itemLayout.setLayoutParams(params);
        findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        mDateLayout = (LinearLayout) findViewById(R.id.date_layout);
        initDateUi(); // 初始化datetime

        mUserText = (TextView) findViewById(R.id.user_text);
        mUserText.setText(userName);
        mTotalCountText = (TextView) findViewById(R.id.total_count_text);
        mCountText = (TextView) findViewById(R.id.count_text);
        mLengthText = (TextView) findViewById(R.id.length_text);
        mNoDataText = (TextView) findViewById(R.id.no_data_text);
        mListView = (ListView) findViewById(R.id.list_view);
        mAdapter = new PatrolRecordListAdapter(this, datas);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("id", datas.get(position).getId());
                bundle.putString("userName", userName);
                bundle.putString("riverName", datas.get(position).getRiverName());
                forward(PatrolRecordListActivity.this, bundle, PatrolRecordDetailActivity.class, false, ANIM_TYPE.LEFT);
            }
        });
        mAdapter.setOnQuestionListListener(new PatrolRecordListAdapter.OnQuestionListListener() {
            @Override
            public void onQuestion(int position) {
                Bundle bundle = new Bundle();
                bundle.putString("id", datas.get(position).getId());
                bundle.putString("riverName", datas.get(position).getRiverName());
                forward(PatrolRecordListActivity.this, bundle, PatrolQuestionListActivity.class, false, ANIM_TYPE.LEFT);
            }
        });
        // These queries read statDate, which initDateUi above has just set to the current month.
        calls[0] = queryData(visitTypes[0], "riverTrajectoryList", 1);
        calls[1] = queryData(visitTypes[1], "userTrajectoryCount", 1);
    }

    @Override
    protected void addParamObject(JSONObject paramObject) throws JSONException {
        paramObject.put("subRiverId", riverId);
        paramObject.put("userId", userId);
        // statDate is stored as "yyyyMM" and the server gets "yyyy-MM"; for example, "201805"
        // becomes "2018-05".
        paramObject.put("month", DateUtil.getInstance().convertDay_Type(statDate, "yyyyMM", "yyyy-MM"));
    }

    @Override
    protected void initAllLayout(JSONObject object, Call call) throws Exception {
        // Responses are matched by Call identity, not by their content.
        if (call == calls[0]) {
            datas.clear();
            JSONArray dataArr = object.optJSONArray("datas");
            for (int i = 0; i < dataArr.length(); i++) {
                JSONObject data = dataArr.optJSONObject(i);
                PatrolRecordEntity entity = new PatrolRecordEntity();
                entity.setId(data.optString("id"));
                entity.setUserId(data.optString("userId"));
                entity.setRiverId(data.optString("subRiverId"));
                entity.setRiverName(data.optString("subRiverName"));
                entity.setStartTime(data.optString("createTime"));
                entity.setEndTime(data.optString("endTime"));
                entity.setDuration(data.optString("duration", "00:00:00"));
                entity.setLength(data.optString("length", "0"));
                entity.setQuestion(data.optString("complaintCnt", "0"));
                // Only a trajectoryStatus of "1" marks the record as finished.
                entity.setFinish(data.optString("trajectoryStatus").equals("1"));
                datas.add(entity);
            }
            mAdapter.notifyDataSetChanged();
            // An empty month hides the list and shows the no-data text instead.
            if (datas.size() == 0) {
                mNoDataText.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            } else {
                mNoDataText.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
        } else if (call == calls[1]) {
            JSONObject datas = object.optJSONObject("datas");
            mTotalCountText.setText(datas.optString("cnt"));
            mCountText.setText(datas.optString("monthCnt"));
            DecimalFormat df = new DecimalFormat("0.000");
            double length = datas.optDouble("monthLength");
            // monthLength is divided by 1000 and shown with three decimals; for example, 12345
            // becomes "12.345". A missing value gives NaN from optDouble.
            mLengthText.setText(df.format(length / 1000));
        }
    }

    /**
     * 初始化时间UI
     */
    private void initDateUi() {
        int itemWidth = Level1Util.dip2px(this, 15);
        int itemHeight = Level1Util.dip2px(this, 4);
        // This also sets the month that addParamObject sends, so it must run before the first
        // queries.
        statDate = DateUtil.getInstance().getToday("yyyyMM"); // 获取当前时间
        DateUI dateUI = new DateUI(this);
        dateUI.setDateType("M");
        dateUI.setMaxDate(statDate);
        // Months can be chosen from 201801 up to the current month.
        dateUI.setMinDate("201801"); // 最小值
        dateUI.create(statDate);    // 初始化当前选中的时间
        dateUI.setTextSize(15);
        dateUI.setTextColor(Color.WHITE);
        dateUI.setPadding(itemWidth, itemHeight, itemWidth, itemHeight);
        dateUI.setOnSelectListener(new DateUI.OnSelectListener() {
            @Override
            public void OnSelected(String date) {
                // Changing the month reloads both the list and the totals, replacing the stored
                // calls.
                statDate = date;
                calls[0] = queryData(visitTypes[0], "riverTrajectoryList", 1);
                calls[1] = queryData(visitTypes[1], "userTrajectoryCount", 1);
            }
        });

        // Clearing first leaves only one picker in the layout.
        mDateLayout.removeAllViews();
        mDateLayout.addView(dateUI);
    }
}
