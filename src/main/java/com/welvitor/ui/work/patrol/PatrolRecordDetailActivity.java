/*
 * Shows one recorded patrol track on an AMap map: the route line, start and end markers, a marker
 * for each reported problem, and a summary dialog with start time, duration, length and problem
 * count. The map is created in getSystemState, and the first "riverTrajectoryDetail" query waits
 * until the map has loaded. For a patrol still in progress, a Timer repeats that query so the
 * track redraws. Each response clears the map and the previous dialog, then initAllLayout rebuilds
 * everything through addOriginTrace, parseQuestionData and addMarker. Complaint markers carry
 * their ComplaintEntity as the marker object, which onMarkerClick uses to open the complaint
 * detail.
 */
package com.welvitor.ui.work.patrol;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.welvitor.R;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.work.complaint.ComplaintDetailActivity;
import com.welvitor.ui.work.complaint.entity.ComplaintEntity;
import com.welvitor.ui.work.patrol.dialog.RecordResultDialog;
import com.welvitor.ui.work.patrol.entity.PatrolRecordEntity;
import com.welvitor.ui.work.patrol.util.PathSmoothTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 巡河轨迹详情
 */
public class PatrolRecordDetailActivity extends BaseActivity implements AMap.OnMapLoadedListener, AMap.OnMarkerClickListener {

    private String id;
    /**
     * True for a patrol still being recorded. In that case the track refreshes on a timer and no
     * end marker is drawn.
     */
    private boolean isWorking = false;
    private String userName;
    private String riverName;

    private MapView mapView;

    private AMap aMap;
    /**
     * Decoded track points of the latest response, cleared before each parse.
     */
    private List<LatLng> mOriginLatLngList = new ArrayList<>();
    private List<ComplaintEntity> mQuestionList = new ArrayList<>();

    /**
     * Created only while isWorking is true, and cancelled in onDestroy.
     */
    private Timer timer;

    /**
     * Summary dialog of the latest response, kept so a refresh can dismiss it before showing a new
     * one.
     */
    private Dialog mDialog;

    @Override
    protected void getBundles(Bundle bundle) {
        id = bundle.getString("id");
        userName = bundle.getString("userName");
        riverName = bundle.getString("riverName");
        // If either name is missing, both are replaced by the signed-in user's values from gf, so
        // the pair always comes from one source.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(riverName)) {
            userName = gf.getUserName();
            riverName = gf.getRiverName();
        }
        isWorking = bundle.getBoolean("isWorking", false);
    }

    @Override
    protected void initView(FrameLayout body_layout) {
        mTitleTv.setText("巡河轨迹");
        View.inflate(this, R.layout.activity_patrol_record_detail, body_layout);

        mapView = (MapView) findViewById(R.id.map_view);
    }

    @Override
    protected void getSystemState(Bundle savedInstanceState) {
        super.getSystemState(savedInstanceState);
        mapView.onCreate(savedInstanceState);// 此方法必须调用且在AMap对象实例化之前
        aMap = mapView.getMap();
        // Zoom buttons, rotation and tilt are turned off, leaving a flat map the user can only pan
        // and pinch.
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.setOnMapLoadedListener(PatrolRecordDetailActivity.this);
        aMap.setOnMarkerClickListener(this);
    }

    @Override
    public void onMapLoaded() {
        // Queries start here rather than in initView, so camera moves and overlays go to a map
        // that has finished loading.
        if (isWorking) {
            int frequency = gf.getTrajectoryFrequency();
            timer = new Timer();
            // The first run is immediate, then it repeats every frequency seconds; a frequency of
            // 5 gives a 5000 ms period. Timer requires a positive period, so a frequency of 0
            // throws IllegalArgumentException. The timer thread posts to the UI thread before
            // querying.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // 定时刷新轨迹
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            queryData("", "riverTrajectoryDetail", 1);
                        }
                    });
                }
            }, 0, frequency * 1000);
        } else {
            queryData("", "riverTrajectoryDetail", 1);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only complaint markers have an object, so taps on start and end markers do nothing.
        // Returning true consumes the click, so the map skips its default marker handling.
        if (marker.getObject() != null) {
            ComplaintEntity entity = (ComplaintEntity) marker.getObject();
            Bundle bundle = new Bundle();
            bundle.putString("complaintEventId", entity.getId());
            forward(this, bundle, ComplaintDetailActivity.class, false, ANIM_TYPE.LEFT);
        }
        return true;
    }

    @Override
    protected void addParamObject(JSONObject paramObject) throws JSONException {
        paramObject.put("id", id);
    }

    @Override
    protected void initAllLayout(JSONObject object, Call call) throws Exception {
        JSONObject datas = object.optJSONObject("datas");
        JSONArray complaintInfos = datas.optJSONArray("complaintInfos");
        PatrolRecordEntity entity = new PatrolRecordEntity();
        entity.setId(datas.optString("id"));
        entity.setStartTime(datas.optString("createTime"));
        entity.setDuration(datas.optString("duration", "00:00:00"));
        entity.setLength(datas.optString("length", "0"));
        // The problem count is the length of complaintInfos; for example, three entries give "3".
        entity.setQuestion(complaintInfos.length() + "");
        entity.setUserName(userName);
        entity.setRiverName(riverName);
        // Dismissing first keeps timed refreshes from stacking dialogs on top of each other.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mDialog = getDialog(entity);
        mDialog.show();

        // Removes every earlier polyline and marker, so each refresh draws from scratch.
        aMap.clear();
        mOriginLatLngList.clear();
        String content = datas.optString("content");
        if (!TextUtils.isEmpty(content)) {
            // content is a ";"-separated list of "longitude,latitude" pairs. For example,
            // "120.1,30.2;120.2,30.3" gives LatLng(30.2, 120.1) and LatLng(30.3, 120.2). Empty
            // entries and the literal "null" are skipped.
            String[] lines = content.split(";");
            for (String line : lines) {
                if (!TextUtils.isEmpty(line) && !line.equals("null")) {
                    String[] point = line.split(",");
                    LatLng latLng = new LatLng(Double.parseDouble(point[1]), Double.parseDouble(point[0]));
                    mOriginLatLngList.add(latLng);
                }
            }
            addOriginTrace(mOriginLatLngList);
        }
        parseQuestionData(complaintInfos);
        for (int i = 0; i < mQuestionList.size(); i++) {
            ComplaintEntity complain = mQuestionList.get(i);
            addMarker(new LatLng(complain.getLat(), complain.getLng()), R.drawable.patrol_question_point).setObject(complain);
            // With no track to frame, the camera goes to the first problem at zoom 16 instead.
            if (i == 0 && TextUtils.isEmpty(content)) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(complain.getLat(), complain.getLng()), 16.0f));
            }
        }
    }


    /**
     * The dialog window does not take input focus, dims the map behind only lightly, and is not
     * closed by an outside touch.
     */
    private Dialog getDialog(final PatrolRecordEntity entity) {
        Dialog dialog = new RecordResultDialog(this, R.style.prompt_style, true, entity);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialogWindow.setDimAmount(0.1f);
        return dialog;
    }

    /**
     * 加载线路
     */
    private void addOriginTrace(List<LatLng> traceList) {
        PolylineOptions mPolylineOptions = new PolylineOptions();
        mPolylineOptions.width(40f);
        mPolylineOptions.useGradient(true);
        mPolylineOptions.color(Color.GRAY);
        mPolylineOptions.setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.grasp_trace_line));
        // For an empty list nothing is drawn and the camera stays where it is.
        if (traceList.isEmpty()) {
            return;
        }
        // One or two points are drawn as given, without smoothing. The end marker appears only for
        // exactly two points on a finished patrol, because a single point serves as both start and
        // end.
        if (traceList.size() <= 2) {
            mPolylineOptions.addAll(traceList);
            aMap.addPolyline(mPolylineOptions);
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getBounds(traceList), 100));
            addMarker(traceList.get(0), R.drawable.patrol_start_point);
            if (traceList.size() == 2 && !isWorking) {
                addMarker(traceList.get(traceList.size() - 1), R.drawable.patrol_end_point);
            }
            return;
        } else {
            // Longer tracks go through PathSmoothTool at intensity 3; if that returns fewer than
            // two points, nothing is drawn.
            PathSmoothTool mpathSmoothTool = new PathSmoothTool();
            mpathSmoothTool.setIntensity(3);
            List<LatLng> lineList = mpathSmoothTool.pathOptimize(traceList);
            if (lineList != null && lineList.size() > 1) {
                mPolylineOptions.addAll(lineList);
                aMap.addPolyline(mPolylineOptions);
            } else {
                return;
            }
            // Animates to fit the smoothed route, leaving 150 px of padding left and right, 50 px
            // at the top and 500 px at the bottom.
            aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(getBounds(lineList), 150, 150, 50, 500));
            addMarker(lineList.get(0), R.drawable.patrol_start_point);
            if (!isWorking) {
                addMarker(lineList.get(lineList.size() - 1), R.drawable.patrol_end_point);
            }
        }
    }

    /**
     * 获取包含所有点的范围
     *
     * @param pointList
     * @return
     */
    private LatLngBounds getBounds(List<LatLng> pointList) {
        LatLngBounds.Builder b = LatLngBounds.builder();
        if (pointList == null) {
            return b.build();
        }
        // Each point widens the bounds, and the result frames the camera on the route.
        for (int i = 0; i < pointList.size(); i++) {
            b.include(pointList.get(i));
        }
        return b.build();
    }

    /**
     * 添加点的marker，注意图标的中心点是点击的位置
     *
     * @param latLng
     * @param resource
     */
    private Marker addMarker(LatLng latLng, int resource) {
        // The 0.5,0.5 anchor centres the icon on the coordinate rather than pinning its bottom
        // edge there.
        MarkerOptions markerOption = new MarkerOptions().
                icon(BitmapDescriptorFactory.fromResource(resource)).
                position(latLng).
                anchor(0.5f, 0.5f).
                draggable(false);
        Marker addMarker = aMap.addMarker(markerOption);
        return addMarker;
    }


    private void parseQuestionData(JSONArray datas) {
        mQuestionList.clear();
        for (int i = 0; i < datas.length(); i++) {
            JSONObject data = datas.optJSONObject(i);
            ComplaintEntity entity = new ComplaintEntity();
            entity.setId(data.optString("complaintEventId"));
            entity.setTrajectoryId(data.optString("trajectoryId"));
            // optDouble yields NaN when tLat or tLng is missing.
            entity.setLat(data.optDouble("tLat"));
            entity.setLng(data.optDouble("tLng"));
            mQuestionList.add(entity);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the refresh timer so no queries are posted after destroy; the map view is released
        // afterwards.
        if (timer != null) {
            timer.cancel();
        }
        mapView.onDestroy();
    }
}
