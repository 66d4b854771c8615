/*
 * Shows river cameras as markers on an AMap map alongside a swipeable card pager and keeps the two
 * in step. Once the map has loaded it requests "riverVideo" data for the current river id; the
 * response handler builds one MonitorCameraEntity per camera, adds a marker for it, links marker
 * and entity to each other, then fits the map to all points. Selecting a page or tapping a marker
 * highlights that marker, resets the others and recenters, and a marker tap also opens
 * MonitorQueryActivity for that camera. The activity's lifecycle calls are passed on to the
 * MapView.
 */
package com.welvitor.ui.monitor;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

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
import com.zhy.magicviewpager.transformer.ScaleInTransformer;
import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.level1.Level1Util;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.monitor.adapter.MonitorAdapter;
import com.welvitor.ui.monitor.entity.MonitorCameraEntity;
import com.welvitor.utils.MapUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 功能描述：河道监控
 */
public class MonitorActivity extends BaseActivity implements AMap.OnMarkerClickListener{
    private MapView mapview;//地图
    private AMap aMap;
    private ViewPager mViewPager;
    private MonitorAdapter mAdapter;
    /**
     * Shared by the pager adapter and both selection handlers; entry i is both page i and the i-th
     * marker, which holds because initAllLayout appends them in response order.
     */
    private List<MonitorCameraEntity> array=new ArrayList<MonitorCameraEntity>();
    /**
     * Marker positions, used only to fit the map after a load.
     */
    private List<LatLng> latLngArray=new ArrayList<LatLng>();
    @Override
    protected void getBundles(Bundle arg0)
    {

    }

    @Override
    protected void initView(FrameLayout main_Layout)
    {
        mTitleTv.setText("河道监控");
        main_Layout.addView(View.inflate(this, R.layout.activity_monitor, null));
        initParam();
    }

    @Override
    protected void getSystemState(Bundle savedInstanceState) {
        super.getSystemState(savedInstanceState);
        // Relies on mapview having been found by initParam during initView; MapView needs onCreate
        // before getMap returns a usable map.
        mapview.onCreate(savedInstanceState);
        //初始化地图
        aMap = mapview.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);//隐藏缩放按钮
        //添加marker点击监听
        aMap.setOnMarkerClickListener(this);
        // The camera query starts only after the map reports that it has loaded.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                queryData("","riverVideo",1);
            }
        });
    }

    /**
     * 初始化其他信息控件
     */
    private void initParam()
    {
        mapview=(MapView) findViewById(R.id.map_view);
        mViewPager=(ViewPager) findViewById(R.id.view_pager);
        // 10 dp between pages, converted to pixels; setOffscreenPageLimit(3) keeps three pages on
        // each side of the current one alive.
        mViewPager.setPageMargin(Level1Util.dip2px(this,10));
        mViewPager.setOffscreenPageLimit(3);
        mAdapter=new MonitorAdapter(this,array);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setPageTransformer(true,new ScaleInTransformer());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every marker is visited: the one at the selected index gets the selected icon
                // and the map moves to it, the rest get the normal icon, so at most one is
                // highlighted.
                for(int i=0;i<array.size();i++)
                {
                    Marker marker=array.get(i).getMarker();
                    LatLng latLng=array.get(i).getLatLng();
                    if(i==position)
                    {//选中状态
                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.monitor_map_select_icon));
                        moveCenter(latLng);
                    }else
                    {//未选中
                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.monitor_map_icon));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onMarkerClick(Marker marker)
    {
        for(int i=0;i<array.size();i++)
        {
            // The tapped marker is found by equals against each stored marker; moving the pager to
            // its index also fires onPageSelected when that index differs from the current page,
            // which repeats the highlighting.
            if(array.get(i).getMarker().equals(marker))
            {//选中状态
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.monitor_map_select_icon));
                moveCenter(marker.getPosition());
                mViewPager.setCurrentItem(i,true);
            }else
            {//未选中状态
                array.get(i).getMarker().setIcon(BitmapDescriptorFactory.fromResource(R.drawable.monitor_map_icon));
            }
        }
        // The entity was attached with setObject when the marker was created in initAllLayout,
        // which makes this cast valid for those markers.
        MonitorCameraEntity object=(MonitorCameraEntity)marker.getObject();
        Bundle bundle=new Bundle();
        bundle.putString("videoNo",object.getVideoNo());
        bundle.putString("videoName",object.getVideoName());
        forward(this,bundle,MonitorQueryActivity.class,false, ANIM_TYPE.LEFT);
        return false;
    }

    @Override
    protected void addParamObject(JSONObject jsonObj) throws JSONException {
        // Sends the current river id from the global fields as subRiverId.
        jsonObj.put("subRiverId", ((MainApplication)getApplication()).getGlobalField().getRiverId());
    }

    @Override
    protected void initAllLayout(JSONObject jsond, Call call) throws Exception {
        // Both lists are emptied first so a repeated response does not add duplicate entries.
        array.clear();
        latLngArray.clear();
        String riverName=((MainApplication)getApplication()).getGlobalField().getRiverName();
        JSONArray datas = jsond.optJSONArray("datas");
        for (int i = 0; i < datas.length(); i++) {
            JSONObject obj = datas.optJSONObject(i);
            MonitorCameraEntity entity=new MonitorCameraEntity();
            entity.setVideoNo(obj.optString("videoNo"));
            entity.setVideoName(obj.optString("desc"));
            entity.setId(obj.optString("id"));
            entity.setRiverId(obj.optString("subRiverId"));
            entity.setCompany(obj.optString("company"));
            entity.setDirection(obj.optString("direction"));
            entity.setPixel(obj.optString("pixel"));
            entity.setFlag(obj.optString("flag"));
            entity.setCreateTime(obj.optString("createTime"));
            // A missing tLat or tLng defaults to -1, and a marker is still placed at that
            // coordinate.
            double lat=obj.optDouble("tLat",-1);
            double lng=obj.optDouble("tLng",-1);
            entity.settLat(lat);
            entity.settLng(lng);
            LatLng latLng=new LatLng(lat,lng);
            entity.setLatLng(latLng);
            Marker marker=null;
            // Only the first camera starts with the selected icon, matching the pager's initial
            // page 0.
            if(i==0)
            {
                marker=addMarker(entity.getLatLng(),true);
            }else
            {
                marker=addMarker(entity.getLatLng(),false);
            }
            marker.setObject(entity);//设置对象
            entity.setMarker(marker);
            latLngArray.add(entity.getLatLng());
            entity.setRiverName(riverName);
            array.add(entity);
        }
        // Refreshes the pager for the rebuilt list, then fits the map to all loaded points.
        mAdapter.notifyDataSetChanged();
        moveCenter(latLngArray);
    }

    /**
     * 移动中心点
     * @param latLngArray
     */
    private void moveCenter(List<LatLng> latLngArray)
    {
        // Three cases: no points moves the map to the configured city through MapUtil; one point
        // centers on it at zoom 13 with no tilt or rotation; two or more animate to the bounds
        // containing all of them with 350 px padding.
        if(latLngArray.size()==0)
        {//说明还没有标点
            //定位到中心点
            MapUtil.moveCityPoint(this,((MainApplication)getApplication()).getGlobalField().getCityName(),aMap);
        }else if(latLngArray.size()==1)
        {//说明只有一个点
            //设置地图变换器：新的中心点，地图缩放级别，地图倾斜度（0～45），可视区域指定为当前地图区域（逆时针方向的旋转角度）
            CameraUpdate cameraUpdate=CameraUpdateFactory.newCameraPosition(new CameraPosition(latLngArray.get(0),13,0,0));
            //改变地图
            aMap.animateCamera(cameraUpdate);
        }else
        {//说明有两个以上的点
            LatLngBounds.Builder builder=new LatLngBounds.Builder();
            for(int i=0;i<latLngArray.size();i++)
            {
                builder.include(latLngArray.get(i));
            }
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),350));
        }
    }

    /**
     * 移动中心点
     * @param latLng
     */
    private void moveCenter(LatLng latLng)
    {
        //改变地图
        aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng));
    }

    /**
     * 添加标注
     * @param latLng
     */
    private Marker addMarker(LatLng latLng,boolean isFirst)
    {
        // Normal icon by default; isFirst switches it to the selected icon used by the
        // highlighting code.
        int res=R.drawable.monitor_map_icon;
        if(isFirst)
        {
            res=R.drawable.monitor_map_select_icon;
        }
        MarkerOptions markerOptions=new MarkerOptions().
                icon(BitmapDescriptorFactory.fromResource(res)).
                position(latLng).draggable(false);//设置不可拖动
        // The returned marker is stored on its entity so later icon changes and click matching can
        // reach it.
        return aMap.addMarker(markerOptions);
    }

    /**
     * Each of these lifecycle callbacks is forwarded to the MapView, which needs them to pause,
     * resume, save and release its map.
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
