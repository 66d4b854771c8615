/*
 * Builds the workbench screen: a top banner with weather, a scrolling news strip and three grids
 * of module shortcuts, all driven by server JSON. Each request's returned Call is stored in the
 * calls slot matching its visitType index. addParamObject fills request parameters by visitType,
 * and updateUI routes each response by comparing the Call against those slots. The menu response
 * gates the rest: it fills the grids, then may start the weather, location and news requests and
 * always refreshes the badge counts. Clicking a grid cell opens the module screen mapped from its
 * menuCode and passes any stored permission data for it.
 */
package com.welvitor.ui.work;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.level1.ui.AutoScrollTextView;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.ui.base.BaseFragment;
import com.welvitor.ui.load.service.CurrentLocationService;
import com.welvitor.ui.news.NewsActivity;
import com.welvitor.ui.news.NewsDetailActivity;
import com.welvitor.ui.work.adapter.WorkAdapter;
import com.welvitor.ui.work.entity.WorkMenuEntity;
import com.welvitor.utils.MainPageUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every screen opened from here uses REQUEST_CODE_WORK_FRESH, so returning from any of them with
 * RESULT_OK reloads the badge counts.
 */
public class WorkFragment extends BaseFragment implements View.OnClickListener {

    private final static int REQUEST_CODE_WORK_FRESH = 1202;

    private ImageView mTopImage;// 顶部图片
    private LinearLayout mTopLayout;// 顶部布局
    private TextView mTempText;// 温度
    private TextView mTempRangeText;// 最低气温/最高气温
    private ImageView mWeatherImage;// 天气图片
    private TextView mAirQualityText;// 空气质量
    private TextView mCityText;// 城市
    private TextView mDateText;// 日期
    private TextView mWeekText;// 星期几

    private LinearLayout mNewsParentLayout;// 新闻动态布局
    private LinearLayout mNewsLayout;// 新闻layout
    private TextView mNewsMoreText;// 新闻动态更多

    private LinearLayout mManageLayout;// 业务办理布局
    private LinearLayout mServeLayout;// 信息服务布局

    private GridView mGridView1;
    private GridView mGridView2;
    private GridView mGridView3;

    private WorkAdapter mAdapter1;
    private WorkAdapter mAdapter2;
    private WorkAdapter mAdapter3;

    /**
     * These lists are cleared and refilled in place and never replaced, because each adapter and
     * each OnModuleClickListener keeps a reference to the same list object; replacing one would
     * leave the grid and its clicks looking at stale data.
     */
    private List<WorkMenuEntity> array1 = new ArrayList<>();
    private List<WorkMenuEntity> array2 = new ArrayList<>();
    private List<WorkMenuEntity> array3 = new ArrayList<>();

    /**
     * Starts empty, is filled from stored settings when the weather section is first shown, and is
     * then overwritten by the location result; it is sent as the weather request's city.
     */
    private String cityCode;

    /**
     * Kept so that startLocation and onDestroy can release the previous client.
     */
    private AMapLocationClient aMapLocationClient;

    /**
     * The index of each visitType is also its slot in calls, e.g. "weather" is index 2, so its
     * Call is kept in calls[2].
     */
    private String[] visitTypes = new String[]{"menu", "count", "weather", "config", "card", "news", "auth"};

    /**
     * Holds the most recent Call per visitType. When a slot is reassigned, a late response from
     * the older Call matches no slot and updateUI ignores it.
     */
    private Call[] calls = new Call[7];

    @Override
    protected int getContentViewId() {
        return R.layout.layout_work;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Response handlers write to the views bound in initParam, so no request is sent when the
        // fragment has no root view.
        if (getView() == null) {
            PromptUtils.instance.displayToastId(mActivity, false, R.string.error_page_load);
            return;
        }
        initParam();
        // Only menu, config, sign-in and permission requests start here; count, weather and news
        // are started later by the menu response.
        calls[0] = mActivity.queryData(visitTypes[0], "menu/workbench", 1);
        calls[3] = mActivity.queryData(visitTypes[3], "appConfigInfo", 0);
        // 打卡
        calls[4] = mActivity.queryData(visitTypes[4], "userSignInInfo", 1);

        calls[6] = mActivity.queryData(visitTypes[6], "menu/menuPermission", 1);

    }

    /**
     * Binds every view, then gives each grid its own adapter and click listener over the matching
     * list, so grid 1 shows array1, grid 2 array2 and grid 3 array3.
     */
    private void initParam() {
        if (getView() == null) {
            return;
        }
        mTopImage = getView().findViewById(R.id.top_image);
        mTopLayout = getView().findViewById(R.id.top_content_layout);
        mTempText = getView().findViewById(R.id.temp_text);
        mTempRangeText = getView().findViewById(R.id.temp_range_text);
        mWeatherImage = getView().findViewById(R.id.weather_icon);
        mAirQualityText = getView().findViewById(R.id.air_quality_text);
        mCityText = getView().findViewById(R.id.city_text);
        mDateText = getView().findViewById(R.id.date_text);
        mWeekText = getView().findViewById(R.id.week_text);

        mNewsParentLayout = getView().findViewById(R.id.news_parent_layout);
        mNewsLayout = getView().findViewById(R.id.news_layout);
        mNewsMoreText = getView().findViewById(R.id.news_more_text);
        mNewsMoreText.setOnClickListener(this);

        mManageLayout = getView().findViewById(R.id.manage_layout);
        mServeLayout = getView().findViewById(R.id.serve_layout);

        mGridView1 = getView().findViewById(R.id.grid_view1);
        mGridView2 = getView().findViewById(R.id.grid_view2);
        mGridView3 = getView().findViewById(R.id.grid_view3);

        mAdapter1 = new WorkAdapter(mActivity, array1);
        mGridView1.setAdapter(mAdapter1);
        mAdapter2 = new WorkAdapter(mActivity, array2);
        mGridView2.setAdapter(mAdapter2);
        mAdapter3 = new WorkAdapter(mActivity, array3);
        mGridView3.setAdapter(mAdapter3);
        mGridView1.setOnItemClickListener(new OnModuleClickListener(array1));
        mGridView2.setOnItemClickListener(new OnModuleClickListener(array2));
        mGridView3.setOnItemClickListener(new OnModuleClickListener(array3));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View view) {
        // Only the news "more" text registers this fragment as its listener.
        if (view.equals(mNewsMoreText)) {
            forwardForResult(mActivity, null, NewsActivity.class, REQUEST_CODE_WORK_FRESH, false, BaseFragment.ANIM_TYPE.LEFT);
        }
    }

    @Override
    protected void changeTitleBarStatus() {
        // Runs whenever the title bar state is refreshed: hides the shared title bar, sets the
        // status bar font color and reloads the badge counts so they stay current.
        if (mActivity != null) {
            mActivity.mTitleLayout.setVisibility(View.GONE);
            setStatusBarFontColor(false);
            // 获取应用顶部数字标识
            calls[1] = mActivity.queryData(visitTypes[1], "menu/workbench/itemCnt", 1, false, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from other request codes, or cancelled returns, leave the counts as they are.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_WORK_FRESH) {
            calls[1] = mActivity.queryData(visitTypes[1], "menu/workbench/itemCnt", 1, false, null);
        }
    }


    @Override
    public void addParamObject(JSONObject paramObject) throws JSONException {
        // The visitType value matches the string given as the first argument of queryData, so each
        // branch here adds the fields for one request kind; config adds nothing.
        String visitType = paramObject.optString("visitType");
        // for 登录后获取应用图标和天气信息、应用顶部数字标识
        if (visitType.equals(visitTypes[0]) || visitType.equals(visitTypes[1])) {
            // The menu and badge-count requests share the same user and organisation parameters.
            paramObject.put("userId", gf.getUserId());
            paramObject.put("orgId", gf.getOrgId());
        }
        // 获取天气
        else if (visitType.equals(visitTypes[2])) {
            // If cityCode is still null here, org.json's put removes the key instead of sending
            // it.
            paramObject.put("cityCode", cityCode);
        }
        // 打卡信息
        else if (visitType.equals(visitTypes[4])) {
            // Sign-in records are requested for today only, formatted as yyyy-MM-dd.
            paramObject.put("createTime", DateUtil.getInstance().getToday("yyyy-MM-dd"));
            paramObject.put("userId", gf.getUserId());
        }
        // 新闻滚动
        else if (visitType.equals(visitTypes[5])) {
            // The news strip always asks for the first page of five items, with empty type and id
            // filters.
            paramObject.put("pageSize", 5);
            paramObject.put("newsType", "");
            paramObject.put("id", "");
            paramObject.put("pageNo", 1);
        }
        // 获取权限信息
        else if (visitType.equals(visitTypes[6])) {
            paramObject.put("userId", gf.getUserId());
        }
    }

    @Override
    public void updateUI(JSONObject responseObject, Call call) throws Exception {
        // Menu response. Only the first element of the background, weather and scroll arrays is
        // read, and an item whose menuShowLevel is "0" is hidden or skipped.
        if (call == calls[0]) {
            JSONObject datas = responseObject.optJSONObject("datas");
            // 设置顶部图片
            JSONArray backgroundArray = datas.optJSONArray("background");
            if (backgroundArray != null && backgroundArray.length() > 0) {
                JSONObject backgroundObject = backgroundArray.optJSONObject(0);
                String menuIcon = backgroundObject.optString("menuIcon");
                if (!TextUtils.isEmpty(menuIcon)) {
                    // The default banner drawable shows while the image loads and whenever loading
                    // fails; with an empty menuIcon the current banner is left unchanged.
                    Glide.with(mActivity).load(menuIcon).placeholder(R.drawable.work_top_default_bg).error(R.drawable.work_top_default_bg).into(mTopImage);
                }
            }
            // 设置天气信息
            JSONArray weatherArray = datas.optJSONArray("weather");
            if (weatherArray != null && weatherArray.length() > 0) {
                JSONObject weatherObject = weatherArray.optJSONObject(0);
                String menuShowLevel = weatherObject.optString("menuShowLevel");
                // INVISIBLE, not GONE, keeps the banner layout's space when the weather block is
                // switched off.
                if (menuShowLevel.equals("0")) {
                    mTopLayout.setVisibility(View.INVISIBLE);
                } else {
                    mTopLayout.setVisibility(View.VISIBLE);
                    // Falls back to the stored city so the first weather request already has a
                    // code; once cityCode has a value, such as a located one, it is kept.
                    if (TextUtils.isEmpty(cityCode)) {
                        cityCode = gf.getCityCode();
                        mCityText.setText(gf.getCityName());
                    }
                    // Weather is queried at once with the current code and queried again when the
                    // one-shot location callback arrives; whichever Call is stored last is the
                    // only one whose response is shown.
                    calls[2] = mActivity.queryData(visitTypes[2], "cityWeatherInfo", 1, false, null);
                    startLocation();
                }
            }
            // 获取新闻信息
            JSONArray newsArray = datas.optJSONArray("scroll");
            // The news strip appears and loads only when the scroll entry exists and its level is
            // not "0"; a missing or empty array hides it.
            if (newsArray != null && newsArray.length() > 0) {
                JSONObject newsObject = newsArray.optJSONObject(0);
                String menuShowLevel = newsObject.optString("menuShowLevel");
                if (menuShowLevel.equals("0")) {
                    mNewsParentLayout.setVisibility(View.GONE);
                } else {
                    mNewsParentLayout.setVisibility(View.VISIBLE);
                    calls[5] = mActivity.queryData(visitTypes[5], "riverNews", 1, false, null);
                }
            } else {
                mNewsParentLayout.setVisibility(View.GONE);
            }

            JSONArray module1 = datas.optJSONArray("note");
            array1.clear();
            // The three grids are built the same way: any entry whose menuShowLevel is not "0"
            // becomes a WorkMenuEntity, so an array of levels "1", "0", "2" yields two cells.
            if (module1 != null && module1.length() > 0) {
                for (int i = 0; i < module1.length(); i++) {
                    JSONObject module = module1.optJSONObject(i);
                    String menuShowLevel = module.optString("menuShowLevel");
                    if (!menuShowLevel.equals("0")) {
                        WorkMenuEntity entity = new WorkMenuEntity();
                        entity.setMenuCode(module.optString("menuCode"));
                        entity.setMenuName(module.optString("menuName"));
                        entity.setMenuIcon(module.optString("menuIcon"));
                        entity.setMenuShowLevel(module.optString("menuShowLevel"));
                        array1.add(entity);
                    }
                }
            }
            mAdapter1.notifyDataSetChanged();

            JSONArray module2 = datas.optJSONArray("workManage");
            array2.clear();
            if (module2 != null && module2.length() > 0) {
                for (int i = 0; i < module2.length(); i++) {
                    JSONObject module = module2.optJSONObject(i);
                    String menuShowLevel = module.optString("menuShowLevel");
                    if (!menuShowLevel.equals("0")) {
                        WorkMenuEntity entity = new WorkMenuEntity();
                        entity.setMenuCode(module.optString("menuCode"));
                        entity.setMenuName(module.optString("menuName"));
                        entity.setMenuIcon(module.optString("menuIcon"));
                        entity.setMenuShowLevel(module.optString("menuShowLevel"));
                        array2.add(entity);
                    }
                }
            }
            mAdapter2.notifyDataSetChanged();

            JSONArray module3 = datas.optJSONArray("infoServe");
            array3.clear();
            if (module3 != null && module3.length() > 0) {
                for (int i = 0; i < module3.length(); i++) {
                    JSONObject module = module3.optJSONObject(i);
                    String menuShowLevel = module.optString("menuShowLevel");
                    if (!menuShowLevel.equals("0")) {
                        WorkMenuEntity entity = new WorkMenuEntity();
                        entity.setMenuCode(module.optString("menuCode"));
                        entity.setMenuName(module.optString("menuName"));
                        entity.setMenuIcon(module.optString("menuIcon"));
                        entity.setMenuShowLevel(module.optString("menuShowLevel"));
                        array3.add(entity);
                    }
                }
            }
            mAdapter3.notifyDataSetChanged();

            // This code only ever makes these sections visible; an empty list on a later response
            // does not hide them again.
            if (array2.size() > 0) {
                mManageLayout.setVisibility(View.VISIBLE);
            }

            // Counts are requested after the lists are rebuilt, because the count handler walks
            // the current lists by menuCode.
            if (array3.size() > 0) {
                mServeLayout.setVisibility(View.VISIBLE);
            }
            // 设置模块顶部标识
            calls[1] = mActivity.queryData(visitTypes[1], "menu/workbench/itemCnt", 1);
        } else if (call == calls[1]) {
            // Badge-count response. Only entries with level "2" show a count, read from datas
            // under their menuCode; a missing key gives optString's empty string.
            JSONObject datas = responseObject.optJSONObject("datas");
            for (int i = 0; i < array1.size(); i++) {
                WorkMenuEntity entity = array1.get(i);
                String menuShowLevel = entity.getMenuShowLevel();
                if (menuShowLevel.equals("2")) {
                    String count = datas.optString(entity.getMenuCode());
                    entity.setCount(count);
                }
            }

            for (int i = 0; i < array2.size(); i++) {
                WorkMenuEntity entity = array2.get(i);
                String menuShowLevel = entity.getMenuShowLevel();
                if (menuShowLevel.equals("2")) {
                    String count = datas.optString(entity.getMenuCode());
                    entity.setCount(count);
                }
            }

            for (int i = 0; i < array3.size(); i++) {
                WorkMenuEntity entity = array3.get(i);
                String menuShowLevel = entity.getMenuShowLevel();
                if (menuShowLevel.equals("2")) {
                    String count = datas.optString(entity.getMenuCode());
                    entity.setCount(count);
                }
            }

            // All three adapters refresh because entities in any list may have changed.
            mAdapter1.notifyDataSetChanged();
            mAdapter2.notifyDataSetChanged();
            mAdapter3.notifyDataSetChanged();
        } else if (call == calls[2]) {
            // Weather response. The date and weekday below are set even when the weather object is
            // missing.
            JSONObject datas = responseObject.optJSONObject("datas");
            JSONObject weatherObject = datas.optJSONObject("weather");
            if (weatherObject != null) {
                mTempText.setText(weatherObject.optString("temperatureReal"));
                // Builds "low/high°C", e.g. low "3" and high "12" give "3/12°C".
                StringBuilder builder = new StringBuilder(weatherObject.optString("temperatureLow"));
                builder.append("/").append(weatherObject.optString("temperatureHigh")).append("°C");
                mTempRangeText.setText(builder);
                Glide.with(mActivity).load(weatherObject.optString("icon")).into(mWeatherImage);

                String quality = weatherObject.optString("quality");
                mAirQualityText.setText(quality);
                // Each of the six air-quality grades has its own background drawable.
                switch (quality) {
                    case "优":
                        mAirQualityText.setBackgroundResource(R.drawable.work_weather_quality_bg1);
                        break;
                    case "良":
                        mAirQualityText.setBackgroundResource(R.drawable.work_weather_quality_bg2);
                        break;
                    case "轻度污染":
                        mAirQualityText.setBackgroundResource(R.drawable.work_weather_quality_bg3);
                        break;
                    case "中度污染":
                        mAirQualityText.setBackgroundResource(R.drawable.work_weather_quality_bg4);
                        break;
                    case "重度污染":
                        mAirQualityText.setBackgroundResource(R.drawable.work_weather_quality_bg5);
                        break;
                    case "严重污染":
                        mAirQualityText.setBackgroundResource(R.drawable.work_weather_quality_bg6);
                        break;
                    // Any other value, including an empty one, is shown as the second grade with
                    // its background, replacing the raw text set just above.
                    default:
                        mAirQualityText.setText("良");
                        mAirQualityText.setBackgroundResource(R.drawable.work_weather_quality_bg2);
                        break;
                }
            }
            // Converts the server date from yyyy-MM-dd to the year-month-day format with Chinese
            // unit characters.
            mDateText.setText(DateUtil.getInstance().convertDay_Type(datas.optString("date"), "yyyy-MM-dd", "yyyy年MM月dd日"));
            mWeekText.setText(datas.optString("weekDay"));
        } else if (call == calls[3]) {
            // Config response. The frequencies are stored only when status is "0"; a missing field
            // is stored as 0.
            String responseResult = responseObject.optString("status");
            if (responseResult.equals("0")) {
                int trajectoryFrequency = responseObject.optInt("trajectoryFrequency", 0);
                gf.setTrajectoryFrequency(trajectoryFrequency);

                int locationFrequency = responseObject.optInt("locationFrequency", 0);
                gf.setLocationFrequency(locationFrequency);
            }
        } else if (call == calls[4]) {
            // Sign-in response. Only a single record for today is acted on; zero or several
            // records start nothing.
            JSONArray listArray = responseObject.optJSONArray("datas");
            if (listArray != null) {
                if (listArray.length() == 1) {
                    // Tracking starts only when there is a start time but no end time, meaning the
                    // user has clocked in but not out.
                    String startDate = listArray.optJSONObject(0).optString("startTime");
                    String endDate = listArray.optJSONObject(0).optString("endTime");

                    // 已上班还未下班才需要启动轨迹上报
                    if (!TextUtils.isEmpty(startDate) && TextUtils.isEmpty(endDate)) {
                        // 启动定位轨迹上报任务
                        Bundle bundle = new Bundle();
                        // The service receives user identity, token and the location frequency
                        // saved by the config response, so its interval depends on whether config
                        // returned first.
                        bundle.putString("userId", gf.getUserId());
                        bundle.putString("userCode", gf.getUserCode());
                        bundle.putString("token", gf.getToken());
                        bundle.putInt("locationFrequency", gf.getLocationFrequency());
                        Intent serviceIntent = new Intent(MainApplication.getInstance(), CurrentLocationService.class);
                        serviceIntent.putExtras(bundle);
                        mActivity.startService(serviceIntent);
                    }
                }
            }
        } else if (call == calls[5]) {
            // News response. Titles, links and contents are copied into parallel arrays so a
            // tapped position indexes all three.
            JSONObject datas = responseObject.optJSONObject("datas");
            JSONArray listArray = datas.optJSONArray("list");
            if (listArray != null && listArray.length() > 0) {
                final String[] titles = new String[listArray.length()];
                final String[] links = new String[listArray.length()];
                final String[] contents = new String[listArray.length()];

                for (int j = 0; j < listArray.length(); j++) {
                    JSONObject object = listArray.optJSONObject(j);
                    titles[j] = object.optString("title");
                    links[j] = object.optString("link");
                    contents[j] = object.optString("content");
                }

                // A tap opens the detail screen with the link, title and content at that position.
                AutoScrollTextView autoScrollTextView = new AutoScrollTextView(mActivity, new AutoScrollTextView.OnScrollChangeListener() {
                    @Override
                    public void onClick(int pos) {
                        Bundle bundle = new Bundle();
                        bundle.putString("link", links[pos]);
                        bundle.putString("title", titles[pos]);
                        bundle.putString("content", contents[pos]);
                        forwardForResult(mActivity, bundle, NewsDetailActivity.class, REQUEST_CODE_WORK_FRESH, false,
                                BaseFragment.ANIM_TYPE.LEFT);
                    }

                    @Override
                    public void onScrollChange(int position) {

                    }
                });
                autoScrollTextView.setVertical(true);
                autoScrollTextView.setTextColor(Color.parseColor("#54668E"));
                autoScrollTextView.setStepValue(0.9f);
                autoScrollTextView.setTextSize(14);
                autoScrollTextView.setMaxWidth(mNewsLayout.getWidth());
                autoScrollTextView.setShowSingleLine(true);
                // The scroller gets the news layout's current width, and a new scroller is added
                // on each news response.
                mNewsLayout.addView(autoScrollTextView, mNewsLayout.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
                autoScrollTextView.create(titles, 0);
            } else {
                // An empty news list hides the whole news section.
                mNewsParentLayout.setVisibility(View.GONE);
            }
        } else if (call == calls[6]) {
            // Permission response. The data is stored in gf and read again when a grid cell is
            // tapped.
            JSONObject datas = responseObject.optJSONObject("datas");
            gf.setAuthData(datas);
        }
    }

    /**
     * Runs once per startLocation call because the option sets a single fix. Either branch ends
     * with a new weather request, which replaces calls[2].
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location.getErrorCode() == 0) {
                cityCode = location.getAdCode();
                // Keeps the first four characters of the area code and appends "00", e.g. "123456"
                // becomes "123400".
                cityCode = cityCode.substring(0, 4) + "00";
                mCityText.setText(location.getCity());
            } else {
                // On a location error it falls back to the stored city code and name.
                cityCode = gf.getCityCode();
                mCityText.setText(gf.getCityName());
            }
            calls[2] = mActivity.queryData(visitTypes[2], "cityWeatherInfo", 1, false, null);
        }
    };

    /**
     * Called from the menu response each time the weather block is shown, so it may run more than
     * once.
     */
    void startLocation() {
        // 启动定位
        if (aMapLocationClient != null) {
            // Releases the previous client so that repeated calls never leave several clients
            // running.
            aMapLocationClient.onDestroy();
        }
        aMapLocationClient = new AMapLocationClient(mActivity.getApplicationContext());
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        // 设置定位参数
        locationOption.setOnceLocation(true);
        // A single fix with caching off forces a fresh position; the address is needed because the
        // listener reads the city name.
        locationOption.setLocationCacheEnable(false);
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        locationOption.setNeedAddress(true);
        aMapLocationClient.setLocationOption(locationOption);
        // 设置定位监听
        aMapLocationClient.setLocationListener(locationListener);
        aMapLocationClient.startLocation();
    }

    /**
     * Releases the location client so it can't call back into this fragment after it is destroyed.
     */
    @Override
    public void onDestroy() {
        if (aMapLocationClient != null) {
            aMapLocationClient.onDestroy();
            aMapLocationClient = null;
        }
        super.onDestroy();
    }

    /**
     * Opens the module screen for a tapped grid cell.
     */
    private class OnModuleClickListener implements AdapterView.OnItemClickListener {
        /**
         * The same list object that backs the grid's adapter, so position i refers to the cell
         * that was tapped.
         */
        private List<WorkMenuEntity> array;

        private OnModuleClickListener(List<WorkMenuEntity> array) {
            this.array = array;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            WorkMenuEntity entity = array.get(i);
            String menuCode = entity.getMenuCode();
            // menuCode decides the target screen; a code with no mapping shows a "not configured"
            // toast instead.
            Class cls = MainPageUtil.getModuleActivity(menuCode);
            if (cls == null) {
                PromptUtils.instance.displayToastString(mActivity, false, "模块还未配置！");
            } else {
                Bundle bundle = new Bundle();
                // isNull is true for a missing key, so only modules listed in the stored
                // permission data get an "authData" extra, passed as that JSON array's string.
                if (!gf.getAuthData().isNull(menuCode)) {
                    bundle.putString("authData", gf.getAuthData().optJSONArray(menuCode).toString());
                }
                forwardForResult(mActivity, bundle, cls, REQUEST_CODE_WORK_FRESH, false, BaseFragment.ANIM_TYPE.LEFT);
            }
        }
    }
}
