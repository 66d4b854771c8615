/*
 * Shows water monitoring stations as markers on an AMap map, with a sliding panel for the chosen
 * station's latest water quality class and any threshold alarms. Once the map has loaded, a
 * station-list request is sent. Its response builds one MonitorEntity and one marker per station,
 * then frames the camera. A marker click makes that station mEntity, restyles every marker and
 * sends a detail request; its response fills the panel and derives alarm rows into datas, which
 * backs the list adapter. Responses are told apart by comparing the incoming Call with the ones
 * stored in calls.
 */
package com.welvitor.ui.home.quality;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.welvitor.R;
import com.welvitor.level1.Level1Util;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.home.quality.adapter.RiverAlarmAdapter;
import com.welvitor.ui.home.quality.entity.AlarmEntity;
import com.welvitor.ui.home.quality.entity.MonitorEntity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能描述：水质监测
 */
public class WaterQualityActivity extends BaseActivity implements View.OnClickListener, AMap.OnMarkerClickListener, AMap.OnMapClickListener{

    private MapView mapview;
    private AMap aMap;

    /**
     * Text views and layouts inside the sliding panel; they are filled only by the detail response
     * in initAllLayout.
     */
    private TextView mRiverText;
    private TextView mStationText;
    private TextView mTimeText;
    private TextView mLevelText;
    private LinearLayout mLevelLayout;
    private LinearLayout mHistoryLayout;
    private LinearLayout mListLayout;
    private ListView mListView;
    private RiverAlarmAdapter mAdapter;
    private SlidingUpPanelLayout mLayout;

    /**
     * Alarm rows shown in mListView. The adapter holds this same list, so it is cleared and
     * refilled in place rather than replaced.
     */
    private List<AlarmEntity> datas = new ArrayList<>();

    /**
     * Index 0 tags the station-list request and index 1 the single-station detail request;
     * addParamObject reads the tag back to choose which parameters to add.
     */
    private String[] visitTypes = new String[]{"station", "detail"};

    /**
     * Last Call returned for each request kind, using the same indices as visitTypes.
     * initAllLayout compares by reference, so a response from an older, replaced Call matches
     * neither slot and is ignored.
     */
    private Call[] calls = new Call[2];

    /**
     * Station picked by the latest marker click; it stays null until the first click. onClick,
     * addParamObject and the detail branch of initAllLayout all read it.
     */
    private MonitorEntity mEntity;

    /**
     * Every station from the last list response, each paired with its marker; onMarkerClick and
     * onMapClick walk it to restyle all markers.
     */
    private List<MonitorEntity> monitorDatas = new ArrayList<>();

    /**
     * Only the positions whose latitude and longitude both differ from -1, used by moveCenter to
     * frame the camera.
     */
    private List<LatLng> latLngArray = new ArrayList<>();

    @Override
    protected void initView(FrameLayout layout) {
        mTitleTv.setText("监测点");
        View.inflate(this, R.layout.activity_water_quality, layout);
        initParam();
    }

    @Override
    protected void getSystemState(Bundle savedInstanceState) {
        super.getSystemState(savedInstanceState);
        // mapview must already be assigned by initParam, and onCreate has to run before getMap
        // returns a usable map.
        mapview.onCreate(savedInstanceState);
        aMap = mapview.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapClickListener(this);
        // The station list is requested only after the map reports it has loaded, so the markers
        // and camera moves in the response land on a ready map.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                calls[0] = queryData(visitTypes[0], "riverMonitorInfo", 1);
            }
        });
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {

            }
        });
    }

    @Override
    protected void getBundles(Bundle bundle) {

    }

    /**
     * Binds the panel views, wires the alarm list to datas, and starts the sliding panel hidden
     * until a station's detail arrives.
     */
    private void initParam() {
        mapview = (MapView) findViewById(R.id.map_view);

        mRiverText = (TextView) findViewById(R.id.river_text);
        mStationText = (TextView) findViewById(R.id.station_text);
        mTimeText = (TextView) findViewById(R.id.time_text);
        mLevelText = (TextView) findViewById(R.id.level_text);
        mLevelLayout = (LinearLayout) findViewById(R.id.level_layout);
        mLevelLayout.setOnClickListener(this);
        mHistoryLayout = (LinearLayout) findViewById(R.id.history_layout);
        mHistoryLayout.setOnClickListener(this);
        mListLayout = (LinearLayout) findViewById(R.id.list_layout);

        mListView = (ListView) findViewById(R.id.list_view);
        mAdapter = new RiverAlarmAdapter(this, datas);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The alarm type code (DO, nh3, tp, cod or ph, as set in parseData) is the only
                // value passed to the analysis screen.
                bundle.putString("type", datas.get(position).getAlarmTypeCode());
                forward(WaterQualityActivity.this, bundle, ReasonAnalysisActivity.class, false, ANIM_TYPE.LEFT);
            }
        });
        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
    }

    /**
     * Both branches read mEntity, so they rely on a marker having been clicked first to fill the
     * panel.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(mLevelLayout)) {
            //当前监测值
            Bundle bundle = new Bundle();
            bundle.putString("monitorId", mEntity.getMonitorId());
            bundle.putString("monitorName", mEntity.getMonitorName());
            forward(this, bundle, WaterQualityDetailActivity.class, false, ANIM_TYPE.LEFT);
        } else if (v.equals(mHistoryLayout)) {
            //历史告警
            Bundle bundle = new Bundle();
            bundle.putString("id", mEntity.getMonitorId());
            bundle.putString("monitorName", mEntity.getMonitorName());
            bundle.putString("riverName", mEntity.getRiverName());
            forward(this, bundle, RiverAlarmHistoryActivity.class, false, ANIM_TYPE.LEFT);
        }
    }

    /**
     * Scans every station. The one whose marker matches becomes mEntity, gets the selected icon
     * and triggers a detail request; every other marker is reset to its normal icon. The alarm
     * flag picks between the two icon variants in each case. Returning true tells the map the
     * click was handled.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        for (int i = 0; i < monitorDatas.size(); i++) {
            MonitorEntity entity = monitorDatas.get(i);
            if (entity.getMarker().equals(marker)) {
                mEntity = entity;
                calls[1] = queryData(visitTypes[1], "riverWaterQuality", 1);
                if (entity.isHasAlarm()) {
                    entity.getMarker().setIcon(BitmapDescriptorFactory.fromResource(R.drawable.river_monitor_select_icon));
                } else {
                    entity.getMarker().setIcon(BitmapDescriptorFactory.fromResource(R.drawable.river_monitor_select_icon2));
                }
            } else {
                if (entity.isHasAlarm()) {
                    entity.getMarker().setIcon(BitmapDescriptorFactory.fromResource(R.drawable.river_monitor_icon));
                } else {
                    entity.getMarker().setIcon(BitmapDescriptorFactory.fromResource(R.drawable.river_monitor_icon2));
                }
            }
        }
        return true;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A zero panel height hides the collapsed strip that the detail response opened. Every
        // marker then goes back to its unselected icon.
        mLayout.setPanelHeight(0);
        for (int i = 0; i < monitorDatas.size(); i++) {
            MonitorEntity entity = monitorDatas.get(i);
            if (entity.isHasAlarm()) {
                entity.getMarker().setIcon(BitmapDescriptorFactory.fromResource(R.drawable.river_monitor_icon));
            } else {
                entity.getMarker().setIcon(BitmapDescriptorFactory.fromResource(R.drawable.river_monitor_icon2));
            }
        }
    }

    /**
     * Fills request fields based on the visitType already in p. The list request filters by river,
     * and the detail request asks for one station by monitorId with an empty subRiverId.
     */
    @Override
    protected void addParamObject(JSONObject p) throws JSONException {
        String visitType = p.optString("visitType");
        if (visitType.equals(visitTypes[0])) {
            p.put("subRiverId", gf.getRiverId());
        } else if (visitType.equals(visitTypes[1])) {
            p.put("monitorId", mEntity.getMonitorId());
            p.put("subRiverId", "");
        }
    }

    /**
     * Routes the response by comparing c with the stored Calls. The list branch rebuilds stations,
     * markers and camera framing. The detail branch fills the panel and alarm list.
     */
    @Override
    protected void initAllLayout(JSONObject object, Call c) throws Exception {
        if (c == calls[0]) {
            // Both collections are cleared before refilling, so a repeated list response does not
            // duplicate stations or skew the framing.
            monitorDatas.clear();
            latLngArray.clear();
            JSONObject jsonObject = object.optJSONObject("datas");
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.optJSONObject(i);
                MonitorEntity model = new MonitorEntity();
                //站点id
                model.setMonitorId(json.optString("monitorId"));
                //站点名称
                model.setMonitorName(json.optString("monitorName"));
                //河流id
                model.setRiverId(json.optString("subRiverId"));
                //河流名称
                model.setRiverName(json.optString("subRiverName"));
                //区域
                model.setArea(json.optString("monitorAddr"));
                //纬度
                double tLat = json.optDouble("tLat", -1);
                //经度
                double tLng = json.optDouble("tLng", -1);
                model.settLat(tLat);
                model.settLng(tLng);

                LatLng latLng = new LatLng(tLat, tLng);
                model.setLatLng(latLng);

                // A station missing either coordinate falls back to -1 and still gets a marker,
                // but only stations with both values present are counted for camera framing.
                if (tLat != -1 && tLng != -1) {
                    latLngArray.add(model.getLatLng());
                }

                //是否告警
                boolean hasAlarm = json.optBoolean("isWarning", false);
                model.setHasAlarm(hasAlarm);
                //检测因子
                JSONArray array = json.optJSONArray("desc");
                List<String> sensorArray = new ArrayList<>();
                // A missing or empty desc array leaves the sensor list empty, so parseData later
                // adds no alarms for that station.
                if (array != null && array.length() > 0) {
                    for (int j = 0; j < array.length(); j++) {
                        String value = array.optString(j);
                        sensorArray.add(value);
                    }
                }
                model.setSensorArray(sensorArray);
                monitorDatas.add(model);
                Marker marker = addMarker(model.getLatLng(), hasAlarm);
                model.setMarker(marker);
            }
            // The server may supply a view. A non-zero zoomLevel plus a centerPoint of the form
            // "lng,lat" wins. Otherwise the camera fits the stations.
            JSONObject position = jsonObject.optJSONObject("position");
            if (position != null) {
                float zoom = (float) position.optDouble("zoomLevel", 0);
                String center = position.optString("centerPoint");
                if (zoom != 0 && !TextUtils.isEmpty(center) && center.contains(",")) {
                    // centerPoint puts longitude first, so the parts are swapped: "120.1,30.2"
                    // becomes LatLng(30.2, 120.1).
                    LatLng latLng = new LatLng(Double.parseDouble(center.split(",")[1]), Double.parseDouble(center.split(",")[0]));
                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
                    aMap.animateCamera(update);
                } else {
                    moveCenter(latLngArray);
                }
            } else {
                moveCenter(latLngArray);
            }
        } else if (c == calls[1]) {
            mRiverText.setText(mEntity.getRiverName());
            mStationText.setText(new StringBuilder(mEntity.getMonitorName()).append("（").append(mEntity.getArea()).append("）"));
            JSONArray array = object.optJSONArray("datas");
            // Only the first record in datas is used; it is taken as the latest reading for the
            // station.
            if (array != null && array.length() != 0) {
                JSONObject json = array.optJSONObject(0);
                mTimeText.setText(DateUtil.getInstance().convertDay_Type(json.optString("createTime"), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
                String level = json.optString("waterQuality");
                // Codes "1" to "5" map to classes Ⅰ to Ⅴ with matching backgrounds; any other
                // value, including an empty string, shows the worst class.
                switch (level) {
                    case "1":
                        mLevelText.setText("Ⅰ类");
                        mLevelLayout.setBackgroundResource(R.drawable.round_alarm_grade_1_corners);
                        break;
                    case "2":
                        mLevelText.setText("Ⅱ类");
                        mLevelLayout.setBackgroundResource(R.drawable.round_alarm_grade_2_corners);
                        break;
                    case "3":
                        mLevelText.setText("Ⅲ类");
                        mLevelLayout.setBackgroundResource(R.drawable.round_alarm_grade_3_corners);
                        break;
                    case "4":
                        mLevelText.setText("Ⅳ类");
                        mLevelLayout.setBackgroundResource(R.drawable.round_alarm_grade_4_corners);
                        break;
                    case "5":
                        mLevelText.setText("Ⅴ类");
                        mLevelLayout.setBackgroundResource(R.drawable.round_alarm_grade_5_corners);
                        break;
                    default:
                        mLevelText.setText("劣Ⅴ类");
                        mLevelLayout.setBackgroundResource(R.drawable.round_alarm_grade_6_corners);
                        break;
                }
                datas.clear();
                // Alarm rows are derived only when the station list flagged this station as
                // warning, even if its readings exceed a threshold.
                if (mEntity.isHasAlarm()) {
                    parseData(json);
                }
                if (datas.size() == 0) {
                    mListLayout.setVisibility(View.GONE);
                } else {
                    mListLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // With no reading at all, the panel shows the worst class and an empty, hidden
                // alarm list, and the adapter is notified of the cleared data.
                mLevelText.setText("劣Ⅴ类");
                mLevelLayout.setBackgroundResource(R.drawable.round_alarm_grade_6_corners);
                datas.clear();
                mAdapter.notifyDataSetChanged();
                mListLayout.setVisibility(View.GONE);
            }
            // The panel is collapsed and then sized by alarm count: each row adds 30 to a base of
            // 195, so 2 alarms give 255 before Level1Util.dip2px. With no alarms it uses 150.
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            if (datas.size() > 0) {
                int height = 30 * datas.size() + 195;
                mLayout.setPanelHeight(Level1Util.dip2px(this, height));
            } else {
                mLayout.setPanelHeight(Level1Util.dip2px(this, 150));
            }
        }
    }

    /**
     * Adds one AlarmEntity per sensor that the station reports and whose value breaks its
     * threshold. A value absent from json reads as -999 and is skipped. diffValue is the relative
     * excess, cut (not rounded) to three decimals by the int cast: nh3 = 2.0 gives (2.0 - 1.5) /
     * 1.5 = 0.3333, then 333, then "0.333".
     */
    private void parseData(JSONObject json) {
        //溶解氧监测因子
        List<String> sensorArray = mEntity.getSensorArray();
        if (sensorArray.contains("DO")) {
            double DO = json.optDouble("DO", -999);
            // Dissolved oxygen alarms when below 3, so the difference is measured downward: DO =
            // 2.4 gives (3 - 2.4) / 3 ≈ 0.2, shown as about "0.2".
            if (DO != -999 && DO < 3) {
                AlarmEntity entity = new AlarmEntity();
                entity.setAlarmTypeCode("DO");
                entity.setAlarmType("溶解氧过低");
                entity.setStandardValue(3);
                entity.setDiffValue("" + (double) ((int) ((3 - DO) / 3 * 1000)) / 1000);
                entity.setMonitorValue(DO);
                entity.setShowValue(json.optString("DO"));
                datas.add(entity);
            }
        }
        if (sensorArray.contains("nh3")) {
            double nh3 = json.optDouble("nh3", -999);
            if (nh3 != -999 && nh3 > 1.5) {
                AlarmEntity entity = new AlarmEntity();
                entity.setAlarmTypeCode("nh3");
                entity.setAlarmType("氨氮超标");
                entity.setStandardValue(1.5);
                entity.setDiffValue("" + (double) ((int) ((nh3 - 1.5) / 1.5 * 1000)) / 1000);
                entity.setMonitorValue(nh3);
                entity.setShowValue(json.optString("nh3"));
                datas.add(entity);
            }
        }
        if (sensorArray.contains("tp")) {
            double tp = json.optDouble("tp", -999);
            if (tp != -999 && tp > 0.3) {
                AlarmEntity entity = new AlarmEntity();
                entity.setAlarmTypeCode("tp");
                entity.setAlarmType("总磷超标");
                entity.setStandardValue(0.3);
                entity.setDiffValue("" + (double) ((int) ((tp - 0.3) / 0.3 * 1000)) / 1000);
                entity.setMonitorValue(tp);
                entity.setShowValue(json.optString("tp"));
                datas.add(entity);
            }
        }
        if (sensorArray.contains("cod")) {
            double cod = json.optDouble("cod", -999);
            // cod = 45 gives (45 - 30) / 30 = 0.5, so diffValue is "0.5".
            if (cod != -999 && cod > 30) {
                AlarmEntity entity = new AlarmEntity();
                entity.setAlarmTypeCode("cod");
                entity.setAlarmType("化学需氧量");
                entity.setStandardValue(30);
                entity.setDiffValue("" + (double) ((int) ((cod - 30) / 30 * 1000)) / 1000);
                entity.setMonitorValue(cod);
                entity.setShowValue(json.optString("cod"));
                datas.add(entity);
            }
        }
        if (sensorArray.contains("ph")) {
            double ph = json.optDouble("ph", -999);
            // pH alarms outside the 6 to 9 band on either side. No ratio is computed, so diffValue
            // holds fixed text and the standard value is recorded as the lower bound 6.
            if (ph != -999 && (ph > 9 || ph < 6)) {
                AlarmEntity entity = new AlarmEntity();
                entity.setAlarmTypeCode("ph");
                entity.setAlarmType("PH值超标");
                entity.setStandardValue(6);
                entity.setDiffValue("超出范围");
                entity.setMonitorValue(ph);
                entity.setShowValue(json.optString("ph"));
                datas.add(entity);
            }
        }
        // One notify after all checks refreshes the list with every alarm row added above.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * With no usable station positions, the camera falls back to geocoding the city name. One
     * position recenters without changing zoom. Two or more are fitted into bounds with padding
     * 200 and animated.
     */
    private void moveCenter(List<LatLng> latLngArray) {
        if (latLngArray.size() == 0) {
            getCityPoint(gf.getCityName());
            return;
        } else if (latLngArray.size() == 1) {
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLngArray.get(0)));
        } else {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < latLngArray.size(); i++) {
                builder.include(latLngArray.get(i));
            }
            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(builder.build(), 200);
            aMap.animateCamera(update);
        }
    }

    private Marker addMarker(LatLng latLng, boolean hasAlarm) {
        // Alarm stations get the first icon and the rest get the second; onMarkerClick and
        // onMapClick use the same pairing for the unselected state.
        int id = R.drawable.river_monitor_icon;
        if (!hasAlarm) {
            id = R.drawable.river_monitor_icon2;
        }
        // Centering the anchor at 0.5, 0.5 places the icon's middle on the station's position.
        MarkerOptions options = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(id)).anchor(0.5f, 0.5f).position(latLng).draggable(false);
        return aMap.addMarker(options);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
        mapview.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，暂停地图的绘制
        mapview.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，重新绘制加载地图
        mapview.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，保存地图当前的状态
        mapview.onSaveInstanceState(outState);
    }

    /**
     * 根据城市名称将其定位到城市中心点
     *
     * @param cityName 城市名称
     */
    private void getCityPoint(String cityName) {
        // An empty city name is replaced with a fixed default city so the geocode query always has
        // text.
        if (TextUtils.isEmpty(cityName)) {
            cityName = "北京市";
        }
        GeocodeSearch geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
                // rCode 为 1000，说明是成功的
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null && geocodeResult.getGeocodeAddressList().size() > 0) {
                        GeocodeAddress geocodeAddress = geocodeResult.getGeocodeAddressList().get(0);
                        double latitude = geocodeAddress.getLatLonPoint().getLatitude();
                        double longitude = geocodeAddress.getLatLonPoint().getLongitude();
                        LatLng latLng = new LatLng(latitude, longitude);
                        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 13);
                        aMap.animateCamera(update);
                    }
                }
            }

            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {

            }
        });
        // The search is asynchronous, so the camera moves later from the listener, after this
        // method has already returned.
        GeocodeQuery geocodeQuery = new GeocodeQuery(cityName.trim(), "29");
        geocodeSearch.getFromLocationNameAsyn(geocodeQuery);
    }
}
