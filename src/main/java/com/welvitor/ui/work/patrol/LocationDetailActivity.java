/*
 * Shows one user's location track on an AMap map. The userId comes from the bundle, the track is
 * requested once the map has finished loading, and the reply's "lng,lat;..." string is parsed into
 * points. Two or fewer points are drawn as they are. Longer tracks are smoothed by PathSmoothTool
 * first, and then start and end markers are placed and the camera is fitted. The MapView must
 * receive every lifecycle call, which the overrides at the end forward.
 */
package com.welvitor.ui.work.patrol;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.welvitor.R;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.work.patrol.util.PathSmoothTool;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationDetailActivity extends BaseActivity implements
		OnMapLoadedListener {
	private MapView mapview;
	private AMap aMap;

	private List<Marker> markerArray = new ArrayList<Marker>();
	private String uId;

	/**
	 * The userId read here is what addParamObject sends, so the query is tied to this bundle
	 * value.
	 */
	@Override
	protected void getBundles(Bundle bundle) {
		uId = bundle.getString("userId");

	}

	@Override
	protected void initView(FrameLayout container) {
		mTitleTv.setText("位置轨迹");
		View.inflate(this, R.layout.activity_location_detail, container);
		initParam();
	}

	/**
	 * mapview is assigned in initParam from initView, so it must already exist when this runs;
	 * onCreate must reach the MapView before getMap is used.
	 */
	@Override
	protected void getSystemState(Bundle bundle) {
		super.getSystemState(bundle);
		mapview.onCreate(bundle);
		aMap = mapview.getMap();
		aMap.setOnMapLoadedListener(this);
		aMap.getUiSettings().setZoomControlsEnabled(false);// 设置不显示放大缩小器
		aMap.getUiSettings().setRotateGesturesEnabled(false);// 设置不可以旋转
		aMap.getUiSettings().setTiltGesturesEnabled(false);// 设置不可以调整角度
	}

	private void initParam() {
		mapview = (MapView) findViewById(R.id.map_view);
	}

	/**
	 * Requesting data only after the map has loaded means the polyline and camera calls in
	 * addOriginTrace have a ready map.
	 */
	@Override
	public void onMapLoaded() {
		queryData("", "userLocationTrajectory", 1);
	}

	@Override
	protected void addParamObject(JSONObject object) throws JSONException {
		object.put("userId", uId);
	}

	@Override
	protected void initAllLayout(JSONObject object, Call arg1) throws Exception {
		JSONObject contentJson = object.optJSONObject("datas");
		if (contentJson == null) {
			PromptUtils.instance.displayToastString(LocationDetailActivity.this, false, "没有查询到数据！");
			return;
		}
		// points are "lng,lat" pairs separated by ';'
		String temp = contentJson.optString("locationTrajectory");
		// Example: "120.1,30.2;120.3,30.4" splits into two pairs and yields LatLng(30.2,120.1) and
		// LatLng(30.4,120.3), which takes the two-point branch in addOriginTrace.
		String[] locationGroup = temp.split(";");
		List<LatLng> latlngList = new ArrayList<LatLng>();
		for (int i = 0; i < locationGroup.length; i++) {
			String[] pos = locationGroup[i].split(",");
			double lat = Double.parseDouble(pos[1]);
			double lng = Double.parseDouble(pos[0]);
			latlngList.add(new LatLng(lat, lng));
		}
		addOriginTrace(latlngList);
	}

	private void addOriginTrace(List<LatLng> latlngList) {
		PolylineOptions polyOptions = new PolylineOptions();
		polyOptions.width(40);
		polyOptions.useGradient(true);
		polyOptions.color(Color.GRAY);
		polyOptions
				.setCustomTexture(BitmapDescriptorFactory
						.fromResource(R.drawable.grasp_trace_line));
		// With one point only the start marker is placed; with two points the end marker is added
		// too; in both cases the raw points are drawn and the camera jumps without animation with
		// 100 pixels of padding.
		if (latlngList.size() <= 2) {
			polyOptions.addAll(latlngList);
			aMap.addPolyline(polyOptions);
			aMap.moveCamera(CameraUpdateFactory
					.newLatLngBounds(getBounds(latlngList), 100));
			// 起点标志
			addMarker(latlngList.get(0),
					R.drawable.patrol_start_point);
			if (latlngList.size() == 2) {
				// 终点标志
				addMarker(latlngList.get(1),
						R.drawable.patrol_end_point);
			}
			return;
		}
		PathSmoothTool mpathSmoothTool = new PathSmoothTool();
		// Intensity 3 is passed to the smoother before pathOptimize runs; a null result or one
		// with a single point draws nothing.
		mpathSmoothTool.setIntensity(3);
		List<LatLng> resultLatLngArray = mpathSmoothTool
				.pathOptimize(latlngList);
		if (resultLatLngArray == null || resultLatLngArray.size() <= 1) {
			return;
		}
		polyOptions.addAll(resultLatLngArray);
		aMap.addPolyline(polyOptions);
		// The camera animates to the smoothed track's bounds with separate padding per side, the
		// largest being 500.
		aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(
				getBounds(resultLatLngArray), 150, 150, 50, 500));
		// 起点标志
		addMarker(resultLatLngArray.get(0),
				R.drawable.patrol_start_point);
		// 终点标志
		addMarker(
				resultLatLngArray.get(resultLatLngArray.size() - 1),
				R.drawable.patrol_end_point);
	}

	/**
	 * Every point is included in the builder; a null list returns a builder with no points
	 * included.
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

	private Marker addMarker(LatLng point, int resourceId) {
		// The anchor at 0.5, 0.5 centres the icon on the point instead of placing its bottom edge
		// there.
		MarkerOptions markerOption = new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromResource(resourceId))
				.position(point).anchor(0.5f, 0.5f).draggable(false);
		return aMap.addMarker(markerOption);
	}

	/**
	 * These overrides forward each lifecycle event to the MapView, which needs them to manage its
	 * rendering and saved state.
	 */
	protected void onDestroy() {
		super.onDestroy();
		mapview.onDestroy();
	}

	protected void onPause() {
		super.onPause();
		mapview.onPause();
	}

	protected void onResume() {
		super.onResume();
		mapview.onResume();
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapview.onSaveInstanceState(outState);
	}
}
