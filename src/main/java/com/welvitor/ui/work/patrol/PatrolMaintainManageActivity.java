/*
 * Shows where the members of an organisation are, on an AMap map and in a sliding list. Locations
 * for orgId are fetched with the "orgUserLocation" query once the map has loaded. initAllLayout
 * turns each returned record into a MaintainEntity in array, which the list adapter shares, and
 * adds a name marker for each record with non-zero coordinates. Those markers are kept in
 * markerArray so the next load can remove them. Tapping the search text picks another
 * organisation, whose id replaces orgId and repeats the query. Loads and list taps both move the
 * camera through moveCenter.
 */
package com.welvitor.ui.work.patrol;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.welvitor.R;
import com.welvitor.level1.Level1Util;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.work.patrol.adapter.PatrolMaintainManageAdapter;
import com.welvitor.ui.work.patrol.entity.MaintainEntity;
import com.welvitor.utils.MapUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 养护在岗情况
 */
public class PatrolMaintainManageActivity extends BaseActivity implements View.OnClickListener, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener {
    private MapView mapview;
    private AMap aMap;
    private TextView mSearchText;
    private TextView mCountText;
    private ListView mListView;
    private PatrolMaintainManageAdapter mAdapter;
    private SlidingUpPanelLayout mLayout;
    private LinearLayout mBottomLayout;
    /**
     * Shared with mAdapter, so it is cleared and refilled in place rather than replaced; holds
     * every returned record, including those that get no marker.
     */
    private List<MaintainEntity> array = new ArrayList<>();
    private String orgId;
    /**
     * Org ids in server order; an org's index modulo 3 picks its marker palette in getMarkerView.
     * Starts empty, so every marker gets palette 0 until a response supplies ids.
     */
    private String[] orgIds = new String[0];
    /**
     * Markers currently on the map, each carrying its MaintainEntity as its object; removed and
     * cleared at the start of each load that has data.
     */
    private List<Marker> markerArray = new ArrayList<Marker>();
    /**
     * Width and height in pixels of each marker's name view, from Level1Util.dip2px for 70.
     */
    private int windowWidth;

    @Override
    protected void getBundles(Bundle savedInstanceState) {
        windowWidth = Level1Util.dip2px(this,70);
        // Initial organisation for the query; onActivityResult replaces it after a new choice.
        orgId = gf.getOrgId();
    }

    @Override
    protected void initView(FrameLayout frameLayout) {
        mTitleTv.setText("在岗情况");
        View.inflate(this, R.layout.activity_patrol_manage, frameLayout);
        initParam();
    }

    @Override
    protected void getSystemState(Bundle savedInstanceState) {
        super.getSystemState(savedInstanceState);
        // The AMap MapView needs the host to forward onCreate and the other lifecycle calls below;
        // mapview must already have been found by initParam.
        mapview.onCreate(savedInstanceState);// 此方法必须重写
        aMap = mapview.getMap();
        // Data is requested only from onMapLoaded, so markers and camera moves happen on a ready
        // map.
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMarkerClickListener(this);
        UiSettings settings = aMap.getUiSettings();
        settings.setZoomControlsEnabled(false);
        settings.setRotateGesturesEnabled(false);
        settings.setTiltGesturesEnabled(false);// 禁止倾斜手势

    }

    private void initParam() {
        mapview = (MapView) this.findViewById(R.id.map_view);
        mSearchText = (TextView) this.findViewById(R.id.search_text);
        mSearchText.setOnClickListener(this);
        mCountText = (TextView) this.findViewById(R.id.count_text);

        mListView = (ListView) this.findViewById(R.id.list_view);
        mAdapter = new PatrolMaintainManageAdapter(PatrolMaintainManageActivity.this, array);
        mListView.setAdapter(mAdapter);
        mLayout = (SlidingUpPanelLayout) this.findViewById(R.id.sliding_layout);
        mBottomLayout = (LinearLayout) this.findViewById(R.id.bottom_layout);
        // The bottom panel starts collapsed and is fixed below at half the device height, so the
        // map stays visible.
        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        ViewGroup.LayoutParams params = mBottomLayout.getLayoutParams();
        params.height = Level1Util.getDeviceHeight(PatrolMaintainManageActivity.this) / 2;
        mBottomLayout.setLayoutParams(params);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A one-element list makes moveCenter zoom to level 16 on the tapped person, or
                // fall back to the city point when they have no coordinates.
                List<MaintainEntity> list = new ArrayList<>();
                list.add(array.get(position));
                moveCenter(list);
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                // Raises the tapped person's marker above the rest by matching userId; every other
                // marker drops to z-index 0.
                for (int i = 0; i < markerArray.size(); i++){
                    Marker marker = markerArray.get(i);
                    MaintainEntity entity = (MaintainEntity)marker.getObject();
                    if(array.get(position).getUserId().equals(entity.getUserId())){
                        marker.setZIndex(1f);
                    }else{
                        marker.setZIndex(0f);
                    }
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Request code 1011 is the one onActivityResult checks for.
        forwardForResult(this, null, OrgSelectedActivity.class, 1011,
                false, BaseActivity.ANIM_TYPE.LEFT);
    }

    @Override
    public void onMapLoaded() {
        queryData("", "orgUserLocation", 1);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        MaintainEntity entity = (MaintainEntity) marker.getObject();
        Bundle bundle = new Bundle();
        bundle.putString("userId", entity.getUserId());
        forward(this,bundle, LocationDetailActivity.class, false, BaseActivity.ANIM_TYPE.LEFT);
        // Returning false leaves AMap's default marker-click handling in place after the detail
        // screen is opened.
        return false;
    }

    @Override
    protected void addParamObject(JSONObject paramObject) throws JSONException {
        // Sends whichever org was chosen last, initially the one read in getBundles.
        paramObject.put("orgId", orgId);
    }

    @Override
    protected void initAllLayout(JSONObject jsonObject, Call call) throws Exception {
        // Parsed before markers are built because getMarkerView colours by position in orgIds;
        // when the key is absent the previous ids stay.
        JSONArray idArray = jsonObject.optJSONArray("orgIds");
        if(idArray != null){
            orgIds = new String[idArray.length()];
            for (int i = 0;i< idArray.length();i++){
                orgIds[i] = idArray.optString(i);
            }
        }
        // This local JSONArray shadows the field, so the entity list is reached through this.array
        // below.
        JSONArray array = jsonObject.optJSONArray("datas");
        // With no "datas" the screen keeps its previous markers and list unchanged.
        if(array == null)return;
        // Counts every record, including those left off the map for lacking coordinates.
        mCountText.setText(String.format(getString(R.string.patrol_people_num),array.length()));
        // Old markers are removed from the map before the list forgets them; clearing markerArray
        // alone would leave them drawn.
        for(int i = 0;i<markerArray.size();i++){
            markerArray.get(i).remove();
        }
        this.array.clear();
        markerArray.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            MaintainEntity entity = new MaintainEntity();
            entity.setUserId(object.optString("userId"));
            entity.setUserName(object.optString("userName"));
            entity.setOrgId(object.optString("orgId"));
            entity.setOrgName(object.optString("orgName"));
            // Missing coordinates default to 0, which the check below and moveCenter treat as no
            // location.
            entity.setLat(object.optDouble("tLat",0));
            entity.setLng(object.optDouble("tLng",0));
            // Online and leader are true only for the string "1"; any other value, or a missing
            // key, gives false.
            entity.setOnline(object.optString("onlineStatus").equals("1"));
            entity.setTime(object.optString("createTime"));
            entity.setLeader(object.optString("leaderRole").equals("1"));
            this.array.add(entity);
            // A zero in either coordinate keeps the person in the list but gives them no marker.
            if(entity.getLat() != 0 && entity.getLng() != 0){
                Marker marker = addMarker(entity);
                // The entity is attached so the list click handler can map a marker back to its
                // person.
                marker.setObject(entity);
                markerArray.add(marker);
            }

        }
        mAdapter.notifyDataSetChanged();
        mListView.smoothScrollToPosition(0);
        moveCenter(this.array);
    }

    /**
     * Frames the located entries of the given list: none moves to the city point via
     * MapUtil.moveCityPoint, one zooms to level 16 on it, and two or more fit their bounds with
     * 200 px padding left and right and 400 px top and bottom.
     */
    private void moveCenter(List<MaintainEntity> array){
        List<MaintainEntity> entities = new ArrayList<>();
        for(int i = 0;i<array.size();i++){
            MaintainEntity e = array.get(i);
            if(e.getLng() != 0 && e.getLat() != 0){
                entities.add(e);
            }
        }
        if(entities.size() == 0){
            MapUtil.moveCityPoint(this,gf.getCityName(),aMap);
            return;
        }
        if (entities.size() == 1) {
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(entities.get(0).getLat(), entities.get(0).getLng()), 16);
            aMap.animateCamera(update);
        } else {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for(int i = 0;i<entities.size();i++){
                builder.include(new LatLng(entities.get(i).getLat(),entities.get(i).getLng()));
            }
            LatLngBounds bounds = builder.build();
            CameraUpdate updates = CameraUpdateFactory.newLatLngBoundsRect(bounds, 200, 200, 400, 400);
            aMap.animateCamera(updates);
        }
    }

    private Marker addMarker(MaintainEntity entity) {
        // Anchored at its centre, so the name view sits over the coordinate rather than above it.
        MarkerOptions options = new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromView(getMarkerView(entity)))
                .position(new LatLng(entity.getLat(), entity.getLng()))
                .draggable(false);
        Marker marker = aMap.addMarker(options);
        return marker;
    }

    private View getMarkerView(MaintainEntity entity) {
        TextView nameText = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(windowWidth, windowWidth);
        nameText.setLayoutParams(params);
        nameText.setTextSize(12);
        nameText.setGravity(Gravity.CENTER);
        nameText.setTextColor(Color.WHITE);
        // Stays 0 when the entity's org is not in orgIds. Example: with five org ids, a person of
        // the fifth (index 4) gets 4 % 3 = 1, the blue #5BACF8 palette.
        int color = 0;
        for(int i = 0;i<orgIds.length;i++){
            if(orgIds[i].equals(entity.getOrgId())){
                color = i % 3;
                break;
            }
        }
        int textColor;
        int drawbleId;
        // Each palette has four backgrounds: online or offline, each with a leader variant.
        switch (color) {
            case 0:
                textColor = Color.parseColor("#F3AB57");
                if(entity.isOnline()){
                    drawbleId = entity.isLeader() ? R.drawable.patrol_zx_m1 : R.drawable.patrol_zx1;
                }else{
                    drawbleId = entity.isLeader() ? R.drawable.patrol_lx_m1 : R.drawable.patrol_lx1;
                }
                break;
            case 1:
                textColor = Color.parseColor("#5BACF8");
                if(entity.isOnline()) {
                    drawbleId = entity.isLeader() ? R.drawable.patrol_zx_m2 : R.drawable.patrol_zx2;
                }else{
                    drawbleId = entity.isLeader() ? R.drawable.patrol_lx_m2 : R.drawable.patrol_lx2;
                }
                break;
            default:
                textColor = Color.parseColor("#C73520");
                if(entity.isOnline()) {
                    drawbleId = entity.isLeader() ? R.drawable.patrol_zx_m3 : R.drawable.patrol_zx3;
                }else{
                    drawbleId = entity.isLeader() ? R.drawable.patrol_lx_m3 : R.drawable.patrol_lx3;
                }
                break;
        }
        nameText.setBackgroundResource(drawbleId);
        // Replaces the white set earlier with the palette colour.
        nameText.setTextColor(textColor);
        // Set before setText so a name longer than four characters is cut to its first four.
        nameText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});
        nameText.setText(entity.getUserName());
        return nameText;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwarded so the MapView releases its map together with the activity.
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
        // Lets the MapView store its own state in the bundle it later receives in onCreate.
        mapview.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from OrgSelectedActivity that carries data leads to a reload
        // with the chosen orgId.
        if(requestCode != 1011 || resultCode != BaseActivity.RESULT_OK)return;
        if(data == null) return;
        orgId = data.getStringExtra("orgId");
        queryData("","orgUserLocation",1);
    }
}
