/*
 * Shows patrol staff on an AMap map and in a sliding list, loading the organisation's trajectories
 * with the "orgTrajectoryDetailList" query once the map has loaded. initAllLayout fills array,
 * shared with the list adapter, with one PatrolRecordEntity per record. It also adds a
 * status-coloured name marker for each located record and attaches the entity to that marker.
 * Tapping a list row or a marker opens either the live record detail or the person's record list,
 * depending on trajectoryStatus. The search text opens a person picker fed with the loaded names
 * and ids, and the returned userId recentres the map and raises that person's marker.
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
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.work.patrol.adapter.PatrolManageAdapter;
import com.welvitor.ui.work.patrol.entity.PatrolRecordEntity;
import com.welvitor.utils.MapUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 巡河管理
 */
public class PatrolManageActivity extends BaseActivity implements AMap.OnMarkerClickListener, View.OnClickListener
        , AMap.OnMapLoadedListener{
    private MapView mapview;
    private AMap aMap;
    private TextView mSearchText;
    private TextView mCountText;
    private ListView mListView;
    private PatrolManageAdapter mAdapter;
    private SlidingUpPanelLayout mLayout;
    private LinearLayout mBottomLayout;
    /**
     * Shared with mAdapter and refilled in place on each load; its order also sets the order of
     * the names and ids handed to the picker.
     */
    private List<PatrolRecordEntity> array = new ArrayList<>();
    /**
     * Markers added on the latest load, each carrying its PatrolRecordEntity as its object.
     */
    private List<Marker> markerArray = new ArrayList<Marker>();
    /**
     * Side in pixels of each marker's square name view, from Level1Util.dip2px for 50.
     */
    private int windowWidth;

    @Override
    protected void getBundles(Bundle savedInstanceState) {
        windowWidth = Level1Util.dip2px(this,50);
    }

    @Override
    protected void initView(FrameLayout frameLayout) {
        mTitleTv.setText("巡河管理");
        View.inflate(this, R.layout.activity_patrol_manage, frameLayout);
        initParam();
    }

    @Override
    protected void getSystemState(Bundle savedInstanceState) {
        super.getSystemState(savedInstanceState);
        // The AMap MapView needs the host to forward onCreate and the lifecycle calls below;
        // mapview must already have been found by initParam.
        mapview.onCreate(savedInstanceState);// 此方法必须重写
        aMap = mapview.getMap();
        aMap.setOnMarkerClickListener(this);
        // Loading waits for onMapLoaded so markers are added to a ready map.
        aMap.setOnMapLoadedListener(this);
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
        mAdapter = new PatrolManageAdapter(PatrolManageActivity.this, array);
        mListView.setAdapter(mAdapter);
        mLayout = (SlidingUpPanelLayout) this.findViewById(R.id.sliding_layout);
        mBottomLayout = (LinearLayout) this.findViewById(R.id.bottom_layout);
        // The panel starts collapsed and is sized below to half the device height.
        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        ViewGroup.LayoutParams params = mBottomLayout.getLayoutParams();
        params.height = Level1Util.getDeviceHeight(PatrolManageActivity.this) / 2;
        mBottomLayout.setLayoutParams(params);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<PatrolRecordEntity> list = new ArrayList<>();
                list.add(array.get(position));
                // A one-element list pans to the tapped person at the current zoom, or goes to the
                // city point when they lack coordinates.
                moveCenter(list);
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                // Puts the tapped person's marker on top, matched by userId, and lowers all the
                // others.
                for (int i = 0; i < markerArray.size(); i++){
                    Marker marker = markerArray.get(i);
                    PatrolRecordEntity entity = (PatrolRecordEntity)marker.getObject();
                    if(array.get(position).getUserId().equals(entity.getUserId())){
                        marker.setZIndex(1f);
                    }else{
                        marker.setZIndex(0f);
                    }
                }
                // Then opens the same screen that tapping this person's marker would.
                forward(array.get(position));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // With nothing loaded the picker would have no entries, so a toast is shown instead.
        if(array.size() == 0) {
            PromptUtils.instance.displayToastString(PatrolManageActivity.this,false,"当前无巡河人员可供选择！");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("type","manage");
        // Parallel arrays: names[i] and ids[i] describe the same person, in list order.
        String[] names = new String[array.size()];
        String[] ids = new String[array.size()];
        for(int i = 0 ;i<array.size();i++){
            names[i] = array.get(i).getUserName();
            ids[i] = array.get(i).getUserId();
        }
        bundle.putStringArray("names",names);
        bundle.putStringArray("ids",ids);
        // Request code 1011 matches the check in onActivityResult.
        forwardForResult(this, bundle, PatrolPeopleSelectedActivity.class, 1011,
                false, BaseActivity.ANIM_TYPE.LEFT);
    }

    @Override
    public void onMapLoaded() {
        queryData("", "orgTrajectoryDetailList", 1);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        PatrolRecordEntity entity = (PatrolRecordEntity)marker.getObject();
        forward(entity);
        // Returning true consumes the click, so AMap's default marker behaviour does not also run.
        return true;
    }

    /**
     * Status "0", the working state in getMarkerView, opens this record's detail by id with
     * isWorking true; any other status opens the person's record list for the same river,
     * identified by userId and riverId.
     */
    private void forward(PatrolRecordEntity entity){
        Bundle bundle = new Bundle();
        if(entity.getTrajectoryStatus().equals("0")){
            bundle.putString("id",entity.getId());
            bundle.putString("userName",entity.getUserName());
            bundle.putString("riverName",entity.getRiverName());
            bundle.putBoolean("isWorking", true);
            forward(this,bundle, PatrolRecordDetailActivity.class, false, BaseActivity.ANIM_TYPE.LEFT);
        }else{
            bundle.putString("userId",entity.getUserId());
            bundle.putString("userName",entity.getUserName());
            bundle.putString("riverId",entity.getRiverId());
            forward(this,bundle, PatrolRecordListActivity.class, false, BaseActivity.ANIM_TYPE.LEFT);
        }
    }

    @Override
    protected void addParamObject(JSONObject paramObject) throws JSONException {
        // The org id is read again for every request; this screen offers no org choice.
        paramObject.put("orgId", gf.getOrgId());
    }

    @Override
    protected void initAllLayout(JSONObject jsonObject, Call call) throws Exception {
        JSONArray array = jsonObject.optJSONArray("datas");
        // Without "datas" the previous list and markers stay as they are.
        if(array == null)return;
        // The count covers every record, whether located or not.
        mCountText.setText(String.format(getString(R.string.patrol_people_num),array.length()));
        this.array.clear();
        markerArray.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            PatrolRecordEntity entity = new PatrolRecordEntity();
            entity.setId(object.optString("id"));
            entity.setUserId(object.optString("userId"));
            entity.setUserName(object.optString("userName"));
            entity.setRiverId(object.optString("subRiverId"));
            entity.setRiverName(object.optString("subRiverName"));
            entity.setTrajectoryStatus(object.optString("trajectoryStatus"));
            // Missing duration, length and complaint count fall back to "00:00:00", "0" and 0; the
            // count is stored as text.
            entity.setDuration(object.optString("duration","00:00:00"));
            entity.setLength(object.optString("length","0"));
            entity.setQuestion(String.valueOf(object.optInt("complaintCnt",0)));
            // Missing coordinates default to 0, which the check below and moveCenter read as no
            // location.
            entity.setLat(object.optDouble("tLat",0));
            entity.setLng(object.optDouble("tLng",0));
            this.array.add(entity);
            if(entity.getLat() != 0 && entity.getLng() != 0){
                // A record with a zero coordinate stays in the list but gets no marker.
                Marker marker = addMarker(new LatLng(entity.getLat(), entity.getLng()),entity.getUserName(),entity.getTrajectoryStatus());
                // this.array.get(i) is the entity just added, because the list was cleared and
                // grows by one per record.
                marker.setObject(this.array.get(i));
                markerArray.add(marker);
            }
        }
        mAdapter.notifyDataSetChanged();
        moveCenter(this.array);
    }

    /**
     * Frames the located entries: none falls back to the city point via MapUtil, one pans to it
     * without changing zoom, and two or more fit their bounds with 200 px padding left and right
     * and 400 px top and bottom.
     */
    private void moveCenter(List<PatrolRecordEntity> array){
        List<PatrolRecordEntity> entities = new ArrayList<>();
        for(int i = 0;i<array.size();i++){
            PatrolRecordEntity e = array.get(i);
            if(e.getLng() != 0 && e.getLat() != 0){
                entities.add(e);
            }
        }
        if(entities.size() == 0){
            MapUtil.moveCityPoint(this,gf.getCityName(),aMap);
            return;
        }
        if (entities.size() == 1) {
            CameraUpdate update = CameraUpdateFactory.newLatLng(new LatLng(entities.get(0).getLat(), entities.get(0).getLng()));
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

    private Marker addMarker(LatLng latLng, String marker, String status) {
        // The centre anchor puts the name view over the coordinate.
        MarkerOptions options = new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromView(getMarkerView(marker, status)))
                .position(latLng)
                .draggable(false);
        Marker markers = aMap.addMarker(options);
        return markers;
    }

    private View getMarkerView(String marker, String status) {
        TextView nameText = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(windowWidth, windowWidth);
        nameText.setLayoutParams(params);
        nameText.setTextSize(12);
        nameText.setGravity(Gravity.CENTER);
        nameText.setTextColor(Color.WHITE);
        int bgId;
        // optString gives "" for a missing status, which lands in the offline branch instead of
        // failing the switch.
        switch (status) {
            case "0"://工作中
                bgId = R.drawable.patrol_manage_work_name_bg;
                nameText.setTextColor(Color.WHITE);
                break;

            // Online but not working uses blue #0038FF text; the other two states keep white.
            case "1"://在线
                bgId = R.drawable.patrol_manage_on_name_bg;
                nameText.setTextColor(Color.parseColor("#0038FF"));
                break;

            default://离线
                bgId = R.drawable.patrol_manage_off_name_bg;
                nameText.setTextColor(Color.WHITE);
                break;
        }
        nameText.setBackgroundResource(bgId);
        // Set before setText so a name longer than four characters is cut to its first four.
        nameText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});
        nameText.setText(marker);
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
        // Only a successful return that carries data, from the people picker started in onClick,
        // is handled.
        if(requestCode != 1011 || resultCode != BaseActivity.RESULT_OK)return;
        if(data == null)return;
        String userId = data.getStringExtra("userId");
        // Centres on the first list entry with the returned userId; with no match the camera stays
        // where it is.
        for(int i = 0;i< array.size();i++){
            PatrolRecordEntity entity = array.get(i);
            if(entity.getUserId().equals(userId)){
                List<PatrolRecordEntity> list = new ArrayList<>();
                list.add(entity);
                moveCenter(list);
                break;
            }
        }
        // Raises the chosen person's marker and lowers all others, even when no list entry
        // matched.
        for (int i = 0; i < markerArray.size(); i++){
            Marker marker = markerArray.get(i);
            if(((PatrolRecordEntity)marker.getObject()).getUserId().equals(userId)){
                marker.setZIndex(1f);
            }else{
                marker.setZIndex(0f);
            }
        }
    }
}
