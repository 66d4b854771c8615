/*
 * Shows one water-quality monitor: a grid of its latest sensor readings flagged against fixed
 * limits, a row of buttons that picks one indicator, and a line chart drawn by a local page in a
 * WebView with hourly or daily history plus a prediction point. Startup requests only the sensor
 * list; its response fills dataArray and the buttons and then fires the hourly, daily and
 * real-time requests, whose responses initAllLayout tells apart by Call identity. Hourly and daily
 * responses are cached in reverse order and turned by parseData into ten per-indicator series.
 * initLineChartView then sends the selected series to the page once it has loaded. The tabs,
 * buttons and grid all share dataArray, currentPosition and the cached series.
 */
package com.welvitor.ui.home.quality;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.home.quality.adapter.RiverWaterQualityGridAdapter;
import com.welvitor.ui.home.quality.entity.RiverWaterKpiEntity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaterQualityDetailActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Both values come from the launching bundle in getBundles; monitorName titles the screen and
     * monitorId is added to request parameters through addParamObject.
     */
    private String monitorId;
    private String monitorName;
    private TextView mTimeText;
    private GridView mGridView;
    private LinearLayout mButtonGroupLayout;
    private LinearLayout mHourLayout;
    private TextView mHourText;
    private View mHourLine;
    private LinearLayout mDayLayout;
    private TextView mDayText;
    private View mDayLine;
    /**
     * Hosts the local chart page; drawing calls only go through it once isLoad has turned true.
     */
    private WebView mWebView;

    private RiverWaterQualityGridAdapter mAdapter;

    /**
     * Set by the WebViewClient: false when a page load starts, true when it finishes;
     * initLineChartView waits on it before calling the page's initChart.
     */
    private boolean isLoad = false;
    /**
     * Created with the looper of the thread constructing the activity; used only to retry chart
     * drawing every 100 ms until the page has loaded.
     */
    private Handler mHandler = new Handler();

    /**
     * 解析结果
     */
    private JSONObject mNh3Object;
    private JSONObject mTpObject;
    private JSONObject mDoObject;
    private JSONObject mCodObject;
    private JSONObject mPhObject;
    private JSONObject mTdObject;
    private JSONObject mCondObject;
    private JSONObject mWaterTemperatureObject;
    private JSONObject mTemperatureObject;
    private JSONObject mSpadObject;

    /**
     * One entity per sensor id from the sensor-list response, in response order; index i here
     * matches grid item i, button child i and currentPosition.
     */
    private List<RiverWaterKpiEntity> dataArray = new ArrayList<>();

    /**
     * Index-aligned with calls: 0 sensor list, 1 hourly history, 2 daily history, 3 real-time
     * values.
     */
    private String[] visitTypes = new String[]{"type", "hour", "day", "real"};
    /**
     * Keeps each request's Call so initAllLayout can tell responses apart by reference; slots 1 to
     * 3 stay null until the sensor-list response arrives.
     */
    private Call[] calls = new Call[4];

    /**
     * First element of the response's "pre" array, drawn as the extra last chart point; stays
     * null, or keeps its earlier value, when "pre" is missing or empty.
     */
    private JSONObject hourPrediction;
    private JSONObject dayPrediction;
    /**
     * Selected button index; it is not reset when the buttons are rebuilt, so initLineChartView
     * checks it against dataArray's size.
     */
    private int currentPosition = 0;

    /**
     * Reversed copies of the hourly and daily "datas" arrays, null until that response arrives;
     * the tab handler redraws from them without a new request.
     */
    private JSONArray hourArray;
    private JSONArray dayArray;

    /**
     * Missing extras leave monitorId and monitorName null.
     */
    @Override
    protected void getBundles(Bundle bundle) {
        if (bundle != null) {
            monitorId = bundle.getString("monitorId");
            monitorName = bundle.getString("monitorName");
        }
    }

    /**
     * Only the sensor-list request starts here; the other three need dataArray filled, so
     * initAllLayout starts them from that response.
     */
    @Override
    protected void initView(FrameLayout container) {
        mTitleTv.setText(monitorName);
        View.inflate(this, R.layout.activity_river_water_quality_detail, container);

        initParam();

        calls[0] = queryData(visitTypes[0], "monitorContainsSensor", 1);
    }

    /**
     * Binds views, wires listeners and starts loading the chart page; it must run after the layout
     * is inflated and before any response handler uses these fields.
     */
    private void initParam() {
        mTimeText = (TextView) findViewById(R.id.time_text);
        mGridView = (GridView) findViewById(R.id.grid_view);
        mAdapter = new RiverWaterQualityGridAdapter(this, dataArray);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i >= dataArray.size()) {
                    return;
                }
                RiverWaterKpiEntity entity = dataArray.get(i);
                // Only readings that parseRealTimeData flagged as over their limit open the cause
                // analysis screen, which receives the sensor id as "type".
                if (!entity.isOver())
                    return;
                Bundle bundle = new Bundle();
                bundle.putString("type", entity.getId());
                forward(WaterQualityDetailActivity.this, bundle, ReasonAnalysisActivity.class, false, ANIM_TYPE.LEFT);
            }
        });

        mButtonGroupLayout = (LinearLayout) findViewById(R.id.button_group_layout);

        mHourLayout = (LinearLayout) findViewById(R.id.hour_layout);
        mHourLayout.setOnClickListener(this);
        mHourText = (TextView) findViewById(R.id.hour_text);
        mHourLine = findViewById(R.id.hour_line);

        mDayLayout = (LinearLayout) findViewById(R.id.day_layout);
        mDayLayout.setOnClickListener(this);
        mDayText = (TextView) findViewById(R.id.day_text);
        mDayLine = findViewById(R.id.day_line);

        mWebView = (WebView) findViewById(R.id.web_view);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Tracks page state for initLineChartView: a new load clears isLoad, so pending drawings
        // wait for the finished page.
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isLoad = true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                isLoad = false;
            }
        });

        mWebView.loadUrl("file:///android_asset/echarts/river_water_quality_chart.html");
    }

    /**
     * Switches between the hourly and daily tabs: it highlights one, dims the other, then rebuilds
     * all ten series from that tab's cached array and prediction. If that data has not arrived
     * yet, only the look of the tabs changes and the chart keeps its previous series.
     */
    @Override
    public void onClick(View view) {
        if (view.equals(mHourLayout)) {
            mHourText.setTextColor(Color.parseColor("#3083f5"));
            mHourLine.setVisibility(View.VISIBLE);
            mDayText.setTextColor(Color.parseColor("#999999"));
            mDayLine.setVisibility(View.INVISIBLE);
            try {
                if (hourArray != null)
                    parseData(hourArray, "hour", hourPrediction);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (view.equals(mDayLayout)) {
            mHourText.setTextColor(Color.parseColor("#999999"));
            mHourLine.setVisibility(View.INVISIBLE);
            mDayText.setTextColor(Color.parseColor("#3083f5"));
            mDayLine.setVisibility(View.VISIBLE);
            try {
                if (dayArray != null)
                    parseData(dayArray, "day", dayPrediction);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds the monitor id read in getBundles to the request parameter object passed in.
     */
    @Override
    protected void addParamObject(JSONObject json) throws JSONException {
        json.put("monitorId", monitorId);
    }

    /**
     * Dispatches each response by comparing the call against the slots in calls by reference, so
     * each branch runs only for its own request. The sensor list always comes first because the
     * other requests are only issued after it; hourly, daily and real-time responses may arrive in
     * any order.
     */
    @Override
    protected void initAllLayout(JSONObject object, Call call) throws Exception {

        if (call == calls[0]) {//传感器查询
            JSONArray array = object.optJSONArray("datas");
            // Clearing before rebuilding keeps a repeated sensor-list response from appending
            // duplicate entities.
            dataArray.clear();
            initButtonGroupView(array);

            // Issued only now so that parseRealTimeData and initLineChartView find dataArray
            // already filled.
            calls[1] = queryData(visitTypes[1], "riverWaterQualityHourDetail", 1);
            calls[2] = queryData(visitTypes[2], "riverWaterQualityDayDetail", 1);
            calls[3] = queryData(visitTypes[3], "riverWaterQuality", 1);
        } else if (call == calls[3]) {//实时数据
            // Only the first record of "datas" is used; an empty array leaves the grid and the
            // time text unchanged.
            JSONObject object1 = object.optJSONArray("datas").optJSONObject(0);
            if (object1 == null) {
                return;
            }
            parseRealTimeData(object1);
            // The record's createTime is shown without seconds, converted from "yyyy-MM-dd
            // HH:mm:ss" to "yyyy-MM-dd HH:mm".
            mTimeText.setText(DateUtil.getInstance().convertDay_Type(object1.optString("createTime"), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
        } else {
            JSONArray pre = object.optJSONArray("pre");
            JSONArray array = object.optJSONArray("datas");
            if (calls[1] == call) {
                // The array is copied in reverse, so the server's last element becomes the first
                // chart point; for datas [a, b, c], hourArray is [c, b, a].
                hourArray = new JSONArray();
                for (int i = array.length() - 1; i >= 0; i--) {
                    hourArray.put(array.optJSONObject(i));
                }
                if (null != pre && pre.length() > 0) {
                    hourPrediction = pre.optJSONObject(0);
                }
                // The hourly tab is the default, so its series are drawn as soon as they arrive;
                // daily data is only stored until the daily tab is chosen.
                parseData(hourArray, "hour", hourPrediction);
            } else if (call == calls[2]) {
                dayArray = new JSONArray();
                for (int i = array.length() - 1; i >= 0; i--) {
                    dayArray.put(array.optJSONObject(i));
                }
                if (null != pre && pre.length() > 0) {
                    dayPrediction = pre.optJSONObject(0);
                }
            }
        }
    }

    /**
     * Fills each entity's reading from the real-time record and flags it against a fixed limit:
     * cod above 30, tp above 0.3, nh3 above 1.5, DO below 3, ph outside 6 to 9. Other ids are
     * never flagged and get standard value 0. So does ph, whose two limits are not stored in
     * standardValue.
     */
    private void parseRealTimeData(JSONObject object) {
        boolean over;
        for (int i = 0; i < dataArray.size(); i++) {
            RiverWaterKpiEntity entity = dataArray.get(i);
            // A missing key yields -999 here and an empty showValue below; every check tests
            // showValue first, so the -999 placeholder cannot flag DO as below 3.
            entity.setValue(object.optDouble(entity.getId(), -999));
            entity.setShowValue(object.optString(entity.getId(), ""));
            over = false;
            double x = 0;
            switch (entity.getId()){
                case "cod":
                    x = 30;
                    // Example: a cod reading of "35" gives value 35, which exceeds 30, so the
                    // entity is flagged and its grid item becomes clickable.
                    over = !TextUtils.isEmpty(entity.getShowValue()) && entity.getValue() > x;
                    break;
                case "tp":
                    x = 0.3;
                    over = !TextUtils.isEmpty(entity.getShowValue()) && entity.getValue() > x;
                    break;
                case "DO":
                    x = 3;
                    over = !TextUtils.isEmpty(entity.getShowValue()) && entity.getValue() < x;
                    break;
                case "ph":
                    // Example: a ph of "5.8" is below 6 and gets flagged; "7.2" does not.
                    over = !TextUtils.isEmpty(entity.getShowValue()) && (entity.getValue() > 9 || entity.getValue() < 6);
                    break;
                case "nh3":
                    x = 1.5;
                    over = !TextUtils.isEmpty(entity.getShowValue()) && entity.getValue() > x;
                    break;
            }
            entity.setUnit(getUnit(entity.getId()));
            entity.setStandardValue(x);
            entity.setOver(over);
        }
        // Refreshes the grid so the new values, units and flags appear.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 获取单位
     * @param type
     * @return
     */
    private String getUnit(String type) {
        // Returns "" for any id not listed, so unknown sensors show no unit in the grid or chart.
        String value = "";
        switch (type) {
            case "nh3":
                value = "mg/L";
                break;
            case "tp":
                value = "mg/L";
                break;
            case "DO":
                value = "mg/L";
                break;
            case "cod":
                value = "mg/L";
                break;
            case "waterTemperature":
                value = "°C";
                break;
            case "temperature":
                value = "°C";
                break;
            case "spad":
                value = "μg/L";
                break;
            case "cond":
                value = "μS/cm";
                break;
            case "td":
                value = "NTU";
                break;
        }
        return value;
    }

    /**
     * 解析数据
     * @param array
     * @param type
     * @throws JSONException
     */
    private void parseData(JSONArray array, String type, JSONObject pre) throws JSONException {
        // Each series gets n + 1 slots: the n history records plus one trailing prediction point
        // labelled "预测值". Example: three hourly records give four x labels, the last being that
        // label, and four values in each of the ten series.
        String[] x= new String[array.length() + 1];
        String[] do_value = new String[array.length() + 1];
        String[] cod_value = new String[array.length() + 1];
        String[] nh3_value = new String[array.length() + 1];
        String[] tp_value = new String[array.length() + 1];
        String[] ph_value = new String[array.length() + 1];
        String[] td_value = new String[array.length() + 1];
        String[] cond_value = new String[array.length() + 1];
        String[] waterTemperature_value = new String[array.length() + 1];
        String[] temperature_value = new String[array.length() + 1];
        String[] spad_value = new String[array.length() + 1];

        JSONObject object;
        String hour = "";
        String day = "";
        // Missing fields become "", so a gap in one record leaves an empty value at that point
        // rather than shifting later points.
        for (int j = 0; j < array.length(); j++) {
            object = array.optJSONObject(j);
            if (type.equals("hour")) {//小时
                hour = object.optString("hourInfo");
                // Hourly labels drop the year and gain minutes, from "yyyy-MM-dd HH" to "MM-dd
                // HH:mm"; daily labels go from "yyyy-MM-dd" to "MM-dd".
                x[j] = DateUtil.getInstance().convertDay_Type(hour, "yyyy-MM-dd HH", "MM-dd HH:mm");
            } else {
                day = object.optString("dayInfo");
                x[j] = DateUtil.getInstance().convertDay_Type(day, "yyyy-MM-dd", "MM-dd");
            }
            do_value[j] = object.optString("DO", "");
            cod_value[j] = object.optString("cod", "");
            nh3_value[j] = object.optString("nh3", "");
            tp_value[j] = object.optString("tp", "");
            ph_value[j] = object.optString("ph", "");
            td_value[j] = object.optString("td", "");
            cond_value[j] = object.optString("cond", "");
            waterTemperature_value[j] = object.optString("waterTemperature", "");
            temperature_value[j] = object.optString("temperature", "");
            spad_value[j] = object.optString("spad", "");
        }
        x[x.length - 1] = "预测值";
        // Without a prediction, the last value slots stay null; JSONObject.put removes a key given
        // null, so that point's v2 later reads back as "".
        if (null != pre) {
            do_value[x.length - 1] = pre.optString("DO", "");
            cod_value[x.length - 1] = pre.optString("cod", "");
            nh3_value[x.length - 1] = pre.optString("nh3", "");
            tp_value[x.length - 1] = pre.optString("tp", "");
            ph_value[x.length - 1] = pre.optString("ph", "");
            td_value[x.length - 1] = pre.optString("td", "");
            cond_value[x.length - 1] = pre.optString("cond", "");
            waterTemperature_value[x.length - 1] = pre.optString("waterTemperature", "");
            temperature_value[x.length - 1] = pre.optString("temperature", "");
            spad_value[x.length - 1] = pre.optString("spad", "");
        }

        // All ten series are rebuilt together whatever indicator is selected, so button presses
        // can switch indicators without parsing again.
        mNh3Object = getLineChartData(x, nh3_value);
        mTpObject = getLineChartData(x, tp_value);
        mDoObject = getLineChartData(x, do_value);
        mCodObject = getLineChartData(x, cod_value);
        mPhObject = getLineChartData(x, ph_value);
        mTdObject = getLineChartData(x, td_value);
        mCondObject = getLineChartData(x, cond_value);
        mWaterTemperatureObject = getLineChartData(x, waterTemperature_value);
        mTemperatureObject = getLineChartData(x, temperature_value);
        mSpadObject = getLineChartData(x, spad_value);

        // Draws only the currently selected indicator from the series just built.
        initLineChartView();
    }

    /**
     * 初始化按钮组
     * @param array
     */
    private void initButtonGroupView(JSONArray array) throws JSONException {
        // Builds one entity and one button per id in the sensor-list array; the caller has already
        // cleared dataArray. Ids outside the listed cases get an empty name.
        mButtonGroupLayout.removeAllViews();
        String id = null;
        for (int i = 0; i < array.length(); i++) {
            id = array.optString(i);
            RiverWaterKpiEntity entity = new RiverWaterKpiEntity();
            entity.setId(id);
            String name = "";
            switch (id) {
                case "DO":
                    name = "溶解氧";
                    break;
                case "cod":
                    name = "化学需氧量";
                    break;
                case "nh3":
                    name = "氨氮";
                    break;
                case "ph":
                    name = "PH值";
                    break;
                case "tp":
                    name = "总磷";
                    break;
                case "td":
                    name = "浊度";
                    break;
                case "cond":
                    name = "电导率";
                    break;
                case "waterTemperature":
                    name = "水温";
                    break;
                case "temperature":
                    name = "气温";
                    break;
                case "spad":
                    name = "叶绿素";
                    break;
            }
            entity.setName(name);
            entity.setUnit(getUnit(id));
            dataArray.add(entity);
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < dataArray.size(); i++) {
            View view = inflater.inflate(R.layout.layout_water_quality_button_item, null);
            TextView itemText = (TextView) view.findViewById(R.id.item_text);
            itemText.setText(dataArray.get(i).getName());
            mButtonGroupLayout.addView(view);
            // Captures the index for the listener; a press stores it as currentPosition, restyles
            // the buttons and redraws from the cached series without a new request.
            final int position = i;
            itemText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentPosition = position;
                    changeGroupStatus();
                    try {
                        initLineChartView();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // Applies the first highlight to whatever index currentPosition already holds.
        changeGroupStatus();
    }

    /**
     * Assumes button child i belongs to dataArray entry i, which holds because the buttons are
     * added in dataArray order right after removeAllViews.
     */
    private void changeGroupStatus() {
        for (int i = 0; i < dataArray.size(); i++) {
            TextView textView = (TextView) mButtonGroupLayout.getChildAt(i).findViewById(R.id.item_text);
            if (i == currentPosition) {
                textView.setTextColor(Color.WHITE);
                textView.setBackgroundResource(R.drawable.water_quality_button_select_bg);
            } else {
                textView.setTextColor(Color.parseColor("#2f81f1"));
                textView.setBackgroundResource(R.drawable.water_quality_button_unselect_bg);
            }
        }
    }

    /**
     * Wraps a label array and a value array of equal length in a table object: headArray describes
     * columns v1 (x axis) and v2 (line), and valueArray holds one {v1, v2} row per label.
     * initLineChartView reads only valueArray back. v2 must be at least as long as v1.
     */
    private JSONObject getLineChartData(String[] v1, String[] v2)
            throws JSONException {
        JSONObject dataJon = new JSONObject();
        // 取得head
        JSONArray headAry = new JSONArray();
        // 取得value
        JSONArray valueAry = new JSONArray();
        dataJon.put("headArray", headAry);
        dataJon.put("valueArray", valueAry);

        // head的内容
        JSONObject head0 = new JSONObject();
        head0.put("type", "x");
        head0.put("value", "v1");
        JSONObject head1 = new JSONObject();
        head1.put("type", "line");
        head1.put("value", "v2");
        head0.put("name", "条");
        headAry.put(head0);
        headAry.put(head1);

        // value的内容
        for (int i = 0; i < v1.length; i++) {
            JSONObject value0 = new JSONObject();
            value0.put("v1", v1[i]);
            value0.put("v2", v2[i]);
            valueAry.put(value0);
        }

        return dataJon;
    }

    private void initLineChartView() throws JSONException {
        // Nothing is drawn while the sensor list is empty, the index is past its end, or no
        // series has been parsed yet.
        if (currentPosition >= dataArray.size() || mDoObject == null) {
            return;
        }
        String id = dataArray.get(currentPosition).getId();
        String name = dataArray.get(currentPosition).getName();
        JSONArray valueArray = new JSONArray();
        // Picks the cached series for the indicator id; an unlisted id leaves valueArray empty and
        // the chart gets no points.
        switch (id) {
            case "DO":
                valueArray = mDoObject.optJSONArray("valueArray");
                break;
            case "nh3":
                valueArray = mNh3Object.optJSONArray("valueArray");
                break;
            case "tp":
                valueArray = mTpObject.optJSONArray("valueArray");
                break;
            case "cod":
                valueArray = mCodObject.optJSONArray("valueArray");
                break;
            case "temperature":
                valueArray = mTemperatureObject.optJSONArray("valueArray");
                break;
            case "waterTemperature":
                valueArray = mWaterTemperatureObject.optJSONArray("valueArray");
                break;
            case "spad":
                valueArray = mSpadObject.optJSONArray("valueArray");
                break;
            case "ph":
                valueArray = mPhObject.optJSONArray("valueArray");
                break;
            case "td":
                valueArray = mTdObject.optJSONArray("valueArray");
                break;
            case "cond":
                valueArray = mCondObject.optJSONArray("valueArray");
                break;
        }

        // Splits the rows back into parallel x and y arrays; a v2 removed for a missing prediction
        // comes back as "".
        JSONArray xArr = new JSONArray();
        JSONArray yArr = new JSONArray();
        for (int i = 0; i < valueArray.length(); i++) {
            JSONObject object = valueArray.optJSONObject(i);
            String x = object.optString("v1");
            String y = object.optString("v2");
            xArr.put(x);
            yArr.put(y);
        }
        final JSONObject json = new JSONObject();
        json.put("xData", xArr);
        json.put("yData", yArr);
        json.put("kpiName", name);
        json.put("unit", getUnit(id));

        // The threshold lines use the same limits as parseRealTimeData, so a change to one needs
        // the same change in the other. ph gets a lower line at 6 and an upper line at 9; other
        // indicators get no line.
        switch (id){
            case "DO":
                json.put("hold", getHoldData("3", valueArray.length()));
                break;
            case "cod":
                json.put("hold", getHoldData("30", valueArray.length()));
                break;
            case "tp":
                json.put("hold", getHoldData("0.3", valueArray.length()));
                break;
            case "nh3":
                json.put("hold", getHoldData("1.5", valueArray.length()));
                break;
            case "ph":
                json.put("hold", getHoldData("6", valueArray.length()));
                json.put("hold2", getHoldData("9", valueArray.length()));
                break;
        }

        // The whole JSON is passed to initChart as one quoted string literal, not as an object
        // literal.
        final String chartArgument = toScriptString(json.toString());
        // Each call made before the page has loaded schedules its own runnable; that runnable
        // re-posts itself until isLoad turns true, then calls initChart once with the argument
        // captured here.
        if (isLoad) {
            mWebView.loadUrl("javascript:initChart(" + chartArgument + ")");
        } else {
            // 页面未加载完成时每100ms重试一次
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isLoad) {
                        mWebView.loadUrl("javascript:initChart(" + chartArgument + ")");
                        mHandler.removeCallbacks(this);
                    } else {
                        mHandler.postDelayed(this, 100);
                    }
                }
            }, 100);
        }
    }

    /**
     * 将文本转为可直接写入javascript: URL的JS字符串字面量
     */
    private String toScriptString(String text) {
        return JSONObject.quote(text).replace("%", "\\u0025");
    }

    /**
     * Builds one chart series drawing a dotted horizontal line at value: symbolSize 0 hides point
     * markers, and the value is repeated once per x point. Example: value "3" with length 4 gives
     * data ["3","3","3","3"], spanning the history and the prediction slot.
     */
    private JSONObject getHoldData(String value, int length) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("type", "line");
        object.put("name", "阈值(Ⅳ类)");
        object.put("symbolSize", 0);

        JSONObject lineObject = new JSONObject();
        object.put("lineStyle", lineObject);

        JSONObject normalObject = new JSONObject();
        lineObject.put("normal", normalObject);
        normalObject.put("color", "#ff6479");
        normalObject.put("type", "dotted");

        JSONArray array = new JSONArray();
        object.put("data", array);
        for (int i = 0; i < length; i++) {
            array.put(value);
        }
        return object;
    }
}
