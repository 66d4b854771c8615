/*
 * Shows pollution sources as markers on an AMap map and opens a detail page for the one the user
 * picks. initView inflates the layout and finds the MapView. getSystemState then creates the map,
 * sets its gestures and listeners, and calls queryData once the map has loaded. initAllLayout
 * turns the returned list into PollutionEntity objects, each with its own marker, and moves the
 * camera to fit them. A marker click sets mEntity, the info window is built from mEntity, and
 * clicking the window forwards its ids.
 */
package com.welvitor.ui.home.pollution;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.welvitor.ui.home.pollution.entity.PollutionEntity;
import com.welvitor.utils.MapUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 污染源地图页面
 *
 */
public class PollutionActivity extends BaseActivity implements AMap.OnMarkerClickListener, AMap.ImageInfoWindowAdapter, AMap.OnInfoWindowClickListener, AMap.OnMapClickListener{
    /**
     * Set by initParam during initView; getSystemState calls onCreate on it, so it must run after
     * initView or it throws a NullPointerException.
     */
    private MapView mapview;
    private AMap aMap;
    /**
     * The currently selected source; null until a marker is clicked, and still set after a map
     * click clears the highlights.
     */
    private PollutionEntity mEntity;

    /**
     * One entry per item in the last response, each holding its own marker; the click handlers
     * find the selected marker by walking this list.
     */
    private List<PollutionEntity> array = new ArrayList<>();
    /**
     * Holds only coordinates that parsed, and is used solely to choose the camera view.
     */
    private List<LatLng> latLngArray = new ArrayList<>();

    @Override
    protected void initView(FrameLayout content_layout) {
        mTitleTv.setText("污染源");
        View.inflate(this, R.layout.activity_pollution, content_layout);
        initParam();
    }

    // 在适合的位置调用此方法获取地图控制器
    @Override
    protected void getSystemState(final Bundle savedInstanceState) {
        super.getSystemState(savedInstanceState);
        // MapView must get onCreate with the saved state before its map is used; the other
        // lifecycle calls are forwarded at the end of the class.
        mapview.onCreate(savedInstanceState);
        aMap = mapview.getMap();

        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);

        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapClickListener(this);
        aMap.setInfoWindowAdapter(this);
        aMap.setOnInfoWindowClickListener(this);

        // The query waits for the map to finish loading, so the markers and the camera move are
        // applied to a loaded map.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // 地图加载完成后查询污染源
                queryData("","riverPollution",1);
            }
        });
    }

    private void initParam(){
        mapview = (MapView) findViewById(R.id.map_view);
    }

    /**
     * 选中标记点
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Gives the clicked marker the highlighted variant of its icon and resets every other
        // marker to its plain icon; category "1" means confirmed, anything else suspected. If the
        // marker is not in array, mEntity keeps its old value.
        for (int i=0; i< array.size(); i++){
            PollutionEntity entity = array.get(i);
            if(entity.getMarker().equals(marker)){
                mEntity = entity;
                if(entity.getCategory().equals("1")){
                    entity.getMarker().setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pollution_icon1));
                } else {
                    entity.getMarker().setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pollution_suspect_icon1));
                }
            } else {
                if(entity.getCategory().equals("1")){
                    entity.getMarker().setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pollution_icon));
                } else {
                    entity.getMarker().setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pollution_suspect_icon));
                }
            }
        }
        // Returning true consumes the click, so AMap's default handling does not run and the
        // window is shown here; getInfoWindow reads mEntity, which the loop above has just set.
        marker.showInfoWindow();
        return true;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // The window is four fifths of the device width, e.g. 864 px on a 1080-px-wide screen, and
        // its height wraps its content.
        View view = View.inflate(this, R.layout.info_window_pollution, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                (int)(Level1Util.getDeviceWidth(this) * 4/ 5),
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        ImageView iconImageView = (ImageView) view.findViewById(R.id.icon);
        TextView nameTextView = (TextView) view.findViewById(R.id.name_text);
        TextView typeTextView = (TextView) view.findViewById(R.id.type_text);
        TextView areaTextView = (TextView) view.findViewById(R.id.area_text);
        TextView waterTextView = (TextView) view.findViewById(R.id.water_text);
        TextView lngTextView = (TextView) view.findViewById(R.id.lng_text);
        TextView latTextView = (TextView) view.findViewById(R.id.lat_text);
        TextView remarkTextView = (TextView) view.findViewById(R.id.remark_text);

        // The window uses the plain icons, while the selected marker itself shows the highlighted
        // one.
        if(mEntity.getCategory().equals("1")){
            iconImageView.setImageResource(R.drawable.pollution_icon);
            typeTextView.setText("确认污染源");
        } else {
            iconImageView.setImageResource(R.drawable.pollution_suspect_icon);
            typeTextView.setText("疑似污染源");
        }

        nameTextView.setText(mEntity.getPollutionName());
        areaTextView.setText("行政区域：" + mEntity.getArea());
        waterTextView.setText("所属流域：" + mEntity.getRiverName());
        // Shows the raw parsed value, so a source with a missing coordinate reads -1.0 here.
        lngTextView.setText("经度：" + mEntity.gettLng());
        latTextView.setText("纬度：" + mEntity.gettLat());
        remarkTextView.setText("说明：" + mEntity.getDesc());
        return view;
    }

    /**
     * 选中弹框，进入详情
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        // These keys are the ones PollutionDetailActivity reads in getBundles.
        Bundle args = new Bundle();
        args.putString("riverId", mEntity.getRiverId());
        args.putString("pollutionId", mEntity.getPollutionId());
        args.putString("name", mEntity.getPollutionName());
        forward(this, args, PollutionDetailActivity.class, false, ANIM_TYPE.LEFT);
    }

    /**
     * 取消标记点的选中
     */
    @Override
    public void onMapClick(com.amap.api.maps.model.LatLng latLng) {
        // mEntity stays set after this, so the next marker click replaces it.
        Marker selectMarker = mEntity != null ? mEntity.getMarker() : null;
        if(selectMarker != null){
            if (selectMarker.isInfoWindowShown()) {
                selectMarker.hideInfoWindow();
            }
        }
        // Resets every marker, the selected one included, to its plain icon.
        for (int i=0; i< array.size(); i++){
            PollutionEntity entity = array.get(i);
            if(entity.getCategory().equals("1")){
                entity.getMarker().setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pollution_icon));
            } else {
                entity.getMarker().setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pollution_suspect_icon));
            }
        }
    }

    @Override
    protected void addParamObject(JSONObject param) throws JSONException {
        param.put("subRiverId", gf.getRiverId());
        param.put("pageNo", 1);
        // Asking for one page of Integer.MAX_VALUE rows fetches the whole list at once, so no
        // paging is done.
        param.put("pageSize", Integer.MAX_VALUE);
    }

    @Override
    protected void getBundles(Bundle data) {

    }

    @Override
    protected void initAllLayout(JSONObject response, Call call) throws Exception {
        // Clearing both lists drops the entries of any earlier response before the new list is
        // parsed.
        array.clear();
        latLngArray.clear();
        // Expects both datas and datas.list to be present; if either is missing, the loop below
        // throws.
        JSONObject items = response.optJSONObject("datas");
        JSONArray array_lawbreaker = items.optJSONArray("list");
        for(int i = 0; i < array_lawbreaker.length(); i++){
            JSONObject obj = array_lawbreaker.optJSONObject(i);
            PollutionEntity model = new PollutionEntity();
            model.setPollutionId(obj.optString("pollutionId"));
            model.setPollutionName(obj.optString("pollutionName"));
            model.setRiverId(obj.optString("subRiverId"));
            model.setRiverName(obj.optString("subRiverName"));
            model.setArea(obj.optString("area"));
            // Missing coordinates default to -1. Such an item still gets a marker at that
            // position, but it is left out of latLngArray, so it does not affect centering.
            double tLat = obj.optDouble("tLat", -1);
            double tLng = obj.optDouble("tLng", -1);
            model.settLat(tLat);
            model.settLng(tLng);
            model.setLatLng(new LatLng(tLat, tLng));
            if(tLat != -1 && tLng != -1){
                latLngArray.add(model.getLatLng());
            }
            model.setCategory(obj.optString("category"));
            model.setCreateTime(obj.optString("createTime"));
            model.setDesc(obj.optString("desc"));
            model.setMarker(addMarker(model.getLatLng(), model.getCategory()));
            this.array.add(model);
        }

        moveCenter(latLngArray);
    }

    /**
     * 居中
     * @param latLngArray
     */
    private void moveCenter(List<LatLng> latLngArray) {
        // With zero points it falls back to moveCityPoint with the city name. With one point it
        // zooms to level 13 with no tilt or bearing. With two or more it fits the bounds of all
        // points with 200 px padding.
        if(latLngArray.size() == 0) {
            MapUtil.moveCityPoint(this, gf.getCityName(), aMap);
        }else if(latLngArray.size() == 1) {
            CameraUpdate cameraUpdate = CameraUpdateFactory
                    .newCameraPosition(new CameraPosition(latLngArray.get(0), 13, 0, 0));
            aMap.animateCamera(cameraUpdate);
        } else {
            LatLngBounds.Builder b = new LatLngBounds.Builder();
            for (int i = 0; i < latLngArray.size(); i++) {
                b.include(latLngArray.get(i));
            }
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 200));
        }
    }

    /**
     * optString yields "" for a missing category, so such items get the suspect icon.
     */
    private Marker addMarker(LatLng latlng, String category) {
        int iconId;
        if(category.equals("1")){
            iconId = R.drawable.pollution_icon;
        } else {
            iconId = R.drawable.pollution_suspect_icon;
        }
        MarkerOptions markerOptions = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(iconId))
                .position(latlng)
                .draggable(false);
        return aMap.addMarker(markerOptions);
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

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapview.onSaveInstanceState(outState);
    }

    @Override
    public long getInfoWindowUpdateTime() {
        return 0;
    }
}
