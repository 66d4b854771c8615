/*
 * Shows nearby rivers on an AMap map. Once the map finishes loading, one request fetches every
 * river in the current city, and initAllLayout turns the reply into RiverEntity objects, drawing a
 * polyline and a midpoint marker for each. datas, polyLines and markers share indices, with null
 * placeholders for rivers lacking coordinates, so a clicked marker's index picks its river.
 * onMarkerClick stores that index in currentPosition, and getInfoWindow and onInfoWindowClick read
 * it afterwards. The camera is then fitted to all drawn lines, or moved to the city when none
 * exist.
 */
package com.welvitor.ui.river;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.fusion.GlobalField;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.home.RiverInfoActivity;
import com.welvitor.ui.river.entity.RiverEntity;
import com.welvitor.utils.MapUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近河道（地图模式）
 */
public class RiverMapActivity extends BaseActivity implements AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener {

    /**
     * The lifecycle overrides below forward onCreate, onResume, onPause, onSaveInstanceState and
     * onDestroy to this view.
     */
    private MapView mapview;

    private AMap aMap;

    /**
     * An empty cityCode suppresses the request after map load; cityName is used to centre on the
     * city when no river line can be drawn.
     */
    private String cityCode,cityName;

    /**
     * Index i here, in polyLines and in markers describes the same river; polyLines and markers
     * hold null for a river without a coordinate string.
     */
    private List<RiverEntity> datas = new ArrayList<>();

    private List<Polyline> polyLines = new ArrayList<>();

    private List<Marker> markers = new ArrayList<>();

    /**
     * Index into markers of the last matched marker; it stays -1 until a marker is found, which
     * keeps the info window closed.
     */
    private int currentPosition = -1;

    @Override
    protected void getBundles(Bundle bundle) {
        // Both values come from the application-wide GlobalField; the incoming bundle is not read.
        GlobalField globalField = ((MainApplication)getApplication()).getGlobalField();
        cityCode = globalField.getCityCode();
        cityName = globalField.getCityName();
    }

    @Override
    protected void initView(FrameLayout mContentFrame) {
        mTitleTv.setText("附近河道");
        //地图<->列表（图标）
        mRightButton.setImageResource(R.drawable.river_map_switch_icon);
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No bundle is passed because the list activity reads the city code from
                // GlobalField itself.
                forward(RiverMapActivity.this,null,RiverMapListActivity.class,false, ANIM_TYPE.LEFT);
            }
        });

        View mParentRoot = View.inflate(this, R.layout.activity_river_map,null);
        mContentFrame.addView(mParentRoot);

        mapview = findViewById(R.id.map_view);
    }

    @Override
    protected void getSystemState(Bundle savedInstanceState) {
        super.getSystemState(savedInstanceState);
        // The MapView gets its own onCreate before getMap is used, and every listener below
        // attaches to that map.
        mapview.onCreate(savedInstanceState);
        aMap = mapview.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setOnMarkerClickListener(this);
        // The river request waits for the map to finish loading, so the polylines, markers and
        // camera move in initAllLayout draw on a ready map.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                if(!TextUtils.isEmpty(cityCode)){
                    // The empty visitType is not read by this class's addParamObject, which always
                    // asks for page 1 with pageSize Integer.MAX_VALUE, so one reply holds every
                    // river.
                    queryData("","user/nearRiverInfoList",1);
                }
            }
        });
        aMap.setInfoWindowAdapter(this);
        aMap.setOnInfoWindowClickListener(this);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A linear search by equality finds the clicked marker's index; null slots from rivers
        // without coordinates are skipped.
        for(int i=0;i<markers.size();i++){
            if(markers.get(i) != null && markers.get(i).equals(marker)){
                currentPosition = i;
                break;
            }
        }
        // A second click on an open marker closes its window; returning true consumes the event,
        // so the map's default marker handling does not also run.
        if (marker.isInfoWindowShown()){
            marker.hideInfoWindow();
        }else {
            if(currentPosition != -1){
                marker.showInfoWindow();
            }
        }
        return true;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View infoWindow = View.inflate(this,R.layout.river_map_info_window,null);
        TextView chiefText = infoWindow.findViewById(R.id.chief_text);
        TextView nameText = infoWindow.findViewById(R.id.name_text);
        TextView areaText = infoWindow.findViewById(R.id.area_text);
        TextView infoText = infoWindow.findViewById(R.id.info_text);

        // The marker argument is not used; the content comes from the river at currentPosition,
        // which onMarkerClick set before showing the window.
        RiverEntity entity = datas.get(currentPosition);
        if(TextUtils.isEmpty(entity.getRiverChief())){
            chiefText.setText("未知");
        }else {
            chiefText.setText(entity.getRiverChief());
        }
        nameText.setText(entity.getRiverName());

        String areaName = entity.getAreaName();
        // Missing area or length values are shown as "-" rather than left blank next to their
        // labels.
        areaName = TextUtils.isEmpty(areaName) ? "-" : areaName;
        areaText.setText("责任主体："+areaName);

        String length = entity.getLength();
        length = TextUtils.isEmpty(length) ? "-" : length;
        infoText.setText("长度："+length+"公里");
        return infoWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // getInfoWindow already returns the complete window view, so no separate content view is
        // supplied.
        return null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        if(currentPosition != -1){
            Bundle bundle = new Bundle();
            // The whole entity goes to the detail page under the key "river"; putSerializable
            // requires RiverEntity to be Serializable.
            bundle.putSerializable("river",datas.get(currentPosition));
            forward(this,bundle, RiverInfoActivity.class,false,ANIM_TYPE.LEFT);
        }
    }

    @Override
    protected void addParamObject(JSONObject obj) throws JSONException {
        // Integer.MAX_VALUE as page size on page 1 asks for every river of the area at once; map
        // mode has no paging.
        obj.put("pageSize",Integer.MAX_VALUE);
        obj.put("pageNo",1);
        // The area code is read again from GlobalField rather than taken from the cityCode field.
        String cityCode = ((MainApplication)getApplication()).getGlobalField().getCityCode();
        obj.put("areaCode",cityCode);
    }

    @Override
    protected void initAllLayout(JSONObject bodyObj, Call call) throws Exception {
        JSONObject dataObj = bodyObj.optJSONObject("datas");
        JSONArray jsons = dataObj.optJSONArray("list");
        // With an empty or absent list, the method returns before any camera move, so the map
        // keeps its current view.
        if(jsons == null || jsons.length() == 0){
            return;
        }
        for(int i=0;i<jsons.length();i++){
            JSONObject riverObj = jsons.optJSONObject(i);
            RiverEntity entity = new RiverEntity();
            entity.setRiverId(riverObj.optString("subRiverId"));
            entity.setRiverName(riverObj.optString("riverName"));
            entity.setLength(riverObj.optString("length"));
            entity.setStartEndPoint(riverObj.optString("startEndPoint"));
            entity.setRiverChief(riverObj.optString("userName"));
            entity.setSheriff(riverObj.optString("sheriffName"));
            entity.setSuperviseTel(riverObj.optString("superviseTel"));
            entity.setComplaintsTel(riverObj.optString("complaintsTel"));
            entity.setOrgName(riverObj.optString("orgName"));
            entity.setAreaName(riverObj.optString("areaName"));
            entity.setLngLatStr(riverObj.optString("tLngLatStr"));
            entity.setGrade(riverObj.optString("grade"));
            // Index i is passed so the line and marker land at the same position as this entity in
            // datas.
            parseRiverData(i,entity.getLngLatStr());

            datas.add(entity);
        }
        // A non-empty datas can still hold only rivers without coordinates; moveCenter handles
        // that case itself.
        if(datas.size() != 0){
            moveCenter();
        }else {
            //视野移至所在地市
            MapUtil.moveCityPoint(this,cityName,aMap);
        }
    }

    /**
     * Each pair is "lng,lat" separated by ";", with longitude first. For example,
     * "120.1,30.2;120.3,30.4" yields LatLng(30.2,120.1) and LatLng(30.4,120.3). A malformed pair
     * throws from parseDouble or the array index, and the exception leaves initAllLayout.
     */
    private void parseRiverData(int index,String lngLatStr){
        // Null placeholders keep polyLines and markers aligned with datas when a river has no
        // coordinates.
        if(TextUtils.isEmpty(lngLatStr)){
            polyLines.add(index,null);
            markers.add(index,null);
            return;
        }
        List<LatLng> latLngs = new ArrayList<>();
        String[] posStrs = lngLatStr.split(";");
        for(String str : posStrs){
            String[] lngLat = str.split(",");
            latLngs.add(new LatLng(Double.parseDouble(lngLat[1]),Double.parseDouble(lngLat[0])));
        }
        //添加河道线
        PolylineOptions options = new PolylineOptions().addAll(latLngs).width(5).color(Color.parseColor("#5557E4"));
        Polyline polyline = aMap.addPolyline(options);
        polyLines.add(index,polyline);
        //添加河道点
        LatLng pos = latLngs.get(latLngs.size()/2);
        Marker marker = addMarker(pos);
        markers.add(index,marker);
    }

    private Marker addMarker(LatLng pos) {
        // An anchor of 0.5,0.5 centres the icon on the point instead of placing its bottom edge
        // there.
        MarkerOptions markerOption = new MarkerOptions().anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.river_location_icon))
                .position(pos)
                .draggable(false);
        return aMap.addMarker(markerOption);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each lifecycle override calls the superclass first and then forwards the same event to
        // the MapView.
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapview.onSaveInstanceState(outState);
    }

    /**
     * 移动视野，使其包含全部河道线
     */
    private void moveCenter() {
        // Points of every non-null polyline go into one bounds builder, so the camera covers all
        // rivers together.
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        boolean hasPoint = false;
        for (int i=0;i<polyLines.size();i++){
            Polyline polyline = polyLines.get(i);
            if(polyline == null){
                continue;
            }
            for(int j=0;j<polyline.getPoints().size();j++){
                LatLng pos = polyline.getPoints().get(j);
                boundsBuilder.include(pos);
                hasPoint = true;
            }
        }
        // With no included point there is nothing to fit, so the view falls back to the city.
        if(!hasPoint){
            //视野移至所在地市
            MapUtil.moveCityPoint(this,cityName,aMap);
            return;
        }
        // 50 is the padding in pixels kept between the bounds and the map edges.
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 50));
    }

}
