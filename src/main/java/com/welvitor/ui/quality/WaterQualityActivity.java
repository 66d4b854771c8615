/*
 * Shows a map of water-quality monitoring stations for the current sub-river, plus a sliding panel
 * with the selected station's latest reading. Once the map has loaded, a station request runs. Its
 * response builds a MonitorEntity and a marker for each station and then frames the camera.
 * Clicking a marker stores that station in mEntity and sends a detail request. The detail response
 * fills the panel, grades the water and, for alarmed stations, lists the sensor readings that pass
 * fixed limits. Both requests go through the base activity: addParamObject adds parameters by
 * visit type, and initAllLayout tells responses apart by comparing the returned Call with the
 * stored ones.
 */
package com.welvitor.ui.quality;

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
import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.level1.Level1Util;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.home.entity.MonitorEntity;
import com.welvitor.ui.quality.adapter.RiverAlarmAdapter;
import com.welvitor.ui.quality.entity.AlarmEntity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaterQualityActivity extends BaseActivity implements View.OnClickListener,AMap.OnMarkerClickListener,AMap.OnMapClickListener{

    private MapView mapview;
    private AMap aMap;

    private TextView mRiverText;
    private TextView mStationText;
    private TextView mTimeText;
    private TextView mLevelText;
    private LinearLayout mLevelLayout;
    private LinearLayout mHistoryLayout;
    private LinearLayout mListLayout;

    private ListView mListView;
    private RiverAlarmAdapter mAdapter;
    /**
     * Backing list of the alarm adapter; it is cleared and refilled on each detail response, so
     * the adapter always shows rows for the current station only.
     */
    private List<AlarmEntity> datas = new ArrayList<>();

    private SlidingUpPanelLayout mLayout;
    /**
     * The station whose details are shown, set on marker click; the detail request parameters and
     * both panel buttons read it, so it must be set before any of them run.
     */
    private MonitorEntity mEntity;

    /**
     * Index 0 selects the station-list request and index 1 the per-station detail request; calls
     * uses the same indices so responses can be matched.
     */
    private String[] visitTypes = new String[]{"station","detail"};
    private Call[] calls = new Call[2];
    /**
     * One entry per station in response order, each holding its own marker; marker clicks search
     * this list to find the clicked station.
     */
    private List<MonitorEntity> monitorDatas = new ArrayList<>();
    /**
     * Only coordinates where neither tLat nor tLng is -1; used solely to frame the camera.
     */
    private List<LatLng> latLngArray = new ArrayList<>();

    @Override
    protected void initView(FrameLayout frameLayout) {
        mTitleTv.setText("监测点");
        View view = View.inflate(this, R.layout.activity_water_quality,null);
        frameLayout.addView(view);
        initParam();
    }

    @Override
    protected void getSystemState(Bundle savedInstanceState) {
        super.getSystemState(savedInstanceState);
        // MapView needs its lifecycle forwarded, and onCreate must come before getMap; mapview is
        // expected to be already found in initParam.
        mapview.onCreate(savedInstanceState);
        aMap = mapview.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapClickListener(this);
        // Stations are requested only after the map reports loaded, so that adding markers and
        // moving the camera in the response act on a ready map.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                calls[0] = queryData(visitTypes[0],"riverMonitor",1);
            }
        });
    }

    private void initParam(){

        mapview = findViewById(R.id.map_view);

        mRiverText = findViewById(R.id.river_text);
        mStationText = findViewById(R.id.station_text);
        mTimeText = findViewById(R.id.time_text);
        mLevelText = findViewById(R.id.level_text);
        mLevelLayout = findViewById(R.id.level_layout);
        mLevelLayout.setOnClickListener(this);
        mHistoryLayout = findViewById(R.id.history_layout);
        mHistoryLayout.setOnClickListener(this);
        mListLayout = findViewById(R.id.list_layout);

        mListView = findViewById(R.id.list_view);
        mAdapter = new RiverAlarmAdapter(this,datas);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Passes the clicked row's sensor code (for example "nh3") as "type" to the
                // analysis screen.
                bundle.putString("type",datas.get(position).getAlarmTypeCode());
                forward(WaterQualityActivity.this,bundle,ReasonAnalysisActivity.class,false,ANIM_TYPE.LEFT);
            }
        });

        mLayout = findViewById(R.id.sliding_layout);
        // Hidden at start; it becomes COLLAPSED only after a detail response, so the level and
        // history buttons cannot be used before a station is chosen.
        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

    }

    @Override
    protected void getBundles(Bundle bundle) {

    }

    @Override
    public void onClick(View v) {
        // Both branches read mEntity, relying on a marker click having set it.
        if(v.equals(mLevelLayout)){
            Bundle bundle = new Bundle();
            bundle.putString("monitorId",mEntity.getMonitorId());
            bundle.putString("monitorName",mEntity.getMonitorName());
            forward(this,bundle, WaterQualityDetailActivity.class,false,ANIM_TYPE.LEFT);
        }else if(v.equals(mHistoryLayout)){
            Bundle bundle = new Bundle();
            bundle.putString("id",mEntity.getMonitorId());
            bundle.putString("monitorName",mEntity.getMonitorName());
            bundle.putString("riverName",mEntity.getRiverName());
            forward(this,bundle, RiverAlarmHistoryActivity.class,false,ANIM_TYPE.LEFT);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Repaints every marker on each click: the clicked one gets a select icon and all others
        // get the normal icon, each picked by the station's alarm state. Only one marker is shown
        // as selected at a time.
        for(int i = 0;i<monitorDatas.size();i++){
            MonitorEntity entity = monitorDatas.get(i);
            if(entity.getMarker().equals(marker)){
                // mEntity must be set before queryData, because addParamObject reads its monitorId
                // for the detail request.
                mEntity = entity;
                calls[1] = queryData(visitTypes[1],"riverWaterQuality",1);
                if(entity.isHasAlarm()){
                    entity.getMarker().setIcon(BitmapDescriptorFactory
                            .fromResource(R.drawable.river_monitor_select_icon));
                }else{
                    entity.getMarker().setIcon(BitmapDescriptorFactory
                            .fromResource(R.drawable.river_monitor_select_icon2));
                }
            }else{
                if(entity.isHasAlarm()){
                    entity.getMarker().setIcon(BitmapDescriptorFactory
                            .fromResource(R.drawable.river_monitor_icon));
                }else{
                    entity.getMarker().setIcon(BitmapDescriptorFactory
                            .fromResource(R.drawable.river_monitor_icon2));
                }
            }
        }
        // Returning true marks the click as handled by this listener, so the map's default marker
        // behaviour is not applied.
        return true;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Collapses the panel to zero height and resets all markers to unselected icons. mEntity
        // is kept, so the panel buttons still refer to the last station.
        mLayout.setPanelHeight(0);
        for(int i = 0;i<monitorDatas.size();i++){
            MonitorEntity entity = monitorDatas.get(i);
            if(entity.isHasAlarm()){
                entity.getMarker().setIcon(BitmapDescriptorFactory
                        .fromResource(R.drawable.river_monitor_icon));
            }else{
                entity.getMarker().setIcon(BitmapDescriptorFactory
                        .fromResource(R.drawable.river_monitor_icon2));
            }
        }
    }

    @Override
    protected void addParamObject(JSONObject params) throws JSONException {
        // The visitType already in params decides which extra fields are added; an unknown type
        // adds nothing.
        String visitType = params.optString("visitType");
        if(visitType.equals(visitTypes[0])){ //水系监测点
            params.put("subRiverId",
                    ((MainApplication)getApplication()).getGlobalField().getRiverId());
            // Page 1 with Integer.MAX_VALUE as page size asks for all stations in a single
            // response.
            params.put("pageNo",1);
            params.put("pageSize",Integer.MAX_VALUE);
        }else if(visitType.equals(visitTypes[1])){
            params.put("monitorId",mEntity.getMonitorId());
        }
    }

    @Override
    protected void initAllLayout(JSONObject object, Call call) throws Exception {
        // Responses are identified by Call identity, so a reply to an older request that has since
        // been replaced in calls matches neither branch and is ignored.
        if(call == calls[0]){
            monitorDatas.clear();
            latLngArray.clear();
            JSONObject datasObj = object.optJSONObject("datas");
            JSONArray jsonArray = datasObj.optJSONArray("list");
            for(int i = 0;i<jsonArray.length();i++){
                JSONObject obj = jsonArray.optJSONObject(i);
                MonitorEntity monitorEntity = new MonitorEntity();
                monitorEntity.setMonitorId(obj.optString("monitorId"));
                monitorEntity.setMonitorName(obj.optString("monitorName"));
                monitorEntity.setRiverId(obj.optString("subRiverId"));
                monitorEntity.setRiverName(obj.optString("subRiverName"));
                monitorEntity.setArea(obj.optString("monitorAddr"));
                // A missing or non-numeric coordinate defaults to -1. Such a station still gets a
                // marker at that value but is left out of latLngArray, so it does not affect
                // camera framing.
                double lat = obj.optDouble("tLat",-1);
                double lng = obj.optDouble("tLng",-1);
                monitorEntity.settLat(lat);
                monitorEntity.settLng(lng);
                monitorEntity.setLatLng(new LatLng(lat,lng));
                if(lat != -1 && lng != -1){
                    latLngArray.add(monitorEntity.getLatLng());
                }
                boolean hasAlarm = obj.optBoolean("isWarning",false);
                monitorEntity.setHasAlarm(hasAlarm);

                JSONArray descArray = obj.optJSONArray("desc");
                List<String> sensorArray = new ArrayList<>();
                if(descArray != null && descArray.length() > 0){
                    for(int k = 0;k<descArray.length();k++){
                        // optString turns each entry into a sensor code; parseData later checks
                        // these codes to decide which readings to test.
                        sensorArray.add(descArray.optString(k));
                    }
                }
                monitorEntity.setSensorArray(sensorArray);

                monitorDatas.add(monitorEntity);
                // The marker is created after the entity is added and is stored on it, linking
                // marker clicks back to the station.
                monitorEntity.setMarker(addMarker(monitorEntity.getLatLng(),hasAlarm));
            }
            moveCenter(latLngArray);
        }else if(call == calls[1]){
            // The river and station header is set before the empty-data check, so it updates even
            // when no reading comes back. Example header: monitorName followed by the area in
            // full-width parentheses.
            mRiverText.setText(mEntity.getRiverName());
            mStationText.setText(new StringBuilder(mEntity.getMonitorName())
                    .append("（").append(mEntity.getArea()).append("）"));
            JSONArray array = object.optJSONArray("datas");
            // With no reading the method returns early, leaving the panel's state and height as
            // they were.
            if(array == null || array.length() == 0){
                PromptUtils.instance.displayToastString(this,false,"没有相关数据！");
                return;
            }
            // Only the first element of datas is used as the current reading.
            JSONObject obj = array.optJSONObject(0);
            // Reformats createTime from the pattern with seconds to one without; for example
            // "2020-05-01 08:30:15" becomes "2020-05-01 08:30".
            mTimeText.setText(DateUtil.getInstance().convertDay_Type(obj.
                    optString("createTime"),"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH:mm"));
            // Codes "1" to "5" map to grades Ⅰ to Ⅴ and their backgrounds. Any other value,
            // including an empty or missing one, falls to the default lowest grade.
            switch (obj.optString("waterQuality")){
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
            // Cleared before parsing so that stale alarm rows from the previous station never
            // remain. parseData runs only for stations flagged as alarmed.
            datas.clear();
            if(mEntity.isHasAlarm()){
                mListLayout.setVisibility(View.VISIBLE);
                parseData(obj);
            }else{
                mListLayout.setVisibility(View.GONE);
            }
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            if(datas.size() > 0){
                // Panel height grows by 30 dp per alarm row; for example, 2 rows give 154 + 39 +
                // 60 = 253 dp. With no rows, including an alarmed station whose readings pass all
                // limits, it stays at 150 dp.
                int height = 154 + 39 + 30*datas.size();
                mLayout.setPanelHeight(Level1Util.dip2px(this,height));
            }else{
                mLayout.setPanelHeight(Level1Util.dip2px(this,150));
            }
        }
    }

    /**
     * Tests each sensor listed for mEntity against a fixed limit and adds an AlarmEntity for each
     * failing one. Rows come out in the order DO, nh3, tp, cod, ph.
     */
    private void parseData(JSONObject obj){
        List<String> sensorArray = mEntity.getSensorArray();

        if(sensorArray.contains("DO")){
            double standardValue = 3.0;
            // -999 is the default when the key is missing or not numeric, and such readings are
            // skipped. A reported value of exactly -999 would be skipped as well.
            double monitorValue = obj.optDouble("DO",-999);
            // Dissolved oxygen alarms when it is below the limit; all the other limit checks alarm
            // when the value is above.
            if(monitorValue != -999 && monitorValue < standardValue){
                AlarmEntity alarmEntity = new AlarmEntity();
                alarmEntity.setAlarmTypeCode("DO");
                alarmEntity.setAlarmType("溶解氧过低");
                alarmEntity.setStandardValue(standardValue);
                // Relative shortfall, truncated to three decimals by the int cast. For example, DO
                // 2.4 gives (3.0 - 2.4) / 3.0 * 1000, about 200.00000000000003, which truncates to
                // 200 and becomes "0.2".
                String cutValue = String.valueOf(((int)((standardValue - monitorValue)/standardValue*1000))/1000.0);
                alarmEntity.setDiffValue(cutValue);
                alarmEntity.setMonitorValue(monitorValue);
                // The raw JSON text is kept for display alongside the parsed double.
                alarmEntity.setShowValue(obj.optString("DO"));
                datas.add(alarmEntity);
            }
        }

        if(sensorArray.contains("nh3")){
            double standardValue = 1.5;
            double monitorValue = obj.optDouble("nh3",-999);
            if(monitorValue != -999 && monitorValue > standardValue){
                AlarmEntity alarmEntity = new AlarmEntity();
                alarmEntity.setAlarmTypeCode("nh3");
                alarmEntity.setAlarmType("氨氮超标");
                alarmEntity.setStandardValue(standardValue);
                // Relative excess over the limit, truncated the same way. For example, nh3 1.8
                // gives (1.8 - 1.5) / 1.5 * 1000, about 200.00000000000003, which truncates to 200
                // and becomes "0.2".
                String cutValue = String.valueOf(((int)((monitorValue - standardValue)/standardValue*1000))/1000.0);
                alarmEntity.setDiffValue(cutValue);
                alarmEntity.setMonitorValue(monitorValue);
                alarmEntity.setShowValue(obj.optString("nh3"));
                datas.add(alarmEntity);
            }
        }

        if(sensorArray.contains("tp")){
            double standardValue = 0.3;
            double monitorValue = obj.optDouble("tp",-999);
            if(monitorValue != -999 && monitorValue > standardValue){
                AlarmEntity alarmEntity = new AlarmEntity();
                alarmEntity.setAlarmTypeCode("tp");
                alarmEntity.setAlarmType("总磷超标");
                alarmEntity.setStandardValue(standardValue);
                String cutValue = String.valueOf(((int)((monitorValue - standardValue)/standardValue*1000))/1000.0);
                alarmEntity.setDiffValue(cutValue);
                alarmEntity.setMonitorValue(monitorValue);
                alarmEntity.setShowValue(obj.optString("tp"));
                datas.add(alarmEntity);
            }
        }

        if(sensorArray.contains("cod")){
            double standardValue = 30;
            double monitorValue = obj.optDouble("cod",-999);
            if(monitorValue != -999 && monitorValue > standardValue){
                AlarmEntity alarmEntity = new AlarmEntity();
                alarmEntity.setAlarmTypeCode("cod");
                alarmEntity.setAlarmType("化学需氧量");
                alarmEntity.setStandardValue(standardValue);
                // For example, cod 45 gives (45 - 30) / 30 * 1000 = 500, which becomes "0.5".
                String cutValue = String.valueOf(((int)((monitorValue - standardValue)/standardValue*1000))/1000.0);
                alarmEntity.setDiffValue(cutValue);
                alarmEntity.setMonitorValue(monitorValue);
                alarmEntity.setShowValue(obj.optString("cod"));
                datas.add(alarmEntity);
            }
        }

        if(sensorArray.contains("ph")){
            double standardValue = 6;
            double monitorValue = obj.optDouble("ph",-999);
            // pH alarms outside the range 6 to 9 inclusive. standardValue stores only the lower
            // bound, and the difference is a fixed text instead of a ratio.
            if(monitorValue != -999 && (monitorValue > 9 || monitorValue < 6)){
                AlarmEntity alarmEntity = new AlarmEntity();
                alarmEntity.setAlarmTypeCode("ph");
                alarmEntity.setAlarmType("PH值超标");
                alarmEntity.setStandardValue(standardValue);
                alarmEntity.setDiffValue("超出范围");
                alarmEntity.setMonitorValue(monitorValue);
                alarmEntity.setShowValue(obj.optString("ph"));
                datas.add(alarmEntity);
            }
        }
        // Refreshes the list once after all sensors are checked.
        mAdapter.notifyDataSetChanged();

    }

    private void moveCenter(List<LatLng> latLngList) {
        // With no usable coordinates the camera falls back to the configured city. With one point
        // it recentres and keeps the zoom. With several it fits all of them inside the view with
        // 200 px of padding.
        if(latLngList.size() == 0){
            MainApplication application = (MainApplication) getApplication();
            String cityName = application.getGlobalField().getCityName();
            getCityPoint(cityName);
        }else if(latLngList.size() == 1){
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLngList.get(0)));
        }else{
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < latLngList.size(); i++) {
                builder.include(latLngList.get(i));
            }
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 200));
        }
    }

    private Marker addMarker(LatLng latLng, boolean hasAlarm){
        int iconId;
        if(hasAlarm){
            iconId = R.drawable.river_monitor_icon;
        }else{
            iconId = R.drawable.river_monitor_icon2;
        }
        // A 0.5, 0.5 anchor centres the icon on the station point. Markers are not draggable, so
        // their positions stay the response coordinates.
        MarkerOptions options = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(iconId))
                .anchor(0.5f,0.5f).position(latLng).draggable(false);
        return aMap.addMarker(options);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The remaining overrides forward lifecycle and state-saving events to the MapView, which
        // needs them to manage its rendering and restore state.
        mapview.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapview.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapview.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapview.onSaveInstanceState(outState);
    }

    private void getCityPoint(String cityName){
        // A null or empty city is replaced with a fixed city name, so a geocode query is always
        // sent.
        if(TextUtils.isEmpty(cityName)){
            cityName = "北京市";
        }

        GeocodeSearch search = new GeocodeSearch(this);
        search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
                // Only a success code with at least one address moves the camera, centring on the
                // first match at zoom 13. Any failure or empty result leaves the camera unchanged.
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null &&
                            geocodeResult.getGeocodeAddressList().size() > 0) {
                        GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
                        double lat = address.getLatLonPoint().getLatitude();
                        double lng = address.getLatLonPoint().getLongitude();
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 13);
                        aMap.animateCamera(cameraUpdate);
                    }
                }
            }
        });
        cityName = cityName.trim();
        // The search is asynchronous, so the camera moves later, in onGeocodeSearched, after this
        // method has returned.
        search.getFromLocationNameAsyn(new GeocodeQuery(cityName,"29"));
    }
}
