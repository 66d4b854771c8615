/*
 * Shows the sewage outfalls of the followed river as markers on an AMap map. initView finds the
 * MapView, and getSystemState then sets up the map and its listeners; once the map has loaded it
 * starts the outfall query. initAllLayout turns each list entry into an OutletEntity with its own
 * marker and frames the camera on the points that have coordinates. A marker tap highlights that
 * marker and stores its entity in mEntity, which the custom info window and its click (opening
 * OutletDetailActivity) read; a map tap hides the window and resets every icon.
 */
package com.welvitor.ui.outlet;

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
import com.welvitor.ui.outlet.entity.OutletEntity;
import com.welvitor.utils.MapUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutletActivity extends BaseActivity implements AMap.OnMarkerClickListener,
        AMap.ImageInfoWindowAdapter,AMap.OnInfoWindowClickListener, AMap.OnMapClickListener {



    private MapView mapview;
    private AMap aMap;

    /**
     * Entities in response order, each holding its own marker; the click handlers search this
     * list.
     */
    private List<OutletEntity> array = new ArrayList<>();
    /**
     * Holds only points that have both coordinates; used only for camera framing.
     */
    private List<LatLng> latLngArray = new ArrayList<>();

    /**
     * The outfall tapped last; null until the first marker tap.
     */
    private OutletEntity mEntity;

    @Override
    protected void getBundles(Bundle saveInstanceState) {


    }

    @Override
    protected void initView(FrameLayout frameLayout) {
        mTitleTv.setText("排污口");

        //添加布局
        View rootView = View.inflate(this, R.layout.activity_outlet, null);
        frameLayout.addView(rootView);

        initParam();
    }

    @Override
    protected void getSystemState(Bundle savedInstanceState) {
        super.getSystemState(savedInstanceState);
        mapview.onCreate(savedInstanceState);
        aMap = mapview.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setOnMarkerClickListener(this);// 设置marker点击事件监听

        aMap.setOnMapClickListener(this);
        aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
        aMap.setOnInfoWindowClickListener(this);
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // The query starts only after the map has loaded, so initAllLayout adds its
                // markers to a loaded map.
                queryData("", "sewageOutfall", 1);
            }
        });
    }

    private void initParam() {

        //获取地图控件
        mapview = (MapView)findViewById(R.id.map_view);

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only the tapped entity gets the highlighted icon, and every other marker returns to the
        // normal one.
        for(int i=0;i<array.size();i++){
            OutletEntity e = array.get(i);
            if(e.getMarker().equals(marker)){
                mEntity = e;
                e.getMarker().setIcon(BitmapDescriptorFactory.fromResource(R.drawable.outlet_icon1));
            }else{
                e.getMarker().setIcon(BitmapDescriptorFactory.fromResource(R.drawable.outlet_icon));
            }
        }

        marker.showInfoWindow();
        // Returning true consumes the tap after the info window has been opened manually.
        return true;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // The window takes four fifths of the device width; for example, 1080 px gives 864 px. Its
        // text comes from mEntity, which onMarkerClick set just before showInfoWindow.
        View inflate = View.inflate(this,R.layout.info_window_outlet,null);
        int width = Level1Util.getDeviceWidth(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width * 4/5, LinearLayout.LayoutParams.WRAP_CONTENT);
        inflate.setLayoutParams(params);
        TextView nameText = (TextView)inflate.findViewById(R.id.name_text);
        TextView typeText = (TextView)inflate.findViewById(R.id.type_text);
        TextView areaText = (TextView)inflate.findViewById(R.id.area_text);
        TextView waterText = (TextView)inflate.findViewById(R.id.water_text);
        TextView lngText = (TextView)inflate.findViewById(R.id.lng_text);
        TextView latText = (TextView)inflate.findViewById(R.id.lat_text);

        // CATEGORY "1" is a confirmed source; any other value, empty included, shows as suspected.
        if(mEntity.getCategory().equals("1")){
            typeText.setText("确认污染源");
        }else{
            typeText.setText("疑似污染源");
        }
        nameText.setText(mEntity.getOutletName());
        areaText.setText("行政区域："+mEntity.getArea());
        waterText.setText("所属流域："+mEntity.getRiverName());
        lngText.setText("经度："+mEntity.gettLng());
        latText.setText("纬度："+mEntity.gettLat());

        return inflate;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Null here, because getInfoWindow already supplies the whole window.
        return null;
    }

    @Override
    public long getInfoWindowUpdateTime() {
        return 0;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        //点击详情
        Bundle bundle = new Bundle();
        // These keys are the ones OutletDetailActivity reads in getBundles.
        bundle.putString("riverId", mEntity.getRiverId());
        bundle.putString("outletId", mEntity.getOutletId());
        bundle.putString("pollutionId", mEntity.getPollutionId());
        bundle.putString("name", mEntity.getOutletName());
        forward(this,bundle, OutletDetailActivity.class,false,ANIM_TYPE.LEFT);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        //加载保存的marker并隐藏弹窗
        Marker marker = mEntity != null ? mEntity.getMarker() : null;
        // mEntity may be null before any marker tap, so the window is hidden only when a marker
        // exists and its window is showing.
        if(marker !=null && marker.isInfoWindowShown()){
            marker.hideInfoWindow();
        }

        //恢复所有marker图标
        for(int i=0;i<array.size();i++){
            OutletEntity e = array.get(i);
            e.getMarker().setIcon(BitmapDescriptorFactory.fromResource(R.drawable.outlet_icon));
        }
    }

    @Override
    protected void addParamObject(JSONObject paramJson) throws JSONException {
        // Outfalls are requested for the globally followed river, on page 1 with Integer.MAX_VALUE
        // as page size, so all arrive at once.
        paramJson.put("subRiverId", ((MainApplication)getApplication()).getGlobalField().getRiverId());
        paramJson.put("pageNo",1);
        paramJson.put("pageSize",Integer.MAX_VALUE);
    }

    @Override
    protected void initAllLayout(JSONObject jsonObject, Call call) throws Exception {
        // Both lists are cleared so a repeated response does not duplicate entities or framing
        // points.
        array.clear();
        latLngArray.clear();
        JSONObject datasObj = jsonObject.optJSONObject("datas");
        JSONArray list = datasObj.optJSONArray("list");

        //add marker
        for(int i=0;i<list.length();i++){
            JSONObject obj = list.optJSONObject(i);
            OutletEntity entity = new OutletEntity();
            entity.setOutletId(obj.optString("sewageOutfallId"));
            entity.setOutletName(obj.optString("sewageOutfallName"));
            entity.setOutletCode(obj.optString("sewageOutfallCode"));
            entity.setRiverId(obj.optString("subRiverId"));
            entity.setRiverName(obj.optString("subRiverName"));
            entity.setArea(obj.optString("AREA"));
            entity.setCategory(obj.optString("CATEGORY"));
            entity.setPollutionId(obj.optString("pollutionId"));
            entity.setPollutionFlow(obj.optString("pollutionFlow"));
            entity.setProcess(obj.optString("process"));

            // -1 marks a missing coordinate; an entry is kept out of latLngArray when either value
            // is -1.
            double tLat = obj.optDouble("tLat",-1);
            double tLng = obj.optDouble("tLng",-1);
            entity.settLat(tLat);
            entity.settLng(tLng);

            entity.setLatLng(new LatLng(tLat, tLng));
            if(tLat!=-1 && tLng!=-1){
                latLngArray.add(entity.getLatLng());
            }

            Marker marker = addMarker(entity.getLatLng());
            entity.setMarker(marker);
            array.add(entity);
        }

        //move center
        moveCenter(latLngArray);
    }


    //移动中心点
    private void moveCenter(List<LatLng> pointArray) {
        // No points: the camera moves to the followed city by name. One point: it centers there at
        // zoom 13. Two or more: it fits their bounds with 200 px padding.
        if(pointArray.size() == 0){
            //查询经纬度
            String cityName = ((MainApplication)getApplication()).getGlobalField().getCityName();
            MapUtil.moveCityPoint(this,cityName,aMap);
        }else if(pointArray.size() == 1){
            CameraUpdate cu = CameraUpdateFactory.newCameraPosition(new CameraPosition(pointArray.get(0),
                    13,0,0));
            aMap.animateCamera(cu);
        }else{
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < pointArray.size(); i++) {
                builder.include(pointArray.get(i));
            }
            LatLngBounds llb = builder.build();
          aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(llb, 200));
        }

    }

    //装载点,设置点
    private Marker addMarker(LatLng latLng) {
        // Every marker starts with the normal icon and cannot be dragged.
        MarkerOptions markerOption = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.outlet_icon)).position(latLng).draggable(false);
        Marker marker = aMap.addMarker(markerOption);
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

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapview.onSaveInstanceState(outState);
    }
}
