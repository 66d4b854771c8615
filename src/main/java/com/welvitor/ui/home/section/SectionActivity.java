/*
 * Shows river sections as markers on an AMap map and opens a detail screen for the one the user
 * picks. Once the map has loaded, it issues the "riverSection" query. initAllLayout turns each
 * list item into a SectionEntity with its own marker, then fits the camera to the valid points.
 * onMarkerClick stores the picked entity in mEntity, highlights its icon and opens its info
 * window, which getInfoWindow builds from mEntity. Clicking that window forwards the entity's ids
 * to SectionDetailActivity, and a plain map click closes the window and resets every icon.
 */
package com.welvitor.ui.home.section;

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
import com.welvitor.R;
import com.welvitor.level1.Level1Util;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.home.section.entity.SectionEntity;
import com.welvitor.utils.MapUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionActivity extends BaseActivity implements AMap.OnMarkerClickListener,
        AMap.ImageInfoWindowAdapter,AMap.OnInfoWindowClickListener,AMap.OnMapClickListener{

    /**
     * Found in initView through initParam; getSystemState and every lifecycle override below use
     * it, so it must be set before they run.
     */
    private MapView mapview;
    private AMap aMap;
    /**
     * One entry per item of the last response, each holding its own marker; onMarkerClick and
     * onMapClick find or reset icons through this list.
     */
    private List<SectionEntity> array = new ArrayList<>();
    /**
     * Holds only the points whose latitude and longitude both differ from the -1 default;
     * moveCenter fits the camera to these.
     */
    private List<LatLng> latLngArray = new ArrayList<>();
    /**
     * Section whose marker was clicked last; it is null until the first marker click and is read
     * by the info window and its click handler.
     */
    private SectionEntity mEntity;

    @Override
    protected void getBundles(Bundle bundle) {
    }

    @Override
    protected void initView(FrameLayout container) {
        mTitleTv.setText("断面");

        View.inflate(this, R.layout.activity_section, container);
        initParam();
    }

    /**
     * Creates the map view with the saved state before asking it for the map, turns off the zoom
     * buttons and the rotate and tilt gestures, and registers this activity for marker, map,
     * info-window and info-window-click events.
     */
    protected void getSystemState(Bundle savedInstanceState) {
        super.getSystemState(savedInstanceState);
        mapview.onCreate(savedInstanceState);

        aMap = mapview.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);

        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapClickListener(this);
        aMap.setInfoWindowAdapter(this);
        aMap.setOnInfoWindowClickListener(this);

        // The data request waits until the map has finished loading, so markers are added and the
        // camera is moved on a ready map.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                queryData("", "riverSection", 1);
            }
        });
    }


    private void initParam(){
        mapview = (MapView) findViewById(R.id.map_view);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Matches by marker, so only the clicked entry gets the highlighted icon and every other
        // entry goes back to the plain one.
        for (int i = 0; i < array.size(); i++) {
            SectionEntity data = array.get(i);
            if (data.getMarker().equals(marker)) {
                mEntity = data;
                data.getMarker().setIcon(BitmapDescriptorFactory.fromResource(R.drawable.section_icon1));
            } else {
                data.getMarker().setIcon(BitmapDescriptorFactory.fromResource(R.drawable.section_icon));
            }
        }
        // Returning true marks the click as handled, so the info window is opened here, after
        // mEntity already points at the clicked section.
        marker.showInfoWindow();
        return true;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View v = View.inflate(this, R.layout.info_window_section,null);
        // The window is 4/5 of the device width, e.g. 864 px on a screen 1080 px wide, and its
        // height follows the content.
        v.setLayoutParams(new LinearLayout.LayoutParams(Level1Util.getDeviceWidth(this) * 4 / 5, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView nameText = (TextView) v.findViewById(R.id.name_text);
        TextView typeText = (TextView) v.findViewById(R.id.type_text);
        TextView areaText = (TextView) v.findViewById(R.id.area_text);
        TextView waterText = (TextView) v.findViewById(R.id.water_text);
        TextView lngText = (TextView) v.findViewById(R.id.lng_text);
        TextView latText = (TextView) v.findViewById(R.id.lat_text);

        // Reads mEntity rather than the marker argument, relying on onMarkerClick having set it
        // before showInfoWindow was called.
        nameText.setText(mEntity.getSectionName());
        typeText.setText(mEntity.getAddr());
        areaText.setText("行政区域："+mEntity.getArea());
        waterText.setText("所属流域："+mEntity.getRiverName());
        lngText.setText("经度："+mEntity.gettLng());
        latText.setText("纬度："+mEntity.gettLat());

        return v;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // These three keys are the ones SectionDetailActivity reads in getBundles.
        Bundle bundle = new Bundle();
        bundle.putString("riverId",mEntity.getRiverId());
        bundle.putString("sectionId",mEntity.getSectionId());
        bundle.putString("name",mEntity.getSectionName());
        forward(this, bundle, SectionDetailActivity.class, false, ANIM_TYPE.LEFT);
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public long getInfoWindowUpdateTime() {
        return 0;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // mEntity is kept after the window closes, so the last picked section stays the one the
        // info window reads.
        Marker marker = mEntity == null ? null : mEntity.getMarker();
        if (marker != null && marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
        }
        for (int i = 0; i < array.size(); i++) {
            SectionEntity data = array.get(i);
            data.getMarker().setIcon(BitmapDescriptorFactory.fromResource(R.drawable.section_icon));
        }
    }

    @Override
    protected void addParamObject(JSONObject jObj) throws JSONException {
        // Asks for page 1 with a page size of Integer.MAX_VALUE, so the whole section list for the
        // river comes back in one response.
        jObj.put("subRiverId", gf.getRiverId());
        jObj.put("pageNo", 1);//当前页
        jObj.put("pageSize", Integer.MAX_VALUE);//每页显示的数量
    }

    @Override
    protected void initAllLayout(JSONObject obj, Call call) throws Exception {
        // Both lists are emptied first so that the camera fit and the click lookups cover only
        // this response.
        array.clear();
        latLngArray.clear();
        JSONObject datasObj = obj.optJSONObject("datas");
        JSONArray datasArray = datasObj.optJSONArray("list");
        for (int i = 0; i < datasArray.length(); i++) {
            JSONObject itemObj = datasArray.optJSONObject(i);
            SectionEntity entity = new SectionEntity();
            entity.setSectionId(itemObj.optString("sectionId"));
            entity.setSectionName(itemObj.optString("sectionName"));
            entity.setRiverId(itemObj.optString("subRiverId"));
            entity.setRiverName(itemObj.optString("subRiverName"));
            entity.setArea(itemObj.optString("area"));
            // Missing coordinates default to -1; such an entry still gets a marker at that
            // position but is left out of latLngArray, so it does not affect the camera fit.
            double tLat = itemObj.optDouble("tLat",-1);
            double tLng = itemObj.optDouble("tLng",-1);
            entity.settLat(tLat);
            entity.settLng(tLng);
            entity.setLatLng(new LatLng(tLat, tLng));

            if (tLat != -1 && tLng != -1){
                latLngArray.add(entity.getLatLng());
            }

            entity.setCategory(itemObj.optString("category"));
            entity.setAddr(itemObj.optString("addr"));

            entity.setSectionNum(itemObj.optString("sectionNum"));
            entity.setChannel(itemObj.optString("channel"));
            entity.setConstrucDate(itemObj.optString("construcDate"));
            entity.setSectionOrg(itemObj.optString("sectionOrg"));

            //添加打点
            entity.setMarker(addMarker(entity.getLatLng()));
            array.add(entity);
        }
        moveCenter(latLngArray);
    }

    /**
     * 设置中心点
     */
    private void moveCenter(List<LatLng> list){
        // With no valid point the camera goes to the city named by gf; one point is centred at
        // zoom 13 with no tilt or bearing; two or more are fitted to the bounds that hold them
        // all.
        if (list.size() == 0){
            MapUtil.moveCityPoint(this,gf.getCityName(),aMap);
        }else if (list.size() == 1){
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(list.get(0),13f,0f,0f));
            aMap.animateCamera(update);
        }else {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            //把所有点都include进去（LatLng类型）
            for (int i =0 ;i<list.size(); i++){
                builder.include(list.get(i));
            }
            // For example, points at (30.1, 120.2) and (30.3, 120.4) give bounds spanning both
            // corners, and the camera animates to show them with 200 px of padding.
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),200));
        }
    }
    /**
     * 添加点标记
     */
    private Marker addMarker(LatLng latLng) {
        // Each marker starts with the plain icon and cannot be dragged, so it stays at the parsed
        // position.
        MarkerOptions options = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.section_icon))
                .position(latLng).draggable(false);
        Marker marker = aMap.addMarker(options);
        return marker;
    }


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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapview.onSaveInstanceState(outState);
    }

}
