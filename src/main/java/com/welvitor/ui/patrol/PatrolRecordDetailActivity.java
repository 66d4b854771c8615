/*
 * Shows one patrol record on a map: the track is drawn as a line with start and end markers, each
 * reported problem gets a clickable marker, and a small summary dialog shows the record's figures.
 * Start-up data is read in getBundles, the map is set up in getSystemState, and the first query is
 * sent from onMapLoaded. The response arrives in initAllLayout, which clears the map and redraws
 * everything. When the patrol is still in progress, a Timer repeats this query so the track grows
 * on screen. The lifecycle overrides pass each state change on to the MapView and stop the Timer.
 */
package com.welvitor.ui.patrol;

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
import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.fusion.GlobalField;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.complaint.PatrolQuestionDetailActivity;
import com.welvitor.ui.complaint.entity.ComplaintEntity;
import com.welvitor.ui.patrol.dialog.RecordResultDialog;
import com.welvitor.ui.patrol.entity.PatrolRecordEntity;
import com.welvitor.ui.patrol.util.PathSmoothTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatrolRecordDetailActivity extends BaseActivity implements AMap.OnMapLoadedListener, AMap.OnMarkerClickListener {

    private MapView mapView;

    private AMap aMap;

    /**
     * Raw track points parsed from the latest response, emptied before each redraw so repeated
     * polls do not pile up old points.
     */
    private List<LatLng> mOriginLatLngList = new ArrayList<>();

    /**
     * Problem points from the latest response, rebuilt by parseQuestionData before their markers
     * are placed.
     */
    private List<ComplaintEntity> mQuestionList = new ArrayList<>();

    private String id;
    private String userName;
    private String riverName;
    /**
     * True means the patrol is still running: the data is polled repeatedly and no end marker is
     * drawn.
     */
    private boolean isWorking = false;
    private Timer timer;
    private Dialog resultDialog;

    @Override
    protected void getBundles(Bundle bundle) {

        id = bundle.getString("id");
        userName = bundle.getString("userName");
        riverName = bundle.getString("riverName");

        // If either name is missing, both are replaced from the global state, so the dialog never
        // mixes a passed user with a global river.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(riverName)) {
            GlobalField globalField = ((MainApplication) getApplication()).getGlobalField();
            userName = globalField.getUserName();
            riverName = globalField.getRiverName();
        }

        isWorking = bundle.getBoolean("isWorking", false);
    }

    @Override
    protected void initView(FrameLayout mainLayout) {
        mTitleTv.setText("巡河轨迹");
        View dateView = View.inflate(this, R.layout.activity_patrol_record_detail, null);
        mainLayout.addView(dateView);

        mapView = (MapView) findViewById(R.id.map_view);
    }

    @Override
    protected void getSystemState(Bundle savedInstanceState) {
        super.getSystemState(savedInstanceState);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMarkerClickListener(this);
    }

    @Override
    public void onMapLoaded() {

        // An ongoing patrol is re-queried every trajectoryFrequency seconds, starting at once
        // (delay 0). For example, a frequency of 5 gives a period of 5000 ms. The frequency must
        // be positive, because Timer.schedule rejects a period of zero or less.
        if (this.isWorking) {
            int trajectoryFrequency = ((MainApplication) getApplication()).getGlobalField().getTrajectoryFrequency();

            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's background thread, so the query is posted to
                    // the UI thread, where initAllLayout touches views and the map.
                    PatrolRecordDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            queryData("", "riverTrajectoryDetail", 1);
                        }
                    });
                }
            }, 0, trajectoryFrequency * 1000);
        } else
            queryData("", "riverTrajectoryDetail", 1);

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only problem markers carry an object, set in initAllLayout, so clicks on start and end
        // markers open nothing. Returning true reports every marker click as handled.
        if (marker.getObject() != null) {
            ComplaintEntity entity = (ComplaintEntity) marker.getObject();
            Bundle bundle = new Bundle();
            bundle.putString("complaintEventId", entity.getId());
            forward(this, bundle, PatrolQuestionDetailActivity.class, false, ANIM_TYPE.LEFT);
        }
        return true;
    }

    @Override
    protected void addParamObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put("id", id);
    }

    @Override
    protected void initAllLayout(JSONObject jsonObject, Call call) throws Exception {

        // The track comes in "content" as "lng,lat" pairs separated by ";". Problems come in
        // "complaintInfos", whose length is shown as the problem count.
        JSONObject jsonData = jsonObject.optJSONObject("datas");
        JSONArray questions = jsonData.optJSONArray("complaintInfos");

        PatrolRecordEntity patrolRecordEntity = new PatrolRecordEntity();
        patrolRecordEntity.setId(jsonData.optString("id"));
        patrolRecordEntity.setStartTime(jsonData.optString("createTime"));
        patrolRecordEntity.setDuration(jsonData.optString("duration", "00:00:00"));
        patrolRecordEntity.setLength(jsonData.optString("length", "0"));
        patrolRecordEntity.setQuestion("" + questions.length());
        patrolRecordEntity.setUserName(userName);
        patrolRecordEntity.setRiverName(riverName);

        // Each poll dismisses the old summary dialog before showing a new one, so only one stays
        // on screen.
        if (resultDialog != null) {
            resultDialog.dismiss();
        }
        resultDialog = getDialog(patrolRecordEntity);
        resultDialog.show();

        // 清除所有
        mOriginLatLngList.clear();
        // The map is cleared before redrawing, so the polyline and markers from the previous poll
        // are removed.
        aMap.clear();


        String content = jsonData.optString("content");
        if (!TextUtils.isEmpty(content)) {

            String[] contentArr = content.split(";");
            for (String s : contentArr) {

                if (!TextUtils.isEmpty(s) && !s.equals("null")) {
                    String[] latlng = s.split(",");
                    // Longitude comes first in each pair, but LatLng takes latitude first. For
                    // example, "120.1,30.2" becomes LatLng(30.2, 120.1). Empty pieces and the
                    // literal text "null" are skipped.
                    LatLng latLng = new LatLng(Double.parseDouble(latlng[1]), Double.parseDouble(latlng[0]));
                    mOriginLatLngList.add(latLng);
                }
            }

            // 添加轨迹
            if (!mOriginLatLngList.isEmpty())
                addOriginTrace(mOriginLatLngList);
        }

        // 问题点
        parseQuestionData(questions);

        for (int i = 0; i < mQuestionList.size(); i++) {
            ComplaintEntity entity = mQuestionList.get(i);
            Marker marker = addMarker(new LatLng(entity.getLat(), entity.getLng()), R.drawable.patrol_question_point);
            marker.setObject(entity);
            // The camera jumps to the first problem only when there is no track, because
            // addOriginTrace already fits the camera to the track when one exists.
            if (i == 0 && TextUtils.isEmpty(content)) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(entity.getLat(), entity.getLng()), 16f));
            }
        }
    }

    /**
     * 创建结果窗口
     *
     * @param patrolRecordEntity 巡河信息
     */
    private Dialog getDialog(PatrolRecordEntity patrolRecordEntity) {
        // The dialog cannot be cancelled by touching outside it. FLAG_NOT_FOCUSABLE also lets
        // touches outside the dialog reach the map behind it, and the dim of 0.1 only lightly
        // shades that map.
        Dialog alertDialog = new RecordResultDialog(this, R.style.prompt_style, true, patrolRecordEntity);
        alertDialog.setCanceledOnTouchOutside(false);
        Window window = alertDialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setDimAmount(0.1f);
        return alertDialog;
    }

    /**
     * Draws the track as a thick textured line, moves the camera to fit it and adds the start
     * marker. An end marker is added only for a finished patrol.
     */
    private void addOriginTrace(List<LatLng> mOriginLatLngList) {
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.width(40)
                .useGradient(true)
                .color(Color.GRAY)
                .setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.grasp_trace_line));

        // One or two points are drawn without smoothing. The list is never empty here, because the
        // caller checks that first. With exactly two points and a finished patrol, the second
        // point gets the end marker.
        if (mOriginLatLngList.size() <= 2) {
            polylineOptions.addAll(mOriginLatLngList);
            aMap.addPolyline(polylineOptions);
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getBounds(mOriginLatLngList), 100));
            addMarker(mOriginLatLngList.get(0), R.drawable.patrol_start_point);
            if (mOriginLatLngList.size() == 2 && !isWorking)
                addMarker(mOriginLatLngList.get(1), R.drawable.patrol_end_point);
        } else {
            // Longer tracks are smoothed with intensity 3 first. Nothing is drawn unless at least
            // two smoothed points come back.
            PathSmoothTool mpathSmoothTool = new PathSmoothTool();
            mpathSmoothTool.setIntensity(3);
            List<LatLng> listNew = mpathSmoothTool.pathOptimize(mOriginLatLngList);

            if (listNew != null && listNew.size() > 1) {
                polylineOptions.addAll(listNew);
                aMap.addPolyline(polylineOptions);
                // The padding is given as left 150, right 150, top 50, bottom 500, so the fitted
                // track sits in the upper part of the map.
                aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(getBounds(listNew), 150, 150, 50, 500));
                addMarker(listNew.get(0), R.drawable.patrol_start_point);
                if (!isWorking)
                    addMarker(listNew.get(listNew.size() - 1), R.drawable.patrol_end_point);
            }
        }
    }

    /**
     * Builds the smallest bounds that contain every point. A null list gives bounds built with no
     * points.
     */
    private LatLngBounds getBounds(List<LatLng> pointList) {
        LatLngBounds.Builder b = LatLngBounds.builder();
        if (pointList == null) {
            return b.build();
        }
        for (int i = 0; i < pointList.size(); i++) {
            b.include(pointList.get(i));
        }
        return b.build();
    }

    private Marker addMarker(LatLng latlng, int drawable) {
        // Anchor 0.5/0.5 puts the centre of the icon on the coordinate, not its bottom edge.
        MarkerOptions markerOptions = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(drawable))
                .position(latlng)
                .anchor(0.5f, 0.5f)
                .draggable(false);

        return aMap.addMarker(markerOptions);
    }

    /**
     * Rebuilds mQuestionList from the response. A missing tLat or tLng becomes NaN through
     * optDouble.
     */
    private void parseQuestionData(JSONArray questions) {

        mQuestionList.clear();
        for (int i = 0; i < questions.length(); i++) {
            JSONObject question = questions.optJSONObject(i);
            ComplaintEntity entity = new ComplaintEntity();
            entity.setId(question.optString("complaintEventId"));
            entity.setTrajectoryId(question.optString("trajectoryId"));

            entity.setLat(question.optDouble("tLat"));
            entity.setLng(question.optDouble("tLng"));
            mQuestionList.add(entity);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The Timer is only created for an ongoing patrol, so it can be null here. Cancelling it
        // stops polls that would otherwise keep running after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        mapView.onDestroy();
    }
}
