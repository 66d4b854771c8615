/*
 * Builds a weekly river-monitoring report screen from six server queries, and draws its charts in
 * four local ECharts pages hosted in WebViews. The flow has a fixed order: initView asks only for
 * the sensor list (calls[5]). That response builds the indicator buttons and then fires the
 * weekly-content, line, bar and weather queries. The weekly-content response sets the date range
 * and fires the radar query, which the date picker can fire again. initAllLayout tells responses
 * apart by comparing the returned Call with the one stored in calls. Chart data reaches each page
 * through a javascript:initChart call, which waits on that page's isLoad flag.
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

import com.bumptech.glide.Glide;
import com.welvitor.R;
import com.welvitor.level1.Level1Util;
import com.welvitor.level1.radiobutton.DateUI;
import com.welvitor.level1.radiobutton.MultiSelectUI;
import com.welvitor.level1.table.ScrollListView;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.home.river.entity.DetailEntity;
import com.welvitor.ui.news.NewsDetailActivity;
import com.welvitor.ui.work.report.supervise.adapter.WeeklyGridAdapter;
import com.welvitor.ui.work.report.supervise.adapter.WeeklyNewsAdapter;
import com.welvitor.ui.work.report.supervise.entity.DailyKpiEntity;
import com.welvitor.ui.work.report.supervise.entity.DailyNewsEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周报
 */

public class WeeklyPaperActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request type names. Index i here pairs with calls[i], and addParamObject uses these names to
     * choose which parameters a request gets.
     */
    private String[] visitTypes = {"info", "line", "radar", "bar", "weather", "sensor"};

    /**
     * Holds the most recent Call for each visitTypes entry. initAllLayout matches a response by
     * reference against these slots, so a slot must be assigned from queryData before its response
     * is handled.
     */
    private Call[] calls = new Call[6];

    private View mTopView;
    private TextView mDateText, mIntroText, mAnalysisText;
    private GridView mGridView;
    private WeeklyGridAdapter mGridAdapter;
    private ListView mListView;
    private WeeklyNewsAdapter mListAdapter;

    private TextView mReportText, mReportSolveText, mIllegalText, mIllegalSolveText, mPollutionText, mOutletText;

    private TextView[] mWeatherDateTexts = new TextView[7], mWeatherTexts = new TextView[7];
    private ImageView[] mWeatherImages = new ImageView[7];
    private WebView mWeatherWebView;

    private WebView mLineWebView;
    private LinearLayout mButtonLayout1, mButtonLayout2;
    private LinearLayout mSelectLayout, mTableLayout, mSelectBgLayout, mBarSelectLayout, mBarSelectBgLayout;
    private TextView mBarText;
    private WebView mBarWebView;
    private LinearLayout mDateLayout;
    private WebView mRadarWebView;

    // 图表颜色
    private String[] chartColors;

    /**
     * First and last day of the reported week, in yyyyMMdd form. They are parsed from the
     * weekly-content response and used as the date picker's bounds.
     */
    private String startDate, endDate;
    /**
     * Last line-chart response. It is kept so that clicking an indicator button can redraw the
     * chart without a new request, and it stays null until calls[1] answers.
     */
    private JSONArray mJsonArray;

    /**
     * Pixel paddings for the date picker and station selector, converted from 10dp and 5dp.
     */
    private int paddingLeft, paddingTop;

    @Override
    protected void getBundles(Bundle bundle) {
        // The bundle is not read. This hook is used only to convert the dp paddings to pixels for
        // the current screen density.
        paddingLeft = Level1Util.dip2px(this, 10);
        paddingTop = Level1Util.dip2px(this, 5);
    }

    @Override
    protected void initView(FrameLayout contentLayout) {
        // The shared title bar is hidden, because the inflated layout supplies its own back image.
        mTitleLayout.setVisibility(View.GONE);
        View.inflate(this, R.layout.activity_weekly_paper, contentLayout);

        // 返回
        findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back(); // 返回
            }
        });
        // Views and WebViews must exist before any response arrives, so initParam runs before the
        // first query is sent.
        initParam();
        // Only the sensor query starts here. Every other request is sent from its response
        // handler, because the buttons, radar axes and table columns all depend on sensorArray.
        calls[5] = queryData(visitTypes[5], "monitorContainsSensor", 1);
    }

    /**
     * Sensor ids returned by calls[5], in server order. Membership checks on this list decide
     * which radar axes, overview cells and buttons appear.
     */
    private List<String> sensorArray = new ArrayList<>();

    /**
     * Backing list of the overview grid. It is cleared and refilled in place, because the adapter
     * keeps this same list instance.
     */
    private List<DetailEntity> gridArray = new ArrayList<>();
    /**
     * Backing list of the public-opinion news list. The adapter and the click handler both read
     * this same instance.
     */
    private List<DailyNewsEntity> array = new ArrayList<>();
    private void initParam() {
        // The five colours are listed twice, and indices wrap around the list, so the palette
        // repeats after the fifth.
        chartColors = new String[]{"#FC476A", "#A16FE3", "#6380F3", "#7BE9AC", "#F9D99F",
                "#FC476A", "#A16FE3", "#6380F3", "#7BE9AC", "#F9D99F"};
        // mTopView later takes focus after the news list is refreshed.
        mTopView = findViewById(R.id.top_view);
        mDateText = (TextView) findViewById(R.id.date_text);
        mIntroText = (TextView) findViewById(R.id.intro_text);

        mGridView = (GridView) findViewById(R.id.grid_view);
        mGridAdapter = new WeeklyGridAdapter(this, gridArray);
        mGridView.setAdapter(mGridAdapter);

        mListView = (ListView) findViewById(R.id.list_view);
        mListAdapter = new WeeklyNewsAdapter(this, array);
        mListView.setAdapter(mListAdapter);
        // A tapped news row opens the detail screen with its link. The row is found by position in
        // array, so array must match what the adapter shows.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("link", array.get(position).getLink());
                forward(WeeklyPaperActivity.this, bundle, NewsDetailActivity.class, false, ANIM_TYPE.LEFT);
            }
        });

        mAnalysisText = (TextView) findViewById(R.id.analysis_text);

        mReportText = (TextView) findViewById(R.id.report_text);
        mReportSolveText = (TextView) findViewById(R.id.report_solve_text);
        mIllegalText = (TextView) findViewById(R.id.illegal_text);
        mIllegalSolveText = (TextView) findViewById(R.id.illegal_solve_text);
        mPollutionText = (TextView) findViewById(R.id.pollution_text);
        mOutletText = (TextView) findViewById(R.id.outlet_text);

        mWeatherDateTexts[0] = (TextView) findViewById(R.id.weather_date_text1);
        mWeatherDateTexts[1] = (TextView) findViewById(R.id.weather_date_text2);
        mWeatherDateTexts[2] = (TextView) findViewById(R.id.weather_date_text3);
        mWeatherDateTexts[3] = (TextView) findViewById(R.id.weather_date_text4);
        mWeatherDateTexts[4] = (TextView) findViewById(R.id.weather_date_text5);
        mWeatherDateTexts[5] = (TextView) findViewById(R.id.weather_date_text6);
        mWeatherDateTexts[6] = (TextView) findViewById(R.id.weather_date_text7);
        mWeatherTexts[0] = (TextView) findViewById(R.id.weather_text1);
        mWeatherTexts[1] = (TextView) findViewById(R.id.weather_text2);
        mWeatherTexts[2] = (TextView) findViewById(R.id.weather_text3);
        mWeatherTexts[3] = (TextView) findViewById(R.id.weather_text4);
        mWeatherTexts[4] = (TextView) findViewById(R.id.weather_text5);
        mWeatherTexts[5] = (TextView) findViewById(R.id.weather_text6);
        mWeatherTexts[6] = (TextView) findViewById(R.id.weather_text7);
        mWeatherImages[0] = (ImageView) findViewById(R.id.weather_image1);
        mWeatherImages[1] = (ImageView) findViewById(R.id.weather_image2);
        mWeatherImages[2] = (ImageView) findViewById(R.id.weather_image3);
        mWeatherImages[3] = (ImageView) findViewById(R.id.weather_image4);
        mWeatherImages[4] = (ImageView) findViewById(R.id.weather_image5);
        mWeatherImages[5] = (ImageView) findViewById(R.id.weather_image6);
        mWeatherImages[6] = (ImageView) findViewById(R.id.weather_image7);
        mWeatherWebView = (WebView) findViewById(R.id.weather_web_view);
        // JavaScript must be enabled, because all data reaches the chart page through javascript:
        // URLs calling initChart.
        mWeatherWebView.getSettings().setJavaScriptEnabled(true);
        // isLoad1 is false from page start until page finish. The weather handler uses it to
        // decide between calling initChart right away and polling.
        mWeatherWebView.setWebViewClient(new WebViewClient() {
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
        // Loads the local weather chart page. Its data is pushed once calls[4] answers and the
        // page has finished loading.
        mWeatherWebView.loadUrl("file:///android_asset/echarts/weekly_paper_weather_chart.html");

        mSelectLayout = (LinearLayout) findViewById(R.id.select_layout);
        mTableLayout = (LinearLayout) findViewById(R.id.table_layout);
        mSelectBgLayout = (LinearLayout) findViewById(R.id.select_bg_layout);
        mBarSelectLayout = (LinearLayout) findViewById(R.id.bar_select_layout);
        mBarSelectBgLayout = (LinearLayout) findViewById(R.id.bar_select_bg_layout);

        mBarText = (TextView) findViewById(R.id.bar_text);
        mBarWebView = (WebView) findViewById(R.id.bar_chart_web_view);
        mBarWebView.getSettings().setJavaScriptEnabled(true);
        mBarWebView.setWebViewClient(new WebViewClient() {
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
        // Bar-chart page for the per-station daily grade. isLoad2 gates its initChart calls.
        mBarWebView.loadUrl("file:///android_asset/echarts/weekly_paper_bar_chart.html");

        mDateLayout = (LinearLayout) findViewById(R.id.date_layout);
        mRadarWebView = (WebView) findViewById(R.id.radar_chart_web_view);
        mRadarWebView.getSettings().setJavaScriptEnabled(true);
        mRadarWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isLoad3 = true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                isLoad3 = false;
            }
        });
        // Radar chart page, driven by calls[2] responses. Its readiness is tracked by isLoad3.
        mRadarWebView.loadUrl("file:///android_asset/echarts/daily_paper_radar_chart.html");


        mButtonLayout1 = (LinearLayout) findViewById(R.id.button_layout1);
        mButtonLayout2 = (LinearLayout) findViewById(R.id.button_layout2);
        mLineWebView = (WebView) findViewById(R.id.line_chart_web_view);
        mLineWebView.getSettings().setJavaScriptEnabled(true);
        mLineWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isLoad4 = true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                isLoad4 = false;
            }
        });
        // Line chart page for the selected indicator. isLoad4 gates its initChart calls.
        mLineWebView.loadUrl("file:///android_asset/echarts/weekly_paper_line_chart.html");
    }

    /**
     * Each isLoad flag is paired with its own Handler. A pending poll for one chart therefore
     * never removes another chart's callback.
     */
    private boolean isLoad1 = false;
    private Handler mHandler1 = new Handler();
    private boolean isLoad2 = false;
    private Handler mHandler2 = new Handler();
    private boolean isLoad3 = false;
    private Handler mHandler3 = new Handler();

    /**
     * Built from sensorArray in the same order. Index i here, mKpiTexts[i] and table column v(i+2)
     * all refer to the same indicator.
     */
    private List<DailyKpiEntity> buttonArray = new ArrayList<>(); // 监测数据按钮

    /**
     * Turns sensor ids into named indicator buttons and lays them out in one or two rows. The
     * first button starts out highlighted, matching currentPosition 0. mKpiTexts must already be
     * sized to sensorArray before this runs.
     */
    private void initButtonLayout() {
        // Cleared first, so a repeated sensor response replaces the buttons instead of appending
        // to them.
        buttonArray.clear();
        for (int i = 0; i < sensorArray.size(); i++) {
            DailyKpiEntity kpiEntity = new DailyKpiEntity();
            kpiEntity.setKpiId(sensorArray.get(i));
            // Maps each known sensor id to a display name and unit. An id that matches no case
            // keeps only its id.
            switch (sensorArray.get(i)) {
                case "temperature":
                    kpiEntity.setKpiName("气温");
                    kpiEntity.setUnit("°C");
                    break;
                case "DO":
                    kpiEntity.setKpiName("溶解氧");
                    kpiEntity.setUnit("mg/L");
                    break;
                case "waterTemperature":
                    kpiEntity.setKpiName("水温");
                    kpiEntity.setUnit("°C");
                    break;
                case "nh3":
                    kpiEntity.setKpiName("氨氮");
                    kpiEntity.setUnit("mg/L");
                    break;
                case "ph":
                    kpiEntity.setKpiName("PH");
                    kpiEntity.setUnit("");
                    break;
                case "td":
                    kpiEntity.setKpiName("浊度");
                    kpiEntity.setUnit("NTU");
                    break;
                case "cond":
                    kpiEntity.setKpiName("电导率");
                    kpiEntity.setUnit("\u03bcS/cm");
                    break;
                case "cod":
                    kpiEntity.setKpiName("COD");
                    kpiEntity.setUnit("mg/L");
                    break;
                case "tp":
                    kpiEntity.setKpiName("总磷");
                    kpiEntity.setUnit("mg/L");
                    break;
                case "spad":
                    kpiEntity.setKpiName("叶绿素");
                    kpiEntity.setUnit("\u03bcg/L");
                    break;
            }
            buttonArray.add(kpiEntity);
        }
        // Both rows are emptied before rebuilding, so old buttons do not remain beside the new
        // ones.
        mButtonLayout1.removeAllViews();
        mButtonLayout2.removeAllViews();
        // Width 0 with weight 1 shares each row's width equally among its buttons.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        // Five or fewer indicators fit in a single row.
        if (buttonArray.size() <= 5) {
            for (int i = 0; i < buttonArray.size(); i++) {
                mKpiTexts[i] = getButtonItem(buttonArray.get(i));
                mButtonLayout1.addView(mKpiTexts[i], lp);
            }
        } else {
            // With more than five, the first row gets the larger half. For example, 7 indicators
            // give num = 3 + 1 = 4 buttons in row one and 3 in row two. With 6, the rows get 3 and
            // 3.
            int count = buttonArray.size() % 2, num = buttonArray.size() / 2;
            if (count != 0) num++;
            for (int i = 0; i < num; i++) {
                mKpiTexts[i] = getButtonItem(buttonArray.get(i));
                mButtonLayout1.addView(mKpiTexts[i], lp);
            }
            for (int i = num; i < buttonArray.size(); i++) {
                mKpiTexts[i] = getButtonItem(buttonArray.get(i));
                mButtonLayout2.addView(mKpiTexts[i], lp);
            }
        }
        // An empty sensor list leaves mKpiTexts with length 0, so nothing is highlighted.
        if (mKpiTexts.length > 0) {
            mKpiTexts[0].setTextColor(Color.WHITE);
            mKpiTexts[0].setBackgroundResource(R.drawable.button_confirm_bg);
        }
    }

    /**
     * Creates one unselected indicator button. The sensor id is kept as the tag, and the activity
     * is the click listener, so onClick receives every indicator tap.
     */
    private TextView getButtonItem(DailyKpiEntity entity) {
        TextView textView = new TextView(this);
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#999999"));
        int padding = Level1Util.dip2px(this, 5);
        textView.setPadding(0, padding, 0, padding);
        textView.setText(entity.getKpiName());
        textView.setTag(entity.getKpiId());
        textView.setOnClickListener(this);
        return textView;
    }

    /**
     * Index of the selected indicator in buttonArray and mKpiTexts. The line chart reads its
     * values and unit from this indicator.
     */
    private int currentPosition = 0; // 点击的位置
    private boolean isLoad4 = false;
    /**
     * Sized in the calls[5] handler to the number of sensors, and filled by initButtonLayout.
     */
    private TextView[] mKpiTexts;
    private Handler mHandler4 = new Handler();

    /**
     * Only the indicator buttons use this listener. The tapped button is highlighted and every
     * other one is reset to grey text on a transparent background. The line chart is then redrawn
     * for the new indicator.
     */
    @Override
    public void onClick(View v) {
        for (int i = 0; i < mKpiTexts.length; i++) {
            if (v == mKpiTexts[i]) {
                mKpiTexts[i].setTextColor(Color.WHITE);
                mKpiTexts[i].setBackgroundResource(R.drawable.button_confirm_bg);
                currentPosition = i;
                // Before calls[1] has answered there is no data, so only the selection changes.
                // The new indicator is then used once the line data arrives.
                if (mJsonArray != null) {
                    try {
                        initLineChart(mJsonArray);
                    } catch (JSONException e) {
                        PromptUtils.instance.displayToastId(this, false, R.string.error_json);
                    }
                }
            } else {
                mKpiTexts[i].setTextColor(Color.parseColor("#999999"));
                mKpiTexts[i].setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * 添加参数
     */
    @Override
    protected void addParamObject(JSONObject jsonObject) throws JSONException {
        // Adds request fields by type. The four report types send the selected day, converted from
        // yyyyMMdd to yyyy-MM-dd, plus the river id. Weather sends an empty date and the city code
        // instead. The sensor query sends only the river id.
        String visitType = jsonObject.optString("visitType");
        if (visitType.equals(visitTypes[0]) || visitType.equals(visitTypes[1])
                || visitType.equals(visitTypes[2]) || visitType.equals(visitTypes[3])) {
            jsonObject.put("date", DateUtil.getInstance().convertDay_Type(statDate, "yyyyMMdd", "yyyy-MM-dd"));
            jsonObject.put("subRiverId", gf.getRiverId());
        } else if (visitType.equals(visitTypes[4])) {
            jsonObject.put("date", "");
            jsonObject.put("cityCode", gf.getCityCode());
        } else if (visitType.equals(visitTypes[5])) {
            jsonObject.put("subRiverId", gf.getRiverId());
        }
    }

    // 转义后作为 JS 单引号字符串参数传入
    private static String toJsString(JSONObject object) {
        // Escapes backslashes first and then single quotes, so the JSON can sit inside '...' in a
        // javascript: URL. For example, a'b becomes a\'b. Reversing the order would double the
        // backslash just added before the quote.
        return object.toString().replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Dispatches a response to the slot whose stored Call it came from. A response whose Call
     * matches no slot is ignored. Re-querying a slot overwrites its Call, so only the newest
     * request for that slot is matched.
     */
    @Override
    protected void initAllLayout(JSONObject json, Call call) throws Exception {
        if (call == calls[0]) {
            JSONObject datas = json.optJSONObject("datas");
            String start = datas.optString("startTime");
            String end = datas.optString("endTime");
            // Server times such as yyyy-MM-dd HH:mm:ss are reduced to yyyyMMdd, which is the form
            // the date picker and addParamObject expect.
            startDate = DateUtil.getInstance().convertDay_Type(start, "yyyy-MM-dd HH:mm:ss", "yyyyMMdd");
            endDate = DateUtil.getInstance().convertDay_Type(end, "yyyy-MM-dd HH:mm:ss", "yyyyMMdd");
            // The radar date starts at the last day of the week.
            statDate = endDate;

            // The picker must be built after startDate and endDate are known, because they become
            // its bounds.
            initRadarDateSelectView();
            calls[2] = queryData(visitTypes[2], "riverDayStat/qualityIndex", 1);

            // Header text uses the end date's year and month plus the server's weekOfMonth value.
            String dateText = DateUtil.getInstance().convertDay_Type(end, "yyyy-MM-dd HH:mm:ss", "yyyy年MM月");
            mDateText.setText(String.format(getString(R.string.weekly_date), dateText, datas.optString("weekOfMonth")));

            String qualityText = DateUtil.getInstance().convertDay_Type(end, "yyyy-MM-dd HH:mm:ss", "MM");
            mBarText.setText(String.format(getString(R.string.weekly_quality), qualityText, datas.optString("weekOfMonth")));

            String startText = DateUtil.getInstance().convertDay_Type(start, "yyyy-MM-dd HH:mm:ss", "yyyy年MM月dd日");
            String endText = DateUtil.getInstance().convertDay_Type(end, "yyyy-MM-dd HH:mm:ss", "yyyy年MM月dd日");
            StringBuilder builder = new StringBuilder();
            // buttonArray is already filled at this point, because this query is only sent after
            // initButtonLayout. The indicator names are joined with 、 for the intro sentence.
            for (int i = 0; i < buttonArray.size(); i++) {
                builder.append(buttonArray.get(i).getKpiName());
                if (i != buttonArray.size() - 1) builder.append("、");
            }
            mIntroText.setText(String.format(getString(R.string.weekly_intro), startText, endText,
                    datas.optString("subRiverName"), datas.optString("monitorCount"), buttonArray.size(), builder.toString()));

            parseOverArray(datas);

            // Each opinion item keeps only its title and its path, the latter stored as the link
            // that a tap opens.
            JSONArray newsArray = datas.optJSONArray("publicOpinion");
            array.clear();
            if (newsArray != null) {
                for (int i = 0; i < newsArray.length(); i++) {
                    JSONObject object = newsArray.optJSONObject(i);
                    DailyNewsEntity newsEntity = new DailyNewsEntity();
                    newsEntity.setTitle(object.optString("title"));
                    newsEntity.setLink(object.optString("path"));
                    array.add(newsEntity);
                }
            }
            mListAdapter.notifyDataSetChanged();
            // Focus is requested on the top view after the list refresh, so it rests there rather
            // than on the refreshed list.
            mTopView.setFocusable(true);
            mTopView.setFocusableInTouchMode(true);
            mTopView.requestFocus();

            // optString returns the text null for a JSON null value, so both that case and an
            // empty string show 暂无数据.
            String s = datas.optString("situationAnalysis");
            if (TextUtils.isEmpty(s) || s.equals("null")) {
                s = "暂无数据";
            }
            mAnalysisText.setText(s);

            // Each count falls back to - when its key is absent from the response.
            mReportText.setText(String.format(getString(R.string.daily_item1), datas.optString("newComplaintCount", "-")));
            mReportSolveText.setText(String.format(getString(R.string.daily_item1), datas.optString("newDealCount", "-")));
            mIllegalText.setText("-");
            mIllegalSolveText.setText("-");
            mPollutionText.setText(String.format(getString(R.string.daily_item2), datas.optString("newPollutionCount", "-")));
            mOutletText.setText(String.format(getString(R.string.daily_item2), datas.optString("newSewageCount", "-")));
        } else if (call == calls[1]) {
            // Kept in mMJsonArray so that an indicator click can redraw the chart from the same
            // data.
            mJsonArray = json.optJSONArray("datas");
            initLineChart(mJsonArray);

            initTableLayout(mJsonArray);
        } else if (call == calls[2]) {
            // Builds one radar series per monitor. Each series has one axis per sensor that is
            // present, in the fixed order nh3, ph, cod, DO, tp. This order matches
            // getIndicatorArray, so values line up with the axes.
            JSONArray array = json.optJSONArray("datas");
            final JSONObject chartObj = new JSONObject();
            JSONArray dataArray = new JSONArray();
            JSONArray legArray = new JSONArray();
            chartObj.put("dataArray", dataArray);
            chartObj.put("legArray", legArray);
            chartObj.put("indArray", getIndicatorArray());

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                JSONObject radarObj = new JSONObject();
                dataArray.put(radarObj);
                String monitorName = object.optString("monitorName");
                legArray.put(monitorName);
                radarObj.put("name", monitorName);
                JSONArray dataArray2 = new JSONArray();
                radarObj.put("value", dataArray2);
                // Grades are inverted by convertRadarData, so a better grade plots farther out on
                // the 0 to 5 axis.
                if (sensorArray.contains("nh3")) dataArray2.put(convertRadarData(object.optString("nh3")));
                if (sensorArray.contains("ph")) dataArray2.put(convertRadarData(object.optString("ph")));
                if (sensorArray.contains("cod")) dataArray2.put(convertRadarData(object.optString("cod")));
                if (sensorArray.contains("DO")) dataArray2.put(convertRadarData(object.optString("DO")));
                if (sensorArray.contains("tp")) dataArray2.put(convertRadarData(object.optString("tp")));
                JSONObject itemNor2 = new JSONObject();
                // Colours cycle through the 10-entry palette. For example, the 12th monitor (i =
                // 11) uses chartColors[1].
                itemNor2.put("color", chartColors[i % chartColors.length]);
                JSONObject itemStyle = new JSONObject();
                itemStyle.put("normal", itemNor2);
                radarObj.put("itemStyle", itemStyle);
            }
            // If the page is ready, the data is sent at once. Otherwise a runnable checks every 50
            // ms and sends the data once isLoad3 becomes true.
            if (isLoad3) {
                mRadarWebView.loadUrl("javascript:initChart('" + toJsString(chartObj) + "')");
            } else {
                mHandler3.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isLoad3) {
                            mRadarWebView.loadUrl("javascript:initChart('" + toJsString(chartObj) + "')");
                            // Removes this runnable when the data is sent. It does not reschedule
                            // on that path, so the polling ends.
                            mHandler3.removeCallbacks(this);
                        } else {
                            mHandler3.postDelayed(this, 50);
                        }
                    }
                }, 50);
            }
        } else if (call == calls[3]) {
            final JSONObject datas = json.optJSONObject("datas");
            JSONArray array = new JSONArray();
            // Each key of datas is a station name. It is used as both the label and the value, so
            // a selection can be looked up directly with datas.optJSONArray.
            Iterator<String> it = datas.keys();
            while (it.hasNext()) {
                String key = it.next();
                JSONObject j = new JSONObject();
                j.put("name", key);
                j.put("value", key);
                array.put(j);
            }
            // With no stations, the selector and bar chart are hidden.
            if (array.length() > 0) {
                mBarSelectBgLayout.setVisibility(View.VISIBLE);
                mBarWebView.setVisibility(View.VISIBLE);
                mBarSelectLayout.removeAllViews();
                MultiSelectUI multiSelectUI = new MultiSelectUI(this, "监测站选择", "value", "name", "");
                multiSelectUI.create(array, new String[]{""});
                multiSelectUI.setTextColor(Color.parseColor("#666666"));
                multiSelectUI.setTextSize(14);
                multiSelectUI.setOnSelectListener(new MultiSelectUI.OnSelectListener() {
                    @Override
                    public void onSelected(int[] id, String[] value, String[] name) {
                        // value[0] is the chosen station name, which is also its key in datas.
                        JSONArray array = datas.optJSONArray(value[0]);
                        initBarView(array);
                    }
                });
                mBarSelectLayout.addView(multiSelectUI);
                // The bar chart first shows the first station in key order, before any selection
                // is made.
                JSONArray array2 = datas.optJSONArray(array.optJSONObject(0).optString("value"));
                initBarView(array2);
            } else {
                mBarSelectBgLayout.setVisibility(View.GONE);
                mBarWebView.setVisibility(View.GONE);
            }
        } else if (call == calls[4]) {
            JSONArray array = json.optJSONArray("datas");
            JSONArray newArray = new JSONArray();
            // Entries are copied in reverse order, so the last server entry fills the first
            // weather column.
            for (int i = array.length() - 1; i >= 0; i--) {
                JSONObject object = array.optJSONObject(i);
                newArray.put(object);
            }

            JSONArray highArray = new JSONArray();
            JSONArray lowArray = new JSONArray();
            // Entry i fills column i of the seven fixed weather slots. The chart gets the high and
            // low temperatures in the same order.
            for (int i = 0; i < newArray.length(); i++) {
                JSONObject object = newArray.optJSONObject(i);
                String dateText2 = DateUtil.getInstance().convertDay_Type(object.optString("createDate"), "yyyy-MM-dd HH:mm:ss", "MM/dd");
                mWeatherDateTexts[i].setText(dateText2);
                String weather = object.optString("weather");
                mWeatherTexts[i].setText(weather);
                // The default icon shows while the remote icon loads and again if loading fails.
                Glide.with(this)
                        .load(object.optString("icon"))
                        .placeholder(R.drawable.weather_default_icon)
                        .error(R.drawable.weather_default_icon)
                        .into(mWeatherImages[i]);
                highArray.put(object.optString("temperatureHigh"));
                lowArray.put(object.optString("temperatureLow"));
            }
            final JSONObject chartObj = new JSONObject();
            chartObj.put("highArray", highArray);
            chartObj.put("lowArray", lowArray);
            if (isLoad1) {
                mWeatherWebView.loadUrl("javascript:initChart('" + toJsString(chartObj) + "')");
            } else {
                mHandler1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isLoad1) {
                            mWeatherWebView.loadUrl("javascript:initChart('" + toJsString(chartObj) + "')");
                            mHandler1.removeCallbacks(this);
                        } else {
                            mHandler1.postDelayed(this, 50);
                        }
                    }
                }, 50);
            }
        } else if (call == calls[5]) {
            JSONArray array = json.optJSONArray("datas");
            // Replaces the sensor list with the ids from the response. Everything built afterwards
            // depends on it.
            sensorArray.clear();
            for (int i = 0; i < array.length(); i++) {
                sensorArray.add(array.optString(i));
            }
            // The array is sized before initButtonLayout writes into it, and it keeps one slot per
            // sensor.
            mKpiTexts = new TextView[sensorArray.size()];
            initButtonLayout();

            // These requests are sent only after the buttons exist. The radar request waits for
            // the weekly-content response, because it needs statDate.
            calls[0] = queryData(visitTypes[0], "riverDayStat/weekContent", 1);
            calls[1] = queryData(visitTypes[1], "riverDayStat/weekWaterQuality", 1);
            calls[3] = queryData(visitTypes[3], "riverDayStat/weekMonitorQualityIndex", 1);
            calls[4] = queryData(visitTypes[4], "cityWeather", 1);
        }
    }

    // 柱状图数据
    private void initBarView(JSONArray array) {
        // Builds the bar chart for one station. Each day gets an MM/dd label and a bar whose
        // colour depends on its grade: 1 to 4 each have their own colour, and any other value uses
        // the default blue. A JSONException is only logged, so the chart then keeps its previous
        // content.
        try {
            JSONArray newArray = new JSONArray();
            JSONArray dataArray2 = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                newArray.put(DateUtil.getInstance().convertDay_Type(object.optString("dayInfo"), "yyyy-MM-dd", "MM/dd"));
                String value = object.optString("monitorValue");
                JSONObject j = new JSONObject();
                j.put("value", value);
                JSONObject normal = new JSONObject();
                j.put("itemStyle", normal);
                JSONObject nNor = new JSONObject();
                normal.put("normal", nNor);
                switch (value) {
                    case "1":
                        nNor.put("color", "#9DC7A7");
                        break;
                    case "2":
                        nNor.put("color", "#E6E377");
                        break;
                    case "3":
                        nNor.put("color", "#F5865F");
                        break;
                    case "4":
                        nNor.put("color", "#B9B7DD");
                        break;
                    default:
                        nNor.put("color", "#91CBEF");
                        break;
                }
                dataArray2.put(j);
            }
            final JSONObject chartObj = new JSONObject();
            chartObj.put("dateArray", newArray);
            chartObj.put("dataArray", dataArray2);
            if (isLoad2) {
                mBarWebView.loadUrl("javascript:initChart('" + toJsString(chartObj) + "')");
            } else {
                mHandler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isLoad2) {
                            mBarWebView.loadUrl("javascript:initChart('" + toJsString(chartObj) + "')");
                            mHandler2.removeCallbacks(this);
                        } else {
                            mHandler2.postDelayed(this, 50);
                        }
                    }
                }, 50);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the overview grid. The Ⅲ类水达标率 cell always comes first and falls back to -. Then
     * comes an exceedance cell for each of DO, nh3, ph, cod and tp that is in sensorArray and has
     * a non-empty count other than 0. For example, a cod count of 2 shows as 2处.
     */
    private void parseOverArray(JSONObject object) {
        gridArray.clear();
        String doCount = object.optString("DO");
        String nh3Count = object.optString("nh3");
        String phCount = object.optString("ph");
        String codCount = object.optString("cod");
        String tpCount = object.optString("tp");

        DetailEntity entity = new DetailEntity();
        entity.setName("Ⅲ类水达标率");
        entity.setValue(object.optString("qualityPercent", "-"));
        gridArray.add(entity);
        if (sensorArray.contains("DO") && !TextUtils.isEmpty(doCount) && !doCount.equals("0")) {
            DetailEntity entity1 = new DetailEntity();
            entity1.setName("溶解氧超标");
            entity1.setValue(doCount + "处");
            gridArray.add(entity1);
        }
        if (sensorArray.contains("nh3") && !TextUtils.isEmpty(nh3Count) && !nh3Count.equals("0")) {
            DetailEntity entity1 = new DetailEntity();
            entity1.setName("氨氮超标");
            entity1.setValue(nh3Count + "处");
            gridArray.add(entity1);
        }
        if (sensorArray.contains("ph") && !TextUtils.isEmpty(phCount) && !phCount.equals("0")) {
            DetailEntity entity1 = new DetailEntity();
            entity1.setName("PH超标");
            entity1.setValue(phCount + "处");
            gridArray.add(entity1);
        }
        if (sensorArray.contains("cod") && !TextUtils.isEmpty(codCount) && !codCount.equals("0")) {
            DetailEntity entity1 = new DetailEntity();
            entity1.setName("COD超标");
            entity1.setValue(codCount + "处");
            gridArray.add(entity1);
        }
        if (sensorArray.contains("tp") && !TextUtils.isEmpty(tpCount) && !tpCount.equals("0")) {
            DetailEntity entity1 = new DetailEntity();
            entity1.setName("总磷超标");
            entity1.setValue(tpCount + "处");
            gridArray.add(entity1);
        }
        mGridAdapter.notifyDataSetChanged();
    }

    /**
     * 水系指标
     */
    private JSONArray getIndicatorArray() throws JSONException {
        // Radar axes are produced only for sensors that are present, in the order nh3, ph, cod,
        // DO, tp. This is the same order the radar handler uses for the values.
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
     * 每个指标的object
     */
    private JSONObject getIndicatorObj(String name) throws JSONException {
        // Each axis runs up to 5, which matches the highest value convertRadarData returns.
        JSONObject object = new JSONObject();
        object.put("name", name);
        object.put("max", 5);
        object.put("color", "#999");
        return object;
    }

    /**
     * 转换数据
     */
    private String convertRadarData(String value) {
        // Inverts grade 1 to 5 into a plot value 5 to 1. For example, grade 2 becomes 4. Any other
        // string, including an empty one, plots as 0.
        String num = "0";
        switch (value) {
            case "1":
                num = "5";
                break;
            case "2":
                num = "4";
                break;
            case "3":
                num = "3";
                break;
            case "4":
                num = "2";
                break;
            case "5":
                num = "1";
                break;
        }
        return num;
    }

    /**
     * 时间选择控件
     */
    private void initRadarDateSelectView() {
        // 日期控件
        DateUI dateUI = new DateUI(this);
        // The picker is limited to the reported week and opens on statDate. A new pick stores the
        // date and sends only the radar query again.
        dateUI.setMaxDate(endDate);
        dateUI.setMinDate(startDate);
        dateUI.create(statDate);

        dateUI.setTextSize(15);
        dateUI.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
        dateUI.setTextColor(Color.parseColor("#999999"));
        dateUI.setOnSelectListener(new DateUI.OnSelectListener() {
            @Override
            public void OnSelected(String date) {
                statDate = date;
                calls[2] = queryData(visitTypes[2], "riverDayStat/qualityIndex", 1);
            }
        });

        mDateLayout.removeAllViews();
        mDateLayout.addView(dateUI);
    }

    /**
     * Series names come from a HashSet of monitor names, so their order is not fixed. The x-axis
     * dates are taken from the rows of whichever name comes first. Each series then holds the
     * selected indicator's values for its own monitor.
     */
    private void initLineChart(JSONArray array) throws JSONException {
        Set<String> nameSet = new HashSet<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            String name = object.optString("monitorName");
            nameSet.add(name);
        }
        final JSONArray nameArray = new JSONArray();
        for (String name : nameSet) {
            nameArray.put(name);
        }
        JSONArray dateArray = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object.optString("monitorName").equals(nameArray.optString(0))) {
                String dateText = object.optString("dayInfo");
                dateArray.put(DateUtil.getInstance().convertDay_Type(dateText, "yyyy-MM-dd", "MM/dd"));
            }
        }

        final JSONObject chartObj = new JSONObject();
        chartObj.put("dateArray", dateArray);
        chartObj.put("nameArray", nameArray);
        chartObj.put("dataArray", getLineData(nameArray, array));
        // The unit is added only when currentPosition points into buttonArray, so an empty sensor
        // list sends no unit.
        if (buttonArray.size() > currentPosition) {
            chartObj.put("unit", buttonArray.get(currentPosition).getUnit());
        }
        if (isLoad4) {
            mLineWebView.loadUrl("javascript:initChart('" + toJsString(chartObj) + "')");
        } else {
            mHandler4.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isLoad4) {
                        mLineWebView.loadUrl("javascript:initChart('" + toJsString(chartObj) + "')");
                        mHandler4.removeCallbacks(this);
                    } else {
                        mHandler4.postDelayed(this, 50);
                    }
                }
            }, 50);
        }
    }

    /**
     * Builds one smooth line series per monitor name, coloured by its index in the palette. Each
     * series' data is the value of the current indicator's id from every row of that monitor, in
     * row order.
     */
    private JSONArray getLineData(JSONArray nameArray, JSONArray dataArray) throws JSONException {
        JSONArray array = new JSONArray();
        for (int i = 0; i < nameArray.length(); i++) {
            JSONObject itemObj = new JSONObject();
            itemObj.put("name", nameArray.optString(i));
            itemObj.put("type", "line");
            itemObj.put("smooth", true);
            itemObj.put("symbolSize", 5);
            itemObj.put("symbol", "circle");
            JSONObject itemNor = new JSONObject();
            itemNor.put("color", chartColors[i % chartColors.length]);
            JSONObject itemNor2 = new JSONObject();
            itemNor2.put("normal", itemNor);
            itemObj.put("itemStyle", itemNor2);
            JSONArray sArray = new JSONArray();
            itemObj.put("data", sArray);
            for (int j = 0; j < dataArray.length(); j++) {
                JSONObject object = dataArray.optJSONObject(j);
                if (object.optString("monitorName").equals(nameArray.optString(i))) {
                    sArray.put(object.optString(buttonArray.get(currentPosition).getKpiId()));
                }
            }
            array.put(itemObj);
        }
        return array;
    }

    /**
     * Collects distinct stations by putting id and name maps into a HashSet. Two maps with equal
     * contents collapse into one, so each station appears once. The selector is then built from
     * them, and the table opens on the first station.
     */
    private void initTableLayout(JSONArray array) throws JSONException {
        Set<Map<String, String>> set = new HashSet<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            String id = object.optString("monitorId");
            String name = object.optString("monitorName");
            Map<String, String> map = new HashMap<>();
            map.put("id", id);
            map.put("name", name);
            set.add(map);
        }
        JSONArray newArray = new JSONArray();
        for (Map<String, String> map : set) {
            JSONObject obj = new JSONObject();
            obj.put("id", map.get("id"));
            obj.put("name", map.get("name"));
            newArray.put(obj);
        }
        if (newArray.length() > 0) {
            mSelectBgLayout.setVisibility(View.VISIBLE);
            mTableLayout.setVisibility(View.VISIBLE);
            mTableLayout.removeAllViews();
            initSelectView(newArray, array);
            initTableView(newArray.optJSONObject(0).optString("id"), array);
        } else {
            mSelectBgLayout.setVisibility(View.GONE);
            mTableLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The selector is keyed by station id. A choice rebuilds the table from the same line-data
     * rows, and a JSONException during that shows an error toast.
     */
    private void initSelectView(JSONArray newArray, final JSONArray jsonArray) {
        MultiSelectUI multiSelectUI = new MultiSelectUI(this, "站点选择", "id", "name", "");
        multiSelectUI.create(newArray, new String[]{""});
        multiSelectUI.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
        multiSelectUI.setOnSelectListener(new MultiSelectUI.OnSelectListener() {
            @Override
            public void onSelected(int[] id, String[] value, String[] name) {
                try {
                    initTableView(value[0], jsonArray);
                } catch (JSONException e) {
                    PromptUtils.instance.displayToastId(WeeklyPaperActivity.this, false, R.string.error_json);
                }
            }
        });
        mSelectLayout.removeAllViews();
        mSelectLayout.addView(multiSelectUI);
    }

    /**
     * 表头数据
     */
    private JSONArray getTableHeadData() throws JSONException {
        // The first column is the date, with code v1 and width 25. Each indicator adds a column
        // v2, v3 and so on with width 20, so three indicators give v1 to v4.
        JSONArray array = new JSONArray();
        JSONObject object1 = new JSONObject();
        object1.put("name", "时间");
        object1.put("width", "25");
        object1.put("code", "v1");
        array.put(object1);
        for (int i = 0; i < buttonArray.size(); i++) {
            JSONObject object = new JSONObject();
            object.put("name", buttonArray.get(i).getKpiName());
            object.put("width", "20");
            object.put("code", "v" + (i + 2));
            array.put(object);
        }
        return array;
    }

    /**
     * 表体数据
     */
    private JSONArray getTableBodyData(String selectId, JSONArray array) throws JSONException {
        // Keeps only the rows of the selected monitorId. Each becomes v1 = dayInfo plus one value
        // per indicator, under the same v codes as the header.
        JSONArray dataArray = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object.optString("monitorId").equals(selectId)) {
                JSONObject object1 = new JSONObject();
                object1.put("v1", object.optString("dayInfo"));
                for (int j = 0; j < buttonArray.size(); j++) {
                    object1.put("v" + (j + 2), object.optString(buttonArray.get(j).getKpiId()));
                }
                dataArray.put(object1);
            }
        }
        return dataArray;
    }

    /**
     * 初始化表格
     */
    private void initTableView(String id, JSONArray jsonArray) throws JSONException {
        // Each call builds a new table and replaces the previous one in mTableLayout. The table is
        // created at mTableLayout's current width.
        ScrollListView listView = new ScrollListView(this);

        final JSONArray tableHead = getTableHeadData();
        final JSONArray tableArray = getTableBodyData(id, jsonArray);

        JSONObject json = new JSONObject();
        json.put("tableHead", tableHead);
        listView.setTableHeadJSON(json); // 设置表头JSON
        listView.setTableBodyJSON(tableArray);
        listView.setColumnLockNum(0); // 设置左边锁定列数，滚动时该列不动
        listView.setAlignWithType(false); // 表头信息与表体信息左右对齐
        listView.setMethodName(null); // 设置传递名称
        listView.setSort(true); // 是否排序

        // 设置表头颜色、文字颜色，表体文字颜色、隔行背景颜色
        listView.setTableHeadBackgroundColor("#EBF8FE");
        listView.setTableHeadTextColor("#97989A");
        listView.setTableBodyTextColor("#7A7A7A");
        listView.setRowBackgroundColors("#FFFFFF,#F9FDFE");
        listView.setTableBodyTextSize(12);
        listView.setOnTableLoadListener(new ScrollListView.OnTableLoadListener() {
            @Override
            public void onLoaded(ScrollListView listView) {
                // Once the table is loaded, every cell whose source value is empty has its text
                // replaced with 暂无数据.
                for (int index = 0; index < tableHead.length(); index++) {
                    JSONObject headObj = tableHead.optJSONObject(index);
                    String headCode = headObj.optString("code");
                    for (int i = 0; i < tableArray.length(); i++) {
                        JSONObject object = tableArray.optJSONObject(i);
                        TextView textView1 = (TextView) listView.getCell(i, index).getChildAt(0);
                        if (TextUtils.isEmpty(object.optString(headCode))) {
                            textView1.setText("暂无数据");
                        }
                    }
                }
            }
        });
        listView.create(mTableLayout.getWidth()); // 创建表格

        mTableLayout.removeAllViews();
        mTableLayout.addView(listView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
