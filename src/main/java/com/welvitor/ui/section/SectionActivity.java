/*
 * Shows river sections as markers on an AMap map. Once the map has loaded, it requests
 * "riverSection" for the river id held in application state, builds one SectionEntity and marker
 * per row, and moves the camera to fit them. A marker tap records the selected section in mEntity,
 * swaps its icon and opens an info window built from mEntity. Tapping that window opens
 * SectionDetailActivity. A map tap hides the window and resets every icon.
 */
package com.welvitor.ui.section;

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
import com.welvitor.ui.section.entity.SectionEntity;
import com.welvitor.utils.MapUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 断面列表
 */
public class SectionActivity extends BaseActivity implements AMap.OnMarkerClickListener,AMap.ImageInfoWindowAdapter
,AMap.OnInfoWindowClickListener,AMap.OnMapClickListener{
	private MapView mapview;
	private AMap aMap;
	/**
	 * Set only in onMarkerClick. getInfoWindow and onInfoWindowClick read it, so they rely on a
	 * marker tap having happened first.
	 */
	private SectionEntity mEntity;// 被选中的断面
	/**
	 * Both lists are cleared and rebuilt from each response. latLngArray holds only entries with
	 * real coordinates.
	 */
	private List<SectionEntity> array = new ArrayList<SectionEntity>();
	private List<LatLng> latLngArray = new ArrayList<LatLng>();;
	
	@Override
	protected void getBundles(Bundle bundle) {
	}

	@Override
	protected void initView(FrameLayout frameLayout) {
		mTitleTv.setText("断面");
		frameLayout.addView(View.inflate(this, R.layout.activity_section, null));
		initParam();
	}

	@Override
	protected void getSystemState(Bundle bundle) {
		super.getSystemState(bundle);
		// Relies on initParam having already found mapview, and on the map being set up here
		// before any listener or data call uses aMap.
		mapview.onCreate(bundle);
		aMap = mapview.getMap();
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnMapClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnInfoWindowClickListener(this);
		// The query waits until the map has loaded, so markers and camera moves run against a
		// ready map.
		aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
			
			@Override
			public void onMapLoaded() {
				queryData("", "riverSection", 1);
			}
		});
	}

	private void initParam() {
		mapview = (MapView) findViewById(R.id.map_view);
	}

	@Override
	protected void initAllLayout(JSONObject response, Call call) throws Exception {
		array.clear();
		latLngArray.clear();
		JSONArray list = response.optJSONObject("datas").optJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			JSONObject object = list.optJSONObject(i);
			SectionEntity item = new SectionEntity();
			item.setSectionId(object.optString("sectionId"));
			item.setSectionName(object.optString("sectionName"));
			item.setRiverId(object.optString("subRiverId"));
			item.setRiverName(object.optString("subRiverName"));
			item.setArea(object.optString("area"));
			// A missing or non-numeric value reads as -1. Such an item still gets a LatLng and a
			// marker at that position, and only the check below keeps it out of centering.
			double tLat = object.optDouble("tLat", -1);
			double tLng = object.optDouble("tLng", -1);
			item.settLat(tLat);
			item.settLng(tLng);
			item.setLatLng(new LatLng(tLat,tLng));
			// only sections with real coordinates are used to center the map
			if (tLat != -1 && tLng != -1) {
				latLngArray.add(item.getLatLng());
			}
			item.setCategory(object.optString("category"));
			item.setAddr(object.optString("addr"));
			item.setSectionNum(object.optString("sectionNum"));
			item.setChannel(object.optString("channel"));
			item.setConstrucDate(object.optString("construcDate"));
			item.setSectionOrg(object.optString("sectionOrg"));
			// The marker is stored on the entity so that taps can be matched back to their section
			// in onMarkerClick.
			item.setMarker(addMarker(item.getLatLng()));
			array.add(item);
		}
		moveCenter(latLngArray);
	}

	/**
	 * With no points, it falls back to the city stored in application state. With one point, it
	 * centres there at zoom 13. With two or more, it fits a box around them all with 200 px
	 * padding, so points such as (30.1,120.2) and (30.3,120.4) are both kept in view.
	 */
	private void moveCenter(List<LatLng> latLngArray){
		if (latLngArray.size() != 0) {
			if (latLngArray.size() == 1) {
				CameraUpdate mCameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLngArray.get(0), 13, 0, 0));
				aMap.animateCamera(mCameraUpdate);
			} else {
				LatLngBounds.Builder mLatLngBounds = new LatLngBounds.Builder();
				for (int i = 0; i < latLngArray.size(); i++) {
					mLatLngBounds.include((LatLng) latLngArray.get(i));
				}
				aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(mLatLngBounds.build(), 200));
			}
		} else {
			MainApplication app = ((MainApplication) getApplication());
			String cityName = app.getGlobalField().getCityName();
			MapUtil.moveCityPoint(SectionActivity.this,cityName,aMap);
		}
	}
	
	/**
	 * 添加Marker
	 */
	private Marker addMarker(LatLng point) {
		MarkerOptions markerOption = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.section_icon))
				.position(point).draggable(false);
		Marker marker = aMap.addMarker(markerOption);
		return marker;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Compares every entity's marker with the tapped one. The match becomes mEntity and gets
		// section_icon1, and all other markers go back to section_icon. Returning true marks the
		// tap as handled, so the window is opened here by hand.
		for (int i = 0; i < array.size(); i++) {
			SectionEntity item = array.get(i);
			if (item.getMarker().equals(marker)) {
				mEntity = item;
				item.getMarker().setIcon(BitmapDescriptorFactory.fromResource(R.drawable.section_icon1));
			} else {
				item.getMarker().setIcon(BitmapDescriptorFactory.fromResource(R.drawable.section_icon));
			}
		}
		marker.showInfoWindow();
		return true;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// The marker argument is not used, and the content always comes from mEntity. The width is
		// four fifths of the device width, so 1080 px gives 864 px.
		View view = View.inflate(this, R.layout.info_window_section, null);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				Level1Util.getDeviceWidth(this)*4/5, LinearLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(mLayoutParams);

		TextView nameText = (TextView) view.findViewById(R.id.name_text);
		TextView typeText = (TextView) view.findViewById(R.id.type_text);
		TextView areaText = (TextView) view.findViewById(R.id.area_text);
		TextView waterText = (TextView) view.findViewById(R.id.water_text);
		TextView lngText = (TextView) view.findViewById(R.id.lng_text);
		TextView latText = (TextView) view.findViewById(R.id.lat_text);
		
		nameText.setText(mEntity.getSectionName());
		typeText.setText(mEntity.getAddr());
		areaText.setText("行政区域：" + mEntity.getArea());
		waterText.setText("所属流域："+mEntity.getRiverName());
		lngText.setText("经度："+mEntity.gettLng());
		latText.setText("纬度："+mEntity.gettLat());
		return view;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public long getInfoWindowUpdateTime() {
		return 0;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// The keys riverId, sectionId and name match what SectionDetailActivity.getBundles reads.
		Bundle mBundle = new Bundle();
		mBundle.putString("riverId", mEntity.getRiverId());
		mBundle.putString("sectionId", mEntity.getSectionId());
		mBundle.putString("name", mEntity.getSectionName());
		forward(this,mBundle, SectionDetailActivity.class, false, ANIM_TYPE.LEFT);
	}

	@Override
	protected void addParamObject(JSONObject paramObject) throws JSONException {
		// subRiverId comes from application state. Paging with pageNo 1 and pageSize
		// Integer.MAX_VALUE asks for every section in a single page.
		MainApplication app = ((MainApplication) getApplication());
		String riverId = app.getGlobalField().getRiverId();
		paramObject.put("subRiverId", riverId);
		paramObject.put("pageNo", 1);
		paramObject.put("pageSize", Integer.MAX_VALUE);
	}

	@Override
	protected void onDestroy() {
		// MapView needs the activity's lifecycle calls forwarded to it, and the same holds for
		// onPause, onResume and onSaveInstanceState below.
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
	public void onMapClick(LatLng latLng) {
		// mEntity is kept after hiding, so it still names the last section tapped, even though all
		// icons are reset below.
		if (mEntity != null) {
			Marker mMarker = mEntity.getMarker();
			if (mMarker != null && mMarker.isInfoWindowShown()) {
				mMarker.hideInfoWindow();
			}
		}
		for (int i = 0; i < array.size(); i++) {
			SectionEntity item = array.get(i);
			item.getMarker().setIcon(BitmapDescriptorFactory.fromResource(R.drawable.section_icon));
		}
	}

}
