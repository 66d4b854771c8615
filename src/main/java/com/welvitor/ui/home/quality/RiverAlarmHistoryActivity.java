/*
 * Lists the alarm history of one monitoring station page by page, with pull-down refresh and
 * pull-up loading. getBundles reads the station id and the river and station names. initParam
 * shows those names and wires the pull listeners, and every query sends monitorId, pageSize and
 * pageNo through addParamObject. initAllLayout closes whichever pull indicator pullFlag names,
 * records the page count, turns each returned record into an AlarmEntity and appends it to datas,
 * the list shared with the adapter. Tapping a row opens ReasonAnalysisActivity with that alarm's
 * item code.
 */
package com.welvitor.ui.home.quality;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.level1.Level1Util;
import com.welvitor.level1.pullrefresh.PullToRefreshBase;
import com.welvitor.level1.pullrefresh.PullToRefreshListView;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.home.quality.adapter.RiverAlarmHistoryAdapter;
import com.welvitor.ui.home.quality.entity.AlarmEntity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 水质告警--历史数据
 */
public class RiverAlarmHistoryActivity extends BaseActivity {
    private TextView mRiverText; //所在河流
    private TextView mStationText; //监测站点
    private PullToRefreshListView mParentView;
    private ListView mListView;
    private RiverAlarmHistoryAdapter mAdapter;
    /**
     * Shared by reference with the adapter, so rows change only through this list followed by
     * notifyDataSetChanged.
     */
    private List<AlarmEntity> datas = new ArrayList<>();
    /**
     * Read by initAllLayout to decide which pull indicator to close; it keeps the value of the
     * last pull until another pull changes it.
     */
    private int pullFlag = 0;    //刷新标识 -1为下拉刷新 1为上拉加载  0为正常请求
    private int pageSize = 20;        //每页数量
    private int pageNo = 1;          //页码
    /**
     * Taken from lastPage in each response, defaulting to 1, and compared with pageNo before
     * another page is loaded.
     */
    private int maxPage;             //总页数
    private String riverName;        //所在河流
    private String monitorId;        //监测站点id
    private String monitorName;      //监测站点Name
    private String time;

    @Override
    protected void getBundles(Bundle extras) {
        monitorId = extras.getString("id");
        monitorName = extras.getString("monitorName");
        riverName = extras.getString("riverName");
    }

    @Override
    protected void initView(FrameLayout container) {
        // 设置界面标题
        mTitleTv.setText("历史告警");
        View.inflate(this, R.layout.activity_river_alarm_history, container);

        initParam();

        // The first request goes out with pageNo 1 and pullFlag 0, so no pull indicator is closed
        // when it returns.
        queryData("", "riverWaterQualityWarningHis", 1);
    }

    /**
     * 初始化一些View
     */
    private void initParam() {
        mRiverText = (TextView) findViewById(R.id.river_text);
        mRiverText.setText(riverName);
        mStationText = (TextView) findViewById(R.id.station_text);
        mStationText.setText(monitorName);

        mParentView = (PullToRefreshListView) findViewById(R.id.list_view);
        mParentView.setPullRefreshEnabled(true);
        mParentView.setPullLoadEnabled(true);
        mParentView.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        mParentView.setLastUpdatedLabel(DateUtil.getInstance().getToday("MM-dd HH:mm:ss"));
                        pullFlag = -1;
                        // Resets to the first page and empties the list before the request, so the
                        // refreshed page replaces the old rows instead of being appended to them.
                        pageNo = 1;
                        datas.clear();
                        mAdapter.notifyDataSetChanged();
                        queryData("", "riverWaterQualityWarningHis", 1);
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        pullFlag = 1;
                        // Example: with lastPage 3, pulls move pageNo from 1 to 2 to 3; the next
                        // pull finds 3 < 3 false, shows the toast and closes the indicator itself,
                        // since no request runs.
                        if (pageNo < maxPage) {
                            pageNo++;
                            queryData("", "riverWaterQualityWarningHis", 1);
                        } else {
                            PromptUtils.instance.displayToastString(
                                    RiverAlarmHistoryActivity.this, false,
                                    "数据已全部加载完毕！");
                            mParentView.onPullUpRefreshComplete();
                        }
                    }
                });
        mListView = mParentView.getRefreshableView();
        // Rows are separated by a 100 dp divider in a fixed colour.
        mListView.setDividerHeight(Level1Util.dip2px(this, 100));
        mListView.setDivider(new ColorDrawable(Color.parseColor("#EBEDEF")));
        mListView.setVerticalScrollBarEnabled(false);
        mAdapter = new RiverAlarmHistoryAdapter(this, datas);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Passes the raw monitorItems code, e.g. 'nh3', which ReasonAnalysisActivity maps
                // to its own label.
                bundle.putString("type", datas.get(position).getAlarmTypeCode());
                forward(RiverAlarmHistoryActivity.this, bundle, ReasonAnalysisActivity.class, false, ANIM_TYPE.LEFT);
            }
        });
    }

    /**
     * 添加请求参数
     */
    @Override
    protected void addParamObject(JSONObject paramObj) throws JSONException {
        paramObj.put("monitorId", monitorId);
        paramObj.put("pageSize", pageSize);
        // pageNo is read when the request is built, so the listeners must change it before calling
        // queryData.
        paramObj.put("pageNo", pageNo);
    }

    /**
     * 处理获取的数据
     */
    @Override
    protected void initAllLayout(JSONObject result, Call call) throws Exception {
        // Closes only the indicator of the pull that triggered this load; a plain load with
        // pullFlag 0 closes none.
        if (pullFlag == -1) {
            mParentView.onPullDownRefreshComplete();
        } else if (pullFlag == 1) {
            mParentView.onPullUpRefreshComplete();
        }

        // The response nests a paged object: datas holds lastPage and the list of records.
        JSONObject data = result.optJSONObject("datas");
        maxPage = data.optInt("lastPage", 1);
        // This local shadows the field of the same name, which is why the loop adds to this.datas.
        JSONArray datas = data.optJSONArray("list");
        for (int i = 0; i < datas.length(); i++) {
            JSONObject object = datas.optJSONObject(i);
            AlarmEntity item = new AlarmEntity();
            item.setId(object.optString("id"));
            item.setMonitorValue(object.optDouble("value"));
            item.setCreateTime(object.optString("createTime"));
            // The server's updateTime is stored as the alarm's clear time.
            item.setClearTime(object.optString("updateTime"));
            String monitorItems = object.optString("monitorItems");
            String alarmType = "";
            double standardValue = 0;
            // Each known item code gets a display label and a fixed standard value, e.g. 'tp'
            // gives 0.3 and 'cod' gives 30; an unknown code keeps an empty label and a standard of
            // 0.
            if (monitorItems.equals("DO")) {
                alarmType = "溶解氧过低";
                standardValue = 3;
            } else if (monitorItems.equals("nh3")) {
                alarmType = "氨氮超标";
                standardValue = 1.5;
            } else if (monitorItems.equals("tp")) {
                alarmType = "总磷超标";
                standardValue = 0.3;
            } else if (monitorItems.equals("cod")) {
                alarmType = "化学需氧量超标";
                standardValue = 30;
            } else if (monitorItems.equals("ph")) {
                alarmType = "PH值超出范围";
                standardValue = 6;
            }
            item.setAlarmType(alarmType);
            // The raw code is kept for the row click handler that opens the reason screen.
            item.setAlarmTypeCode(monitorItems);
            item.setStandardValue(standardValue);
            item.setReason(object.optString("pollutionCause"));
            this.datas.add(item);
        }

        // Records are appended after existing entries, so a pull-up load extends the list rather
        // than replacing it.
        mAdapter.notifyDataSetChanged();
    }


}
