/*
 * Lists a user's patrol records for one month and shows their count and length totals above the
 * list. Two queries, for the records and for the statistics, go out together when the screen opens
 * and again on each new month choice. Their Calls are kept in calls so that initAllLayout can tell
 * the two responses apart. Tapping a row opens PatrolRecordDetailActivity, and the adapter's
 * problem callback opens PatrolQuestionListActivity. The month is kept in statDate, which
 * initDateUi must set before any query is sent.
 */
package com.welvitor.ui.patrol;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.fusion.GlobalField;
import com.welvitor.level1.Level1Util;
import com.welvitor.level1.radiobutton.DateUI;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.complaint.PatrolQuestionListActivity;
import com.welvitor.ui.patrol.adapter.PatrolRecordListAdapter;
import com.welvitor.ui.patrol.entity.PatrolRecordEntity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatrolRecordListActivity extends BaseActivity {

    private ListView mListView;
    private List<PatrolRecordEntity> datas = new ArrayList<>();
    private PatrolRecordListAdapter mAdapter;

    private TextView mTotalCountText;
    private TextView mCountText;
    private TextView mLengthText;

    private LinearLayout mDateLayout;

    private TextView mUserText;


    /**
     * The latest Call for each query type, in the same order as visitTypes. A reply whose Call has
     * since been replaced by a newer query matches neither slot and is ignored.
     */
    private Call[] calls = new Call[2];
    private String[] visitTypes = new String[]{"list", "statistical"};

    private String riverId;
    private String userName;

    @Override
    protected void getBundles(Bundle savedInstanceState) {
        // When a bundle is passed, river and user come from it, and a missing riverId becomes an
        // empty string. Otherwise all three values come from the global state.
        if (savedInstanceState != null) {
            riverId = savedInstanceState.getString("riverId");
            userId = savedInstanceState.getString("userId");
            userName = savedInstanceState.getString("userName");

            if (TextUtils.isEmpty(riverId))
                riverId = "";
        } else {
            GlobalField globalField = ((MainApplication) getApplication()).getGlobalField();
            riverId = globalField.getRiverId();
            userId = globalField.getUserId();
            userName = globalField.getUserName();
        }
    }

    @Override
    protected void initView(FrameLayout mainLayout) {

        mTitleLayout.setVisibility(View.GONE);

        View dateView = View.inflate(this, R.layout.activity_patrol_record_list, null);
        mainLayout.addView(dateView);

        findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        mDateLayout = (LinearLayout) findViewById(R.id.date_layout);

        // initDateUi sets statDate, which addParamObject reads, so it has to run before the
        // queries at the end of this method.
        initDateUi();

        mUserText = (TextView) findViewById(R.id.user_text);
        mUserText.setText(userName);

        mTotalCountText = (TextView) findViewById(R.id.total_count_text);
        mCountText = (TextView) findViewById(R.id.count_text);
        mLengthText = (TextView) findViewById(R.id.length_text);

        mListView = (ListView) findViewById(R.id.list_view);
        mAdapter = new PatrolRecordListAdapter(this, datas);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The detail screen gets this activity's userName together with the record's own
                // river name. Because both are set, the detail screen does not fall back to the
                // global names.
                Bundle bundle = new Bundle();
                bundle.putString("id", datas.get(i).getId());
                bundle.putString("userName", userName);
                bundle.putString("riverName", datas.get(i).getRiverName());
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

        // 查询
        calls[0] = queryData(visitTypes[0], "riverTrajectoryList", 1);
        calls[1] = queryData(visitTypes[1], "userTrajectoryCount", 1);
    }

    @Override
    protected void addParamObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put("subRiverId", riverId);
        jsonObject.put("userId", userId);
        // statDate is stored as "yyyyMM" but sent as "yyyy-MM". For example, "201805" is sent as
        // "2018-05".
        jsonObject.put("month", DateUtil.getInstance().convertDay_Type(statDate, "yyyyMM", "yyyy-MM"));
    }

    @Override
    protected void initAllLayout(JSONObject jsonObject, Call call) throws Exception {

        // Responses are matched to their request by comparing Call objects, not by content.
        if (call == calls[0]) {

            // 清除所有
            datas.clear();

            JSONArray jsonArray = jsonObject.optJSONArray("datas");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonData = jsonArray.optJSONObject(i);
                PatrolRecordEntity patrolRecordEntity = new PatrolRecordEntity();
                patrolRecordEntity.setId(jsonData.optString("id"));
                patrolRecordEntity.setUserId(jsonData.optString("userId"));
                patrolRecordEntity.setRiverId(jsonData.optString("subRiverId"));
                patrolRecordEntity.setRiverName(jsonData.optString("subRiverName"));
                patrolRecordEntity.setStartTime(jsonData.optString("createTime"));
                patrolRecordEntity.setEndTime(jsonData.optString("endTime"));
                patrolRecordEntity.setDuration(jsonData.optString("duration", "00:00:00"));
                patrolRecordEntity.setLength(jsonData.optString("length", "0"));
                patrolRecordEntity.setQuestion(jsonData.optString("complaintCnt", "0"));

                // A record counts as finished only when trajectoryStatus is exactly "1". Any other
                // value, or a missing field, means not finished.
                patrolRecordEntity.setFinish(jsonData.optString("trajectoryStatus").equals("1"));

                datas.add(patrolRecordEntity);
            }
            mAdapter.notifyDataSetChanged();

            if (datas.size() == 0) {
                PromptUtils.instance.displayToastString(this, false, "本月无巡河记录！");
            }

        } else if (call == calls[1]) {

            // This local datas is the statistics object, which hides the field of the same name.
            JSONObject datas = jsonObject.optJSONObject("datas");

            mTotalCountText.setText(datas.optString("cnt"));
            mCountText.setText(datas.optString("monthCnt"));

            DecimalFormat format = new DecimalFormat("0.000");

            // The month length is divided by 1000 and shown with three decimals. For example,
            // 12345 is shown as "12.345".
            double monthLength = datas.optDouble("monthLength");
            mLengthText.setText(format.format(monthLength / 1000));
        }

    }

    private void initDateUi() {

        // Padding of 15 dp left and right and 4 dp top and bottom, converted to pixels for the
        // month picker.
        int dp15 = Level1Util.dip2px(this, 15);
        int dp4 = Level1Util.dip2px(this, 4);

        // 创建Ui
        statDate = DateUtil.getInstance().getToday("yyyyMM");
        DateUI dateUi = new DateUI(this);
        dateUi.setDateType("M");

        // Months can be picked from 201801 up to the current month, and the picker starts on the
        // current month.
        dateUi.setMaxDate(statDate);
        dateUi.setMinDate("201801");
        dateUi.create(statDate);
        dateUi.setTextSize(15);
        dateUi.setTextColor(Color.WHITE);
        dateUi.setPadding(dp15, dp4, dp15, dp4);
        dateUi.setOnSelectListener(new DateUI.OnSelectListener() {
            @Override
            public void OnSelected(String date) {

                // A new month resends both queries and replaces the stored Calls, so late replies
                // for the previous month are dropped.
                statDate = date;

                // 查询
                calls[0] = queryData(visitTypes[0], "riverTrajectoryList", 1);
                calls[1] = queryData(visitTypes[1], "userTrajectoryCount", 1);

            }
        });

        // Any earlier picker is removed, so only one is shown in the layout.
        mDateLayout.removeAllViews();
        mDateLayout.addView(dateUi);
    }

}
