/*
 * Shows sewage outlets on an AMap map. Once the map has loaded it queries the outlet list, turns
 * each returned record into an entity with its own marker, and fits the camera to the valid
 * coordinates. Tapping a marker highlights it, records it as the current entity and opens a custom
 * info window built from that entity. Tapping the window opens the detail screen with the entity's
 * ids, and tapping the map hides the window and resets every marker icon. MapView lifecycle events
 * are forwarded from the activity's own lifecycle methods.
 */
package com.welvitor.ui.home.outlet;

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
import com.welvitor.ui.home.outlet.entity.OutletEntity;
import com.welvitor.utils.MapUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutletActivity extends BaseActivity implements AMap.OnMarkerClickListener, 
AMap.ImageInfoWindowAdapter, AMap.OnInfoWindowClickListener, AMap.OnMapClickListener {
		
	private AMap aMap;
	private MapView mapview;
	/**
	 * Entities in response order, each holding the Marker created for it; marker clicks search
	 * this list to find the matching entity.
	 */
	private List<OutletEntity> array = new ArrayList<>();
	/**
	 * Only coordinates that came back with both values set, used to fit the camera.
	 */
	private List<LatLng> latLngArray = new ArrayList<>();
	/**
	 * The entity whose marker was tapped last; getInfoWindow and onInfoWindowClick read it, and it
	 * stays set after a map tap.
	 */
	private OutletEntity mEntity;
	
	@Override
	protected void getBundles(Bundle bundle) {}

	@Override
	protected void initView(FrameLayout parentView) {
		mTitleTv.setText("排污口");
		View.inflate(this, R.layout.activity_outlet, parentView);
		initParam();
	}
	
	@Override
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
		//先添加onLoad监听，在请求数据
		aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
			@Override
			public void onMapLoaded() {
				queryData("", "sewageOutfall", 1);
			}
		});
	}
	
	private void initParam() {
		mapview = (MapView) findViewById(R.id.map_view);
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Every marker is reset to the plain icon except the tapped one, which gets the
		// highlighted icon, so at most one outlet appears selected.
		for (int i = 0; i < array.size(); i++) {
			OutletEntity entity = array.get(i);
			if (entity.getMarker().equals(marker)) {
				mEntity = entity;
				entity.getMarker().setIcon(BitmapDescriptorFactory.fromResource(R.drawable.outlet_icon1));
			} else {
				entity.getMarker().setIcon(BitmapDescriptorFactory.fromResource(R.drawable.outlet_icon));
			}
		}
		// mEntity must be set before this call, because getInfoWindow builds its contents from
		// mEntity rather than from the marker passed in.
		marker.showInfoWindow();
		// Returning true marks the click as handled here.
		return true;
	}
	
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View mView = View.inflate(this, R.layout.info_window_outlet, null);
		// The window is four fifths of the screen width; on a 1080-pixel-wide device that is 864
		// pixels.
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(Level1Util.getDeviceWidth(this) * 4 / 5,
				LinearLayout.LayoutParams.WRAP_CONTENT);  
		mView.setLayoutParams(mParams);
		
		TextView nameText = (TextView) mView.findViewById(R.id.name_text);
		TextView typeText = (TextView) mView.findViewById(R.id.type_text);
		TextView areaText = (TextView) mView.findViewById(R.id.area_text);
		TextView waterText = (TextView) mView.findViewById(R.id.water_text);
		TextView lngText = (TextView) mView.findViewById(R.id.lng_text);
		TextView latText = (TextView) mView.findViewById(R.id.lat_text);
		
		// Category "1" is shown as a confirmed pollution source; any other value, including an
		// empty string, is shown as a suspected new one.
		if (mEntity.getCategory().equals("1")) {
			typeText.setText("确认污染源");
		} else {
			typeText.setText("疑似新增污染源");
		}
		
		nameText.setText(mEntity.getOutletName());
		areaText.setText("行政区域：" + mEntity.getArea());
		waterText.setText("所属流域：" + mEntity.getRiverName());
		lngText.setText("经度：" + mEntity.gettLng());
		latText.setText("纬度：" + mEntity.gettLat());
		
		return mView;
	}
	
	@Override
	public long getInfoWindowUpdateTime() {
		return 0;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		Bundle bundle = new Bundle();
		// These four keys are the ones OutletDetailActivity reads in getBundles.
		bundle.putString("riverId", mEntity.getRiverId());
		bundle.putString("outletId", mEntity.getOutletId());
		bundle.putString("pollutionId", mEntity.getPollutionId());
		bundle.putString("name", mEntity.getOutletName());
		forward(this, bundle, OutletDetailActivity.class, false, BaseActivity.ANIM_TYPE.LEFT);
	}
	
	@Override
	public void onMapClick(LatLng latLng) {
		// no marker has been selected yet when the map is tapped first
		Marker mMarker = mEntity != null ? mEntity.getMarker() : null;
		if (mMarker != null && mMarker.isInfoWindowShown()) {
			mMarker.hideInfoWindow();
		}
		// Unlike onMarkerClick, this loop highlights nothing and leaves every marker with the
		// plain icon.
		for (int i = 0; i < array.size(); i++) {
			array.get(i).getMarker().setIcon(BitmapDescriptorFactory.fromResource(R.drawable.outlet_icon));
		}
	}
	
	@Override
	protected void addParamObject(JSONObject paramObject) throws JSONException {
		paramObject.put("subRiverId", gf.getRiverId());
		paramObject.put("pageNo", 1);
		// Asks for page 1 with the largest int page size, so the whole list for the river arrives
		// in one response.
		paramObject.put("pageSize", Integer.MAX_VALUE);
	}

	@Override
	protected void initAllLayout(JSONObject jSONObject, Call call) throws Exception {
		// Both lists are rebuilt from scratch on each response.
		array.clear();
		latLngArray.clear();
		JSONArray datas = jSONObject.optJSONObject("datas").optJSONArray("list");
		for (int i = 0; i < datas.length(); i++) {
			JSONObject data = datas.optJSONObject(i);
			OutletEntity entity = new OutletEntity();
			entity.setOutletId(data.optString("sewageOutfallId"));
			entity.setOutletName(data.optString("sewageOutfallName"));
			entity.setOutletCode(data.optString("sewageOutfallCode"));
			entity.setRiverId(data.optString("subRiverId"));
			entity.setRiverName(data.optString("subRiverName"));
			entity.setArea(data.optString("AREA"));
			entity.setCategory(data.optString("CATEGORY"));
			entity.setPollutionId(data.optString("pollutionId"));
			entity.setPollutionFlow(data.optString("pollutionFlow"));
			entity.setProcess(data.optString("process"));
			// A missing coordinate defaults to -1. The entity still gets a marker at that
			// position, but the pair joins latLngArray only when both values differ from -1.
			double tLat = data.optDouble("tLat", -1);
			double tLng = data.optDouble("tLng", -1);
			entity.settLat(tLat);
			entity.settLng(tLng);
			entity.setLatLng(new LatLng(tLat, tLng));
			if (tLat != -1 && tLng != -1) {
				latLngArray.add(entity.getLatLng());
			}
			Marker mMarker = addMarker(entity.getLatLng());
			entity.setMarker(mMarker);
			array.add(entity);
		}
		moveCenter(latLngArray);
	}
	
	/**
	 * With zero points the camera moves to the city named by gf. With one point it centers on that
	 * point at zoom 13 with no tilt or bearing. With two or more it animates to the bounds that
	 * contain them all, with 200 pixels of padding.
	 */
	private void moveCenter(List<LatLng> array) {
		if (array.size() == 0) {
			MapUtil.moveCityPoint(this, gf.getCityName(), aMap);
		} else if (array.size() == 1) {
			CameraUpdate cu = CameraUpdateFactory.newCameraPosition(
					new CameraPosition(array.get(0), 13, 0, 0));  
			aMap.animateCamera(cu);
		} else {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();  
			for (int i = 0; i < array.size(); i++) {
				builder.include(array.get(i)); 
			}
			aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 200));
		}
	}
	
	private Marker addMarker(LatLng latLng) {
		MarkerOptions markerOptions = new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.outlet_icon))
				.position(latLng).draggable(false);
		return aMap.addMarker(markerOptions);
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
		// Each lifecycle override here passes the same event on to the MapView after the
		// superclass has handled it.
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
