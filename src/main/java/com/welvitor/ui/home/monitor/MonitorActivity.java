/*
 * Shows river cameras both as map markers and as ViewPager pages, and keeps the two in step.
 * getSystemState uses the MapView that initView found, so initView must run first. Once the map
 * has loaded, it calls queryData. The overridden hooks add the river id to the request and then
 * build the camera list from a datas array. initAllLayout adds one marker per camera, links each
 * marker to its camera in both directions, and frames all the points. Selecting a page or tapping
 * a marker highlights only that camera's marker and pans to it. A marker tap also opens
 * MonitorQueryActivity.
 */
package com.welvitor.ui.home.monitor;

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
import com.welvitor.R;
import com.welvitor.level1.Level1Util;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.home.monitor.adapter.MonitorAdapter;
import com.welvitor.ui.home.monitor.entity.MonitorCameraEntity;
import com.welvitor.utils.MapUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 河道监控
 *
 */
public class MonitorActivity extends BaseActivity implements AMap.OnMarkerClickListener {
    private MapView mapview;
    private AMap aMap;
    private ViewPager mViewPager;
    private MonitorAdapter mAdapter;
    /**
     * Index i here is also pager page i and the i-th marker added; the page and marker handlers
     * rely on this.
     */
    private List<MonitorCameraEntity> array = new ArrayList<>();
    /**
     * Holds the camera positions only so the map can frame them after a load.
     */
    private List<LatLng> latLngArray = new ArrayList<>();

    @Override
    protected void getBundles(Bundle mBundle) {

    }

    @Override
    protected void initView(FrameLayout frame) {
        mTitleTv.setText("河道监控");
        View.inflate(this, R.layout.activity_monitor, frame);
        initParam();
    }

    @Override
    protected void getSystemState(Bundle savedInstanceState) {
        super.getSystemState(savedInstanceState);
        // MapView needs its onCreate before getMap, and must see the saved state to restore
        // itself.
        mapview.onCreate(savedInstanceState);
        aMap = mapview.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);

        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // Querying only after the map has loaded means the markers and the bounds
                // animation in initAllLayout run against a ready map.
                queryData("", "riverVideo", 1);
            }
        });

    }

    private void initParam() {
        mapview = (MapView) this.findViewById(R.id.map_view);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // Converts a 10 dp gap to pixels. The offscreen limit keeps up to three pages on each side
        // alive, so the scaled neighbours stay drawn.
        mViewPager.setPageMargin(Level1Util.dip2px(this, 10));
        mViewPager.setOffscreenPageLimit(3);
        mAdapter = new MonitorAdapter(this, array);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setPageTransformer(true, new ScaleInTransformer());

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Resets every marker, not just the previous one, so exactly one is highlighted.
                // Selecting page 2 of 4 gives marker 2 the select icon and pans to it, while
                // markers 0, 1 and 3 get the plain icon.
                for (int i = 0; i < array.size(); i++) {
                    Marker marker = array.get(i).getMarker();
                    LatLng latLng = array.get(i).getLatLng();

                    if (i == position) {
                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.monitor_map_select_icon));
                        moveCenter(latLng);
                    } else {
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
    public boolean onMarkerClick(Marker marker) {
        // Finds the tapped marker's index to sync the pager. If the page changes, onPageSelected
        // then repeats the icon update and pan for that index.
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i).getMarker().equals(marker)) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.monitor_map_select_icon));
                moveCenter(marker.getPosition());
                mViewPager.setCurrentItem(i, true);
            } else {
                array.get(i).getMarker().setIcon(BitmapDescriptorFactory.fromResource(R.drawable.monitor_map_icon));
            }
        }

        // The marker's object was set to its camera entity in initAllLayout, so the camera number
        // and name can be read without searching the array.
        MonitorCameraEntity entity = (MonitorCameraEntity) marker.getObject();
        Bundle bundle = new Bundle();
        bundle.putString("videoNo", entity.getVideoNo());
        bundle.putString("videoName", entity.getVideoName());

        forward(this, bundle, MonitorQueryActivity.class, false, ANIM_TYPE.LEFT);
        // Returning false leaves the click unconsumed, so the map's default marker handling also
        // runs.
        return false;
    }

    @Override
    protected void addParamObject(JSONObject obj) throws JSONException {
        // The only request parameter is subRiverId.
        obj.put("subRiverId", gf.getRiverId());
    }

    @Override
    protected void initAllLayout(JSONObject result, Call call) throws Exception {
        // Both lists are rebuilt from scratch for each result, so their indexes stay aligned with
        // the new markers.
        array.clear();
        latLngArray.clear();

        JSONArray datas = result.optJSONArray("datas");
        for (int i = 0; i < datas.length(); i++) {
            JSONObject obj = datas.optJSONObject(i);
            MonitorCameraEntity entity = new MonitorCameraEntity();
            // optString yields an empty string for absent keys, so a missing field never throws
            // here.
            entity.setVideoNo(obj.optString("videoNo"));
            entity.setVideoName(obj.optString("desc"));
            entity.setId(obj.optString("id"));
            entity.setRiverId(obj.optString("subRiverId"));
            entity.setCompany(obj.optString("company"));
            entity.setDirection(obj.optString("direction"));
            entity.setPixel(obj.optString("pixel"));
            entity.setFlag(obj.optString("flag"));
            entity.setCreateTime(obj.optString("createTime"));

            // Missing coordinates default to -1, so such a camera is placed at (-1, -1) rather
            // than rejected.
            double tLat = obj.optDouble("tLat", -1);
            double tLng = obj.optDouble("tLng", -1);
            entity.settLat(tLat);
            entity.settLng(tLng);
            entity.setLatLng(new LatLng(tLat, tLng));

            Marker marker;
            // Only the first camera starts highlighted, matching the pager, which opens on page 0.
            if (i == 0) {
                marker = addMarker(entity.getLatLng(), true);
            } else {
                marker = addMarker(entity.getLatLng(), false);
            }
            // Links both ways: marker to entity for onMarkerClick, and entity to marker for the
            // icon resets in the page and marker handlers.
            marker.setObject(entity);
            entity.setMarker(marker);
            latLngArray.add(entity.getLatLng());

            entity.setRiverName(gf.getRiverName());
            array.add(entity);
        }

        // Notifies once after all entities are added, so the pager builds its pages from the full
        // list.
        mAdapter.notifyDataSetChanged();

        moveCenter(latLngArray);
    }

    /**
     * 移动到中心
     */
    private void moveCenter(List<LatLng> latLngArray) {
        // Chooses the camera move by point count. With none, it falls back to the city through
        // MapUtil. With one, it centres on that point at zoom 13 with no tilt or bearing. With two
        // or more, it fits a box around all points, padded by 350 px on every side.
        if (latLngArray.size() == 0) {
            MapUtil.moveCityPoint(this, gf.getCityName(), aMap);
        } else if (latLngArray.size() == 1) {
            CameraPosition cameraPosition = new CameraPosition(latLngArray.get(0), 13, 0, 0);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
            aMap.animateCamera(cameraUpdate);
        } else {
            LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();
            for (int i = 0; i < latLngArray.size(); i++) {
                boundBuilder.include(latLngArray.get(i));
            }
            LatLngBounds mBounds = boundBuilder.build();
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(mBounds, 350));
        }
    }

    private void moveCenter(LatLng latLng) {
        // changeLatLng pans without altering the current zoom.
        aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng));
    }

    /**
     * Picks the highlighted or plain icon and adds a non-draggable marker; the returned Marker is
     * what the entity keeps for later icon changes.
     */
    private Marker addMarker(LatLng latLng, boolean isSelect) {
        int source;
        if (isSelect) {
            source = R.drawable.monitor_map_select_icon;
        } else {
            source = R.drawable.monitor_map_icon;
        }
        MarkerOptions markerOption = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(source)).position(latLng).draggable(false);
        return aMap.addMarker(markerOption);
    }

    /**
     * MapView must receive the activity's lifecycle calls to manage its map resources; these four
     * overrides forward them.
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
        // Lets the map add its own state to the bundle that getSystemState later passes back to
        // onCreate.
        mapview.onSaveInstanceState(outState);
    }
}
