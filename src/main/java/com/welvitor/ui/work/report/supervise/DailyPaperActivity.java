/*
 * Builds a daily report screen for one river from four server queries whose responses all arrive
 * in initAllLayout and are told apart by which stored Call they belong to. The sensor list query
 * runs first and its result decides which indicators appear in the grid, radar chart, line chart
 * buttons and table, so the other three queries are started only once it arrives. Changing the
 * date in the picker starts those three again. The two charts are local HTML pages in WebViews,
 * fed JSON through a JavaScript call that waits until each page has finished loading. The hourly
 * water data is cached so that choosing another indicator can redraw the line chart without a new
 * request.
 */
package com.welvitor.ui.work.report.supervise;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.level1.Level1Util;
import com.welvitor.level1.radiobutton.DateUI;
import com.welvitor.level1.radiobutton.MultiSelectUI;
import com.welvitor.level1.table.ScrollListView;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.news.NewsDetailActivity;
import com.welvitor.ui.work.report.supervise.adapter.DailyGridAdapter;
import com.welvitor.ui.work.report.supervise.adapter.DailyNewsAdapter;
import com.welvitor.ui.work.report.supervise.entity.DailyKpiEntity;
import com.welvitor.ui.work.report.supervise.entity.DailyNewsEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明: 河道日报
 */

public class DailyPaperActivity extends BaseActivity implements View.OnClickListener {
    private TextView mNameText, mWaterText, mWaterStandardText, mAlarmText, mAlarmChangeText, mStationText, mAutoText,
            mMoveText, mPollutionText, mOutletText, mIllegalText, mIllegalSolveText, mReportText, mReportSolveText,
            mAnalysisText, mImprovementsText, mKpiNameText;
    private LinearLayout mDateLayout, mButtonLayout1, mButtonLayout2, mSelectLayout, mTableLayout, mSelectBgLayout;
    private View mTopView;
    private GridView mKpiGridView;
    private WebView mWebView1, mWebView2;
    private DailyNewsAdapter mAdapter;
    private ListView mListView;
    private DailyGridAdapter mGridAdapter;
    private ImageView mIconImage2;
    private String riverId, minDate;
    /**
     * Query type keys passed to the inherited three-argument queryData; index k here goes with
     * slot k of calls, so their order must match the dispatch in initAllLayout.
     */
    private String[] visitTypes = new String[]{"info", "radar", "water", "sensor"};

    /**
     * Uses yesterday, in yyyyMMdd form, as the report date when no date has been set yet, and
     * fixes the earliest date the picker allows. The padding values are converted from dp to
     * pixels once here and reused for the picker and station selector.
     */
    @Override
    protected void getBundles(Bundle bundle) {
        riverId = gf.getRiverId();
        minDate = "20171201";
        if (TextUtils.isEmpty(statDate)) {
            statDate = DateUtil.getInstance().getYesterday(DateUtil.getInstance().getToday("yyyyMMdd"), "yyyyMMdd");
        }
        paddingLeft = Level1Util.dip2px(this, 10);
        paddingTop = Level1Util.dip2px(this, 5);
    }

    /**
     * Only the sensor query starts here; the report queries need sensorArray to be filled first
     * and are chained from its response.
     */
    @Override
    protected void initView(FrameLayout frameLayout) {
        mTitleTv.setText("河道日报");
        View.inflate(this, R.layout.activity_daily_paper, frameLayout);
        initParam();

        calls[3] = queryData(visitTypes[3], "monitorContainsSensor", 1);
    }

    /**
     * Sends the content, quality index and water quality queries for the current statDate and
     * overwrites slots 0 to 2 of calls, so initAllLayout matches only the newest responses.
     */
    private void queryData() {
        calls[0] = queryData(visitTypes[0], "riverDayStat/content", 1);
        calls[1] = queryData(visitTypes[1], "riverDayStat/qualityIndex", 1);
        calls[2] = queryData(visitTypes[2], "riverDayStat/waterQuality", 1);
    }

    /**
     * Looks up every view, builds the date picker and both adapters, and starts loading the two
     * chart pages; runs once, before any response is handled.
     */
    private void initParam() {
        mNameText = (TextView) findViewById(R.id.name_text);
        mDateLayout = (LinearLayout) findViewById(R.id.date_layout);

        // The picker's maximum is the starting statDate, so a later date than the first one shown
        // cannot be chosen.
        DateUI ui = new DateUI(this);
        ui.setMaxDate(statDate);
        ui.setMinDate(minDate);
        ui.create(statDate);
        ui.setTextSize(15);
        ui.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
        ui.setTextColor(Color.parseColor("#999999"));
        ui.setOnSelectListener(new DateUI.OnSelectListener() {
            @Override
            public void OnSelected(String statDate) {
                // Stores the picked date in the inherited field before querying, because
                // addParamObject reads statDate when the requests are built.
                DailyPaperActivity.this.statDate = statDate;
                queryData();
            }
        });
        mDateLayout.addView(ui);

        mTopView = findViewById(R.id.top_view);
        mWaterText = (TextView) findViewById(R.id.water_text);
        mWaterStandardText = (TextView) findViewById(R.id.standard_text);
        mIconImage2 = (ImageView) findViewById(R.id.icon_image2);
        mAlarmText = (TextView) findViewById(R.id.alarm_text);
        mAlarmChangeText = (TextView) findViewById(R.id.alarm_change_text);
        mStationText = (TextView) findViewById(R.id.station_text);
        mAutoText = (TextView) findViewById(R.id.auto_text);
        mMoveText = (TextView) findViewById(R.id.move_text);

        mKpiGridView = (GridView) findViewById(R.id.kpi_grid);
        mGridAdapter = new DailyGridAdapter(this, mGridArray);
        mKpiGridView.setAdapter(mGridAdapter);

        mPollutionText = (TextView) findViewById(R.id.pollution_text);
        mOutletText = (TextView) findViewById(R.id.outlet_text);
        mIllegalText = (TextView) findViewById(R.id.illegal_text);
        mIllegalSolveText = (TextView) findViewById(R.id.illegal_solve_text);
        mReportText = (TextView) findViewById(R.id.report_text);
        mReportSolveText = (TextView) findViewById(R.id.report_solve_text);

        mAnalysisText = (TextView) findViewById(R.id.analysis_text);
        mImprovementsText = (TextView) findViewById(R.id.improvements_text);

        mListView = (ListView) findViewById(R.id.list_view);
        // The adapter shares the list array, so refilling array and calling notifyDataSetChanged
        // is how the list gets updated.
        mAdapter = new DailyNewsAdapter(this, array);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Reads the entry at the clicked position of the shared list, which matches what
                // the adapter shows.
                bundle.putString("link", array.get(position).getLink());
                forward(DailyPaperActivity.this, bundle, NewsDetailActivity.class, false, ANIM_TYPE.LEFT);
            }
        });

        mWebView1 = (WebView) findViewById(R.id.web_view1);
        mWebView1.getSettings().setJavaScriptEnabled(true);
        // isLoad1 is false from the start of a page load until it finishes; the radar data is sent
        // to the page only while it is true.
        mWebView1.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isLoad1 = true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                isLoad1 = false;
            }
        });
        // The chart page loads while the queries are still running, so it may finish before or
        // after the radar data arrives.
        mWebView1.loadUrl("file:///android_asset/echarts/daily_paper_radar_chart.html");

        mKpiNameText = (TextView) findViewById(R.id.kpi_name_text);
        mButtonLayout1 = (LinearLayout) findViewById(R.id.button_layout1);
        mButtonLayout2 = (LinearLayout) findViewById(R.id.button_layout2);

        mWebView2 = (WebView) findViewById(R.id.web_view2);
        mWebView2.getSettings().setJavaScriptEnabled(true);
        mWebView2.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isLoad2 = true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                isLoad2 = false;
            }
        });
        mWebView2.loadUrl("file:///android_asset/echarts/daily_paper_line_chart.html");

        mSelectLayout = (LinearLayout) findViewById(R.id.select_layout);
        mTableLayout = (LinearLayout) findViewById(R.id.table_layout);
        mSelectBgLayout = (LinearLayout) findViewById(R.id.select_bg_layout);
    }

    /**
     * Puts the report date, changed from yyyyMMdd to yyyy-MM-dd (for example 20180305 to
     * 2018-03-05), and the river id into the request JSON.
     */
    @Override
    protected void addParamObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put("date", DateUtil.getInstance().convertDay_Type(statDate, "yyyyMMdd", "yyyy-MM-dd"));
        jsonObject.put("subRiverId", riverId);
    }

    /**
     * Picks the branch by comparing the Call by identity with the stored slots; a response from a
     * call that has since been replaced in its slot matches none and is ignored.
     */
    @Override
    protected void initAllLayout(JSONObject jsonObject, Call call) throws Exception {

        if (call == calls[0]) {
            JSONObject item = jsonObject.optJSONObject("datas");

            mNameText.setText(String.format(getString(R.string.daily_name), item.optString("subRiverName")));
            // Replaces statDate with the day the server reports, such as "2018-03-05 00:00:00" to
            // 20180305, and the line chart's hour labels later use this value.
            statDate = DateUtil.getInstance().convertDay_Type(item.optString("statDay"), "yyyy-MM-dd HH:mm:ss", "yyyyMMdd");

            mWaterText.setText("共" + item.optString("monitorCount"));
            mWaterStandardText.setText(String.format(getString(R.string.daily_standard), item.optString("qualityPercent")));

            // Change in warnings against yesterday, counting yesterday as 0 when the server sends
            // no yesterday object. Example: 7 today and 4 yesterday gives 3, the rising case in
            // red; 2 today and 5 yesterday gives -3, shown as an improvement of 3 in green.
            int alarm = item.optInt("warningCount");
            JSONObject item1 = item.optJSONObject("yesterday");
            int alarm1 = 0;
            if (item1 != null) {
                alarm1 = item1.optInt("warningCount");
            }
            int abnormalChange = alarm - alarm1;

            mAlarmText.setText(String.format(getString(R.string.daily_item2), alarm + ""));
            if (abnormalChange > 0) {
                mIconImage2.setImageResource(R.drawable.daily_bad_icon);
                mAlarmChangeText.setText(String.format(getString(R.string.daily_abnormal_change_bad), abnormalChange + ""));
                mAlarmText.setTextColor(Color.parseColor("#EB586A"));
            } else if (abnormalChange == 0) {
                mIconImage2.setImageResource(R.drawable.daily_inva_icon);
                mAlarmChangeText.setText(String.format(getString(R.string.daily_abnormal_change_bad), abnormalChange + ""));
                mAlarmText.setTextColor(Color.parseColor("#F9B648"));
            } else {
                mIconImage2.setImageResource(R.drawable.daily_better_icon);
                mAlarmChangeText.setText(String.format(getString(R.string.daily_abnormal_change_good), (alarm1 - alarm) + ""));
                mAlarmText.setTextColor(Color.parseColor("#50C344"));
            }

            mStationText.setText(String.format(getString(R.string.daily_station_amount), item.optString("monitorCount")));
            mAutoText.setText(String.format(getString(R.string.daily_auto_station_amount), item.optString("autoMonitorCount")));
            mMoveText.setText(String.format(getString(R.string.daily_move_station_amount), item.optString("mobileMonitorCount")));

            // The grid is rebuilt in the fixed order nh3, DO, tp, ph, cod, and only for sensors in
            // sensorArray; each count is read from the key of the same name and is 0 when that key
            // is missing.
            mGridArray.clear();
            if (sensorArray.contains("nh3")) {
                DailyKpiEntity entity = new DailyKpiEntity();
                entity.setKpiId("nh3");
                entity.setKpiName("氨氮");
                entity.setOverCount(item.optInt("nh3", 0));
                mGridArray.add(entity);
            }
            if (sensorArray.contains("DO")) {
                DailyKpiEntity entity = new DailyKpiEntity();
                entity.setKpiId("DO");
                entity.setKpiName("溶解氧");
                entity.setOverCount(item.optInt("DO", 0));
                mGridArray.add(entity);
            }
            if (sensorArray.contains("tp")) {
                DailyKpiEntity entity = new DailyKpiEntity();
                entity.setKpiId("tp");
                entity.setKpiName("总磷");
                entity.setOverCount(item.optInt("tp", 0));
                mGridArray.add(entity);
            }
            if (sensorArray.contains("ph")) {
                DailyKpiEntity entity = new DailyKpiEntity();
                entity.setKpiId("ph");
                entity.setKpiName("PH");
                entity.setOverCount(item.optInt("ph", 0));
                mGridArray.add(entity);
            }
            if (sensorArray.contains("cod")) {
                DailyKpiEntity entity = new DailyKpiEntity();
                entity.setKpiId("cod");
                entity.setKpiName("COD");
                entity.setOverCount(item.optInt("cod", 0));
                mGridArray.add(entity);
            }
            mGridAdapter.notifyDataSetChanged();

            mPollutionText.setText(String.format(getString(R.string.daily_item2), item.optString("newPollutionCount")));
            mOutletText.setText(String.format(getString(R.string.daily_item2), item.optString("newSewageCount")));
            mIllegalText.setText("-");
            mIllegalSolveText.setText("-");
            mReportText.setText(String.format(getString(R.string.daily_item1), item.optString("newComplaintCount")));
            mReportSolveText.setText(String.format(getString(R.string.daily_item1), item.optString("newDealCount")));

            // optString gives the text "null" for a JSON null value, so that text and an empty
            // string both show the no-data placeholder.
            String analysis = item.optString("situationAnalysis");
            if (TextUtils.isEmpty(analysis) || analysis.equals("null")) {
                analysis = "暂无数据";
            }
            mAnalysisText.setText(analysis);

            String improvements = item.optString("improvements");
            if (TextUtils.isEmpty(improvements) || improvements.equals("null")) {
                improvements = "暂无数据";
            }
            mImprovementsText.setText(improvements);

            // The news list is cleared even when publicOpinion is missing, so the list from an
            // earlier date never stays on screen.
            JSONArray items = item.optJSONArray("publicOpinion");
            array.clear();
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    // Reuses item for each entry; the report object is no longer needed by this
                    // point.
                    item = items.optJSONObject(i);
                    DailyNewsEntity entity = new DailyNewsEntity();
                    entity.setTitle(item.optString("title"));
                    entity.setLink(item.optString("path"));
                    array.add(entity);
                }
            }
            mAdapter.notifyDataSetChanged();

            // Makes the top view focusable and gives it focus once the grid and news list have
            // been refilled.
            mTopView.setFocusable(true);
            mTopView.setFocusableInTouchMode(true);
            mTopView.requestFocus();
        } else if (call == calls[1]) {
            JSONArray items = jsonObject.optJSONArray("datas");
            final JSONObject chartObj = new JSONObject();
            JSONArray dataArray = new JSONArray();
            JSONArray legArray = new JSONArray();
            chartObj.put("dataArray", dataArray);
            chartObj.put("legArray", legArray);
            chartObj.put("indArray", getIndicatorArray());

            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                JSONObject obj = new JSONObject();
                dataArray.put(obj);

                String monitorId = item.optString("monitorName");
                legArray.put(monitorId);
                obj.put("name", monitorId);

                JSONArray objs = new JSONArray();
                obj.put("value", objs);
                // Values are added in the order nh3, ph, cod, DO, tp, the same order
                // getIndicatorArray uses for the axes, so each value falls on its own axis; any
                // change to one order must be made in the other.
                if (sensorArray.contains("nh3")) {
                    objs.put(convertRadarData(item.optString("nh3")));
                }
                if (sensorArray.contains("ph")) {
                    objs.put(convertRadarData(item.optString("ph")));
                }
                if (sensorArray.contains("cod")) {
                    objs.put(convertRadarData(item.optString("cod")));
                }
                if (sensorArray.contains("DO")) {
                    objs.put(convertRadarData(item.optString("DO")));
                }
                if (sensorArray.contains("tp")) {
                    objs.put(convertRadarData(item.optString("tp")));
                }

                JSONObject obj1 = new JSONObject();
                // Station i takes colour i mod 10 from chartColors, so the eleventh station gets
                // the first colour again.
                obj1.put("color", chartColors[i % chartColors.length]);
                JSONObject obj2 = new JSONObject();
                obj2.put("normal", obj1);
                obj.put("itemStyle", obj2);
            }

            // If the page is still loading, a task checks again every 200 ms and sends the data
            // once isLoad1 turns true; chartObj is final so the task can use it.
            if (isLoad1) {
                mWebView1.loadUrl("javascript:initChart(" + toScriptLiteral(chartObj) + ")");
            } else {
                mHandler1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isLoad1) {
                            mWebView1.loadUrl("javascript:initChart(" + toScriptLiteral(chartObj) + ")");
                            mHandler1.removeCallbacks(this);
                        } else {
                            mHandler1.postDelayed(this, 200);
                        }
                    }
                }, 200);
            }
        } else if (call == calls[2]) {
            // Kept so that onClick can redraw the line chart for another indicator without
            // querying again.
            mJsonArray = jsonObject.optJSONArray("datas");

            initLineChart(mJsonArray);
            initTableLayout(mJsonArray);
        } else if (call == calls[3]) {
            // sensorArray takes the server's order, which sets the button order and the table's
            // column order.
            JSONArray items = jsonObject.optJSONArray("datas");
            sensorArray.clear();
            for (int i = 0; i < items.length(); i++) {
                sensorArray.add(items.optString(i));
            }

            // One button slot per sensor; initButtonLayout fills every slot.
            mKpiTexts = new TextView[sensorArray.size()];
            initButtonLayout();

            // The report queries start only here, once the sensor list has decided which
            // indicators to show.
            queryData();
        }
    }

    /**
     * Checks the clicked view against every button: the match is highlighted and becomes
     * currentPosition, and all others go back to grey with no background. The line chart is
     * redrawn only after the water data has arrived.
     */
    @Override
    public void onClick(View v) {
        for (int i = 0; i < mKpiTexts.length; i++) {
            if (v == mKpiTexts[i]) {
                mKpiTexts[i].setTextColor(Color.WHITE);
                mKpiTexts[i].setBackgroundResource(R.drawable.button_confirm_bg);

                mKpiNameText.setText(String.format(getString(R.string.daily_kpi_change), mKpiTexts[i].getText()));

                currentPosition = i;
                try {
                    if (mJsonArray != null) {
                        initLineChart(mJsonArray);
                    }
                } catch (JSONException e) {
                    PromptUtils.instance.displayToastId(this, false, R.string.error_json);
                }
            } else {
                mKpiTexts[i].setTextColor(Color.parseColor("#999999"));
                mKpiTexts[i].setBackgroundColor(0);
            }
        }
    }

    /**
     * Turns each sensor id into a button entry with a display name and unit. An id not listed in
     * the switch keeps no name or unit but still gets a button.
     */
    private void initButtonLayout() {
        buttonArray.clear();
        for (int i = 0; i < sensorArray.size(); i++) {
            DailyKpiEntity entity = new DailyKpiEntity();
            entity.setKpiId(sensorArray.get(i));

            switch (sensorArray.get(i)) {
                case "nh3":
                    entity.setKpiName("氨氮");
                    entity.setUnit("mg/L");
                    break;
                case "ph":
                    entity.setKpiName("PH");
                    entity.setUnit("");
                    break;
                case "cod":
                    entity.setKpiName("COD");
                    entity.setUnit("mg/L");
                    break;
                case "DO":
                    entity.setKpiName("溶解氧");
                    entity.setUnit("mg/L");
                    break;
                case "tp":
                    entity.setKpiName("总磷");
                    entity.setUnit("mg/L");
                    break;
                case "spad":
                    entity.setKpiName("叶绿素");
                    entity.setUnit("μg/L");
                    break;
                case "temperature":
                    entity.setKpiName("气温");
                    entity.setUnit("°C");
                    break;
                case "waterTemperature":
                    entity.setKpiName("水温");
                    entity.setUnit("°C");
                    break;
                case "cond":
                    entity.setKpiName("电导率");
                    entity.setUnit("μS/cm");
                    break;
                case "td":
                    entity.setKpiName("浊度");
                    entity.setUnit("NTU");
                    break;
            }
            buttonArray.add(entity);
        }

        mButtonLayout1.removeAllViews();
        mButtonLayout2.removeAllViews();
        // Width 0 with weight 1 shares each row equally among its buttons.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        // Up to five buttons go in one row; more are split between two rows.
        if (buttonArray.size() <= 5) {
            int i = 0;
            for (; i < buttonArray.size(); i++) {
                mKpiTexts[i] = getButtonItem(buttonArray.get(i));
                mButtonLayout1.addView(mKpiTexts[i], params);
            }
        } else {
            // more than five buttons: first row gets the larger half
            int a = 0;
            // First row size is n/2 rounded up: 7 buttons give 4 then 3, and 6 give 3 then 3.
            int index = buttonArray.size() % 2;
            int i = buttonArray.size() / 2;
            if (index != 0) {
                i++;
            }
            for (a = 0; a < i; a++) {
                mKpiTexts[a] = getButtonItem(buttonArray.get(a));
                mButtonLayout1.addView(mKpiTexts[a], params);
            }
            for (; a < buttonArray.size(); a++) {
                mKpiTexts[a] = getButtonItem(buttonArray.get(a));
                mButtonLayout2.addView(mKpiTexts[a], params);
            }
        }

        // Highlights the first button to match currentPosition's starting value of 0.
        if (mKpiTexts.length > 0) {
            mKpiTexts[0].setTextColor(Color.WHITE);
            mKpiTexts[0].setBackgroundResource(R.drawable.button_confirm_bg);
            mKpiNameText.setText(String.format(getString(R.string.daily_kpi_change), mKpiTexts[0].getText()));
        }
    }

    /**
     * Builds one grey, centered indicator button whose clicks go to onClick; the tag holds the
     * sensor id.
     */
    private TextView getButtonItem(DailyKpiEntity entity) {
        TextView textView = new TextView(this);
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#999999"));
        int a = Level1Util.dip2px(this, 5);
        textView.setPadding(0, a, 0, a);
        textView.setText(entity.getKpiName());
        textView.setTag(entity.getKpiId());
        textView.setOnClickListener(this);
        return textView;
    }

    /**
     * Draws the line chart for the indicator at currentPosition. The x axis always has 24 labels
     * for statDate, so 20180305 gives "03-05 00:00" to "03-05 23:00". The data goes in through the
     * same wait-for-page process as the radar chart.
     */
    private void initLineChart(JSONArray lineArray) throws JSONException {
        JSONArray dateArray = new JSONArray();
        String date = DateUtil.getInstance().convertDay_Type(statDate, "yyyyMMdd", "MM-dd");
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                dateArray.put(date + " 0" + i + ":00");
            } else {
                dateArray.put(date + " " + i + ":00");
            }
        }

        // A HashSet removes repeated station names, so each station gets one series, but the
        // series order follows the set's iteration and not the response.
        Set<String> set = new HashSet<>();
        for (int i = 0; i < lineArray.length(); i++) {
            JSONObject item = lineArray.optJSONObject(i);
            set.add(item.optString("monitorName"));
        }
        JSONArray nameArray = new JSONArray();
        for (String v : set) {
            nameArray.put(v);
        }

        final JSONObject chartObj = new JSONObject();
        chartObj.put("dateArray", dateArray);
        chartObj.put("nameArray", nameArray);
        chartObj.put("dataArray", getLineData(nameArray, lineArray));
        // The unit is added only when currentPosition points to an existing button.
        if (buttonArray.size() > currentPosition) {
            chartObj.put("unit", buttonArray.get(currentPosition).getUnit());
        }

        if (isLoad2) {
            mWebView2.loadUrl("javascript:initChart(" + toScriptLiteral(chartObj) + ")");
        } else {
            mHandler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isLoad2) {
                        mWebView2.loadUrl("javascript:initChart(" + toScriptLiteral(chartObj) + ")");
                        mHandler2.removeCallbacks(this);
                    } else {
                        mHandler2.postDelayed(this, 200);
                    }
                }
            }, 200);
        }
    }

    private String toScriptLiteral(JSONObject obj) {
        return JSONObject.quote(obj.toString()).replace("%", "\\u0025");
    }

    /**
     * Radar axes for the sensors present, in the order nh3, ph, cod, DO, tp that the radar values
     * in initAllLayout also follow.
     */
    private JSONArray getIndicatorArray() throws JSONException {
        JSONArray array = new JSONArray();
        if (sensorArray.contains("nh3")) {
            array.put(getIndicatorObj("氨氮"));
        }
        if (sensorArray.contains("ph")) {
            array.put(getIndicatorObj("PH值"));
        }
        if (sensorArray.contains("cod")) {
            array.put(getIndicatorObj("化学需氧量"));
        }
        if (sensorArray.contains("DO")) {
            array.put(getIndicatorObj("溶解氧"));
        }
        if (sensorArray.contains("tp")) {
            array.put(getIndicatorObj("总磷"));
        }
        return array;
    }

    /**
     * Every axis runs to 5, the top of the range convertRadarData produces.
     */
    private JSONObject getIndicatorObj(String name) throws JSONException {
        JSONObject obj2 = new JSONObject();
        obj2.put("name", name);
        obj2.put("max", 5);
        obj2.put("color", "#999");
        return obj2;
    }

    /**
     * Reverses a level from 1 to 5 into a radar value from 5 to 1, so "1" becomes "5" and "4"
     * becomes "2"; any other text, including an empty one, becomes "0".
     */
    private String convertRadarData(String value) {
        switch (value) {
            case "1":
                return "5";
            case "2":
                return "4";
            case "3":
                return "3";
            case "4":
                return "2";
            case "5":
                return "1";
            default:
                return "0";
        }
    }

    /**
     * One smoothed line series per station name. Its points are the selected indicator's values
     * from every row with that name, in response order, so they line up with the 24 hour labels by
     * position only.
     */
    private JSONArray getLineData(JSONArray nameArray, JSONArray lineArrays) throws JSONException {
        JSONArray dataArray = new JSONArray();
        for (int i = 0; i < nameArray.length(); i++) {
            JSONObject obj = new JSONObject();
            obj.put("name", nameArray.optString(i));
            obj.put("type", "line");
            obj.put("smooth", true);
            obj.put("symbolSize", 6);

            JSONObject obj1 = new JSONObject();
            obj1.put("color", chartColors[i % chartColors.length]);
            JSONObject obj2 = new JSONObject();
            obj2.put("normal", obj1);
            obj.put("itemStyle", obj2);

            JSONArray objItem = new JSONArray();
            obj.put("data", objItem);

            for (int j = 0; j < lineArrays.length(); j++) {
                JSONObject item1 = lineArrays.optJSONObject(j);
                if (item1.optString("monitorName").equals(nameArray.optString(i))) {
                    objItem.put(item1.optString(buttonArray.get(currentPosition).getKpiId()));
                }
            }

            dataArray.put(obj);
        }
        return dataArray;
    }

    /**
     * Gathers the distinct pairs of station id and name. The maps compare by content, so a station
     * repeated on every hourly row appears once. Shows the selector and the first station's table
     * when any station exists; otherwise hides the selector area and leaves the table empty.
     */
    private void initTableLayout(JSONArray lineArrays) throws JSONException {
        Set<Map<String, String>> set = new HashSet<>();
        for (int i = 0; i < lineArrays.length(); i++) {
            JSONObject item = lineArrays.optJSONObject(i);
            String id = item.optString("monitorId");
            String name = item.optString("monitorName");
            Map<String, String> map = new HashMap<>();
            map.put("id", id);
            map.put("name", name);
            set.add(map);
        }
        JSONArray selectArray = new JSONArray();
        for (Map<String, String> v : set) {
            JSONObject obj = new JSONObject();
            obj.put("id", v.get("id"));
            obj.put("name", v.get("name"));
            selectArray.put(obj);
        }

        mTableLayout.removeAllViews();
        if (selectArray.length() > 0) {
            mSelectBgLayout.setVisibility(View.VISIBLE);
            initSelectView(selectArray, lineArrays);
            initTableView(selectArray.optJSONObject(0).optString("id"), lineArrays);
        } else {
            mSelectBgLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the station selector from the id/name pairs and replaces any earlier selector. Only
     * the first selected id is used to rebuild the table.
     */
    private void initSelectView(JSONArray jsonArray, final JSONArray lineArrays) {
        MultiSelectUI ui = new MultiSelectUI(this, "站点选择", "id", "name", "");
        ui.create(jsonArray, new String[]{""});
        ui.setPadding(paddingLeft, paddingTop, paddingTop, paddingTop);
        ui.setOnSelectListener(new MultiSelectUI.OnSelectListener() {
            @Override
            public void onSelected(int[] positions, String[] ids, String[] texts) {
                try {
                    initTableView(ids[0], lineArrays);
                } catch (JSONException e) {
                    PromptUtils.instance.displayToastId(DailyPaperActivity.this, false, R.string.error_json);
                }
            }
        });
        mSelectLayout.removeAllViews();
        mSelectLayout.addView(ui);
    }

    /**
     * Table header: a time column with code v1 and width 30, then one column per button with codes
     * v2, v3 and so on and width 20. Three indicators give v1 to v4.
     */
    private JSONArray getTableHeadData() throws JSONException {
        JSONArray array = new JSONArray();
        JSONObject obj = new JSONObject();
        obj.put("name", "时间");
        obj.put("width", "30");
        obj.put("code", "v1");
        array.put(obj);
        for (int i = 0; i < buttonArray.size(); i++) {
            JSONObject obj1 = new JSONObject();
            obj1.put("name", buttonArray.get(i).getKpiName());
            obj1.put("width", "20");
            obj1.put("code", "v" + (i + 2));
            array.put(obj1);
        }
        return array;
    }

    /**
     * One row per response entry of the given station. The column codes follow the same numbering
     * as getTableHeadData, so each value sits under its indicator.
     */
    private JSONArray getTableBodyData(String id, JSONArray lineArrays) throws JSONException {
        JSONArray array = new JSONArray();
        for (int i = 0; i < lineArrays.length(); i++) {
            JSONObject item = lineArrays.optJSONObject(i);
            if (item.optString("monitorId").equals(id)) {
                JSONObject obj = new JSONObject();
                // The hour from the server gets ":00" added, so "8" shows as "8:00".
                obj.put("v1", item.optString("hourInfo") + ":00");
                for (int j = 0; j < buttonArray.size(); j++) {
                    obj.put("v" + (j + 2), item.optString(buttonArray.get(j).getKpiId()));
                }
                array.put(obj);
            }
        }
        return array;
    }

    /**
     * Builds a new table for one station and puts it in place of the current one; the header and
     * body are final so the load listener can read them.
     */
    private void initTableView(String id, JSONArray lineArrays) throws JSONException {
        ScrollListView scrollListView = new ScrollListView(this);

        final JSONArray tableHead = getTableHeadData();
        final JSONArray tableArray = getTableBodyData(id, lineArrays);

        JSONObject tableObj = new JSONObject();
        tableObj.put("tableHead", tableHead);
        scrollListView.setTableHeadJSON(tableObj);
        scrollListView.setTableBodyJSON(tableArray);

        scrollListView.setColumnLockNum(0);
        scrollListView.setAlignWithType(false);
        scrollListView.setMethodName(null);
        scrollListView.setSort(true);
        scrollListView.setTableHeadBackgroundColor("#EBF8FE");
        scrollListView.setTableHeadTextColor("#97989A");
        scrollListView.setTableBodyTextColor("#7A7A7A");
        scrollListView.setRowBackgroundColors("#FFFFFF,#F9FDFE");
        scrollListView.setTableBodyTextSize(12);

        scrollListView.setOnTableLoadListener(new ScrollListView.OnTableLoadListener() {
            @Override
            public void onLoaded(ScrollListView scrollListView) {
                // empty cells show a placeholder text
                for (int j = 0; j < tableHead.length(); j++) {
                    JSONObject object = tableHead.optJSONObject(j);
                    String param = object.optString("code");
                    for (int i = 0; i < tableArray.length(); i++) {
                        JSONObject item = tableArray.optJSONObject(i);
                        // Row i and column j follow the order of tableArray and tableHead, and
                        // each cell's first child is taken to be its TextView.
                        TextView textView = (TextView) scrollListView.getCell(i, j).getChildAt(0);
                        if (TextUtils.isEmpty(item.optString(param))) {
                            textView.setText("暂无数据");
                        }
                    }
                }
            }
        });
        // The table is laid out for the container's current width.
        scrollListView.create(mTableLayout.getWidth());

        mTableLayout.removeAllViews();
        mTableLayout.addView(scrollListView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int paddingLeft, paddingTop;
    /**
     * Slots for the latest content, quality index, water quality and sensor requests, in
     * visitTypes order.
     */
    private Call[] calls = new Call[4];
    private JSONArray mJsonArray;
    /**
     * Sensor ids from the server; empty until the sensor response arrives, so indicator checks
     * made before that find nothing.
     */
    private List<String> sensorArray = new ArrayList<>();

    /**
     * Entries for the grid adapter; rebuilt for each content response.
     */
    private List<DailyKpiEntity> mGridArray = new ArrayList<>();
    private List<DailyNewsEntity> array = new ArrayList<>();
    /**
     * Set and cleared by the radar page's WebViewClient; mHandler1 runs the retries that wait for
     * it.
     */
    private boolean isLoad1 = false;
    private Handler mHandler1 = new Handler();

    /**
     * One entry per sensor, in sensorArray order; its index matches mKpiTexts and currentPosition
     * and sets the table column order.
     */
    private List<DailyKpiEntity> buttonArray = new ArrayList<>();
    private boolean isLoad2 = false;
    private Handler mHandler2 = new Handler();
    /**
     * Null until the sensor response arrives, and sized to the sensor count after that.
     */
    private TextView[] mKpiTexts;
    /**
     * Index into buttonArray of the selected line chart indicator; starts at the first button.
     */
    private int currentPosition = 0;
    /**
     * Ten entries, five colours repeated twice, used by index mod 10 for both charts.
     */
    private String[] chartColors = new String[]{"#FC476A", "#A16FE3", "#6380F3", "#7BE9AC", "#F9D99F", "#FC476A", "#A16FE3", "#6380F3", "#7BE9AC", "#F9D99F"};
}
