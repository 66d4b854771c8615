/*
 * Displays sluice and pump stations as markers on an AMap map and opens a detail screen for the
 * tapped one. Once the map has loaded, a riverSluice request is issued; the reply is parsed into
 * StationEntity objects, each with its own marker, and the camera is fitted to the stations that
 * have coordinates. Marker taps set mEntity, which the info-window adapter and its click handler
 * read, so a marker must be selected before its window is built. The MapView lifecycle is
 * forwarded from the activity callbacks.
 */
package com.welvitor.ui.station;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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
import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.level1.Level1Util;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.station.entity.StationEntity;
import com.welvitor.utils.MapUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对接说明： 闸泵站
 */

public class StationActivity extends BaseActivity implements AMap.OnMarkerClickListener,
        AMap.ImageInfoWindowAdapter, AMap.OnInfoWindowClickListener, AMap.OnMapClickListener {

    /**
     * Found in initView via initParam; getSystemState and the lifecycle overrides use it, so it
     * must be set before they run.
     */
    private MapView mapview;
    private AMap aMap;
    /**
     * One entity per station of the last reply, in list order; each holds its own marker, which
     * the click handlers compare and recolor.
     */
    private List<StationEntity> array = new ArrayList<>();
    /**
     * Positions of only those stations whose latitude and longitude were both present, used just
     * for centering the camera.
     */
    private List<LatLng> latLngArray = new ArrayList<>();
    /**
     * Station whose marker was tapped last; null until the first marker click, and map clicks do
     * not clear it.
     */
    private StationEntity mEntity;

    @Override
    protected void getBundles(Bundle bundle) {

    }

    @Override
    protected void initView(FrameLayout frameLayout) {
        mTitleTv.setText("闸泵站");
        View mLayoutView = View.inflate(this, R.layout.activity_station, null);
        frameLayout.addView(mLayoutView);
        initParam();
    }

    @Override
    protected void getSystemState(Bundle savedInstanceState) {
        super.getSystemState(savedInstanceState);
        // The map view gets the saved state before getMap is called; mapview comes from initView,
        // so this relies on that having run first.
        mapview.onCreate(savedInstanceState);
        aMap = mapview.getMap();
        // 设置地图组件
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // 设置点击事件
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapClickListener(this);
        // 设置覆盖物信息
        aMap.setInfoWindowAdapter(this);
        aMap.setOnInfoWindowClickListener(this);
        // The station request waits for the map to load, so the markers and camera move made in
        // initAllLayout act on a ready map.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                queryData("", "riverSluice", 1);
            }
        });
    }

    private void initParam() {
        mapview = (MapView) findViewById(R.id.map_view);
    }

    /**
     * Walks every station: the tapped marker gets the highlighted icon and becomes mEntity, all
     * others revert to the normal icon. Returning true marks the click as handled, so the info
     * window is opened here explicitly.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        for (int i = 0; i < array.size(); i++) {
            StationEntity entity = array.get(i);
            if (entity.getMarker().equals(marker)) {
                mEntity = entity;
                entity.getMarker().setIcon(BitmapDescriptorFactory.fromResource(R.drawable.station_icon1));
            } else {
                entity.getMarker().setIcon(BitmapDescriptorFactory.fromResource(R.drawable.station_icon));
            }
        }
        marker.showInfoWindow();
        return true;
    }

    /**
     * Builds the window from mEntity rather than the marker argument, which works because
     * onMarkerClick sets mEntity before calling showInfoWindow.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View infoWindow = View.inflate(this, R.layout.info_window_station, null);
        // Width is four fifths of the device width, e.g. 864 px on a 1080 px-wide screen; height
        // wraps the text.
        infoWindow.setLayoutParams(new LinearLayout.LayoutParams(Level1Util.getDeviceWidth(this) * 4 / 5, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView nameText = (TextView) infoWindow.findViewById(R.id.name_text);
        TextView typeText = (TextView) infoWindow.findViewById(R.id.type_text);
        TextView areaText = (TextView) infoWindow.findViewById(R.id.area_text);
        TextView waterText = (TextView) infoWindow.findViewById(R.id.water_text);
        TextView lngText = (TextView) infoWindow.findViewById(R.id.lng_text);
        TextView latText = (TextView) infoWindow.findViewById(R.id.lat_text);
        nameText.setText(mEntity.getSluiceName());
        typeText.setText(mEntity.getSluiceType());
        areaText.setText("行政区域：" + mEntity.getArea());
        waterText.setText("所属流域：" + mEntity.getRiverName());
        lngText.setText("经度：" + mEntity.gettLng());
        latText.setText("纬度：" + mEntity.gettLat());
        return infoWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public long getInfoWindowUpdateTime() {
        return 0;
    }

    /**
     * Passes the selected station's river id, sluice id and name under the keys
     * StationDetailActivity reads in getBundles.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        Bundle mBundle = new Bundle();
        mBundle.putString("riverId", mEntity.getRiverId());
        mBundle.putString("sluiceId", mEntity.getSluiceId());
        mBundle.putString("name", mEntity.getSluiceName());
        forward(this, mBundle, StationDetailActivity.class, false, ANIM_TYPE.LEFT);
    }

    /**
     * Tapping empty map closes the selected station's window if shown and resets every marker to
     * the normal icon; mEntity itself is kept.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        // 尚未选中任何站点时没有已选覆盖物
        Marker marker = mEntity == null ? null : mEntity.getMarker();
        if (marker != null && marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
        }
        for (int i = 0; i < array.size(); i++) {
            StationEntity entity = array.get(i);
            entity.getMarker().setIcon(BitmapDescriptorFactory.fromResource(R.drawable.station_icon));
        }
    }

    @Override
    protected void addParamObject(JSONObject params) throws JSONException {
        String riverId = ((MainApplication) getApplication()).getGlobalField().getRiverId();
        params.put("subRiverId", riverId);
        params.put("pageNo", 1);
        // Page 1 with a page size of Integer.MAX_VALUE asks for every station of the global river
        // id in one reply.
        params.put("pageSize", Integer.MAX_VALUE);
    }

    @Override
    protected void initAllLayout(JSONObject mJsonData, Call call) throws Exception {
        // Clearing first keeps a repeated reply from adding its stations on top of the previous
        // list.
        array.clear();
        latLngArray.clear();

        JSONArray jsonArray = mJsonData.optJSONObject("datas").optJSONArray("list");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObj = jsonArray.optJSONObject(i);
            StationEntity entity = new StationEntity();
            entity.setSluiceId(jsonObj.optString("sluiceId"));
            entity.setSluiceName(jsonObj.optString("sluiceName"));
            entity.setSluiceCode(jsonObj.optString("sluiceCode"));
            entity.setRiverId(jsonObj.optString("subRiverId"));
            entity.setRiverName(jsonObj.optString("subRiverName"));
            entity.setArea(jsonObj.optString("area"));
            entity.setSluiceType(jsonObj.optString("sluiceType"));
            entity.setGtornb(jsonObj.optString("gtornb"));
            entity.setHoistNum(jsonObj.optString("hoistNum"));
            entity.setDesignFlow(jsonObj.optString("designFlow"));
            entity.setConstrucDate(jsonObj.optString("construcDate"));
            entity.setDesignWaterLevel(jsonObj.optString("designWaterLevel"));
            // Missing coordinates default to -1; a station counts toward centering only when both
            // differ from -1, e.g. tLat 30.2 with no tLng is left out.
            double tLat = jsonObj.optDouble("tLat", -1);
            double tLng = jsonObj.optDouble("tLng", -1);
            entity.settLat(tLat);
            entity.settLng(tLng);
            entity.setLatLng(new LatLng(tLat, tLng));
            if (tLat != -1 && tLng != -1) {
                latLngArray.add(entity.getLatLng());
            }
            entity.setMarker(addMarker(entity.getLatLng()));//添加覆盖物
            array.add(entity);
        }
        moveCenter(latLngArray);//移动中心
    }

    /**
     * Picks the camera by how many positioned stations there are: none moves to the global city
     * name via MapUtil, one centers on it at zoom 13, and two or more fit a box around all of them
     * with 200 px padding.
     */
    private void moveCenter(List<LatLng> latLngArray) {
        if (latLngArray.size() == 0) {
            String city = ((MainApplication) getApplication()).getGlobalField().getCityName();
            MapUtil.moveCityPoint(this, city, aMap);
        } else if (latLngArray.size() == 1) {
            CameraPosition camera = new CameraPosition(latLngArray.get(0), 13, 0, 0);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(camera);
            aMap.animateCamera(cameraUpdate);
        } else {
            LatLngBounds.Builder b = new LatLngBounds.Builder();
            for (int i = 0; i < latLngArray.size(); i++) {
                b.include(latLngArray.get(i));
            }
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(b.build(), 200);
            aMap.animateCamera(cameraUpdate);
        }
    }

    /**
     * Adds a non-draggable marker with the normal icon; the returned Marker is what onMarkerClick
     * later compares against.
     */
    private Marker addMarker(LatLng latLng) {
        MarkerOptions option = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.station_icon))
                .position(latLng)
                .draggable(false);
        return aMap.addMarker(option);
    }

    /**
     * These overrides forward destroy, pause, resume and state saving to the MapView after the
     * base handling.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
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
}
