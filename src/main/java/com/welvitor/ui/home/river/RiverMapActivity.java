/*
 * Shows the rivers near the user's city on a map and lets the user open one river's details. Once
 * the map has loaded and a city code is known, it requests the river list as a single page sized
 * to hold every row. initAllLayout turns each row into a RiverEntity, draws its course with a
 * marker at the middle point, and fits the camera to all the courses or falls back to the city
 * centre. The array, polyLines and markers lists stay index-aligned, with null entries for rivers
 * that lack coordinates. A marker tap records the river's index in currentPosition, the info
 * window renders that river, and tapping the window opens RiverInfoActivity with it.
 */
package com.welvitor.ui.home.river;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.welvitor.R;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.home.river.entity.RiverEntity;
import com.welvitor.utils.MapUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近河道
 */
public class RiverMapActivity extends BaseActivity implements AMap.OnMarkerClickListener,
        AMap.InfoWindowAdapter,
        AMap.OnInfoWindowClickListener {

    private MapView mapview;
    private AMap aMap;
    /**
     * Both values are read in getBundles. The code gates the request, and the name drives the
     * fallback camera move.
     */
    private String cityCode;
    private String cityName;

    /**
     * Entry i of array, polyLines and markers always belongs to the same river.
     */
    private List<RiverEntity> array = new ArrayList<>();
    private List<Polyline> polyLines = new ArrayList<>();
    private List<Marker> markers = new ArrayList<>();
    /**
     * Index of the river whose marker was last tapped, or -1 until a tapped marker is found;
     * getInfoWindow and onInfoWindowClick read it.
     */
    private int currentPosition = -1;

    @Override
    protected void getBundles(Bundle extras) {
        cityCode = gf.getCityCode(); //城市编码
        cityName = gf.getCityName(); //城市名称
    }

    @Override
    protected void initView(FrameLayout frameLayout) {
        mTitleTv.setText("附近河道");
        View.inflate(this, R.layout.activity_river_map, frameLayout);
        mapview = (MapView) findViewById(R.id.map_view);
    }

    @Override
    protected void getSystemState(Bundle saveBundle) {
        super.getSystemState(saveBundle);

        mapview.onCreate(saveBundle);
        aMap = mapview.getMap();

        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.setOnMarkerClickListener(this);

        // The request goes out from the map-loaded callback, so the lines and markers drawn from
        // its response land on a loaded map.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                if (!TextUtils.isEmpty(cityCode)) {
                    queryData("", "user/nearRiverInfoList", 1);
                }
            }
        });
        aMap.setInfoWindowAdapter(this);
        aMap.setOnInfoWindowClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home_river_map, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item opens the river list screen.
        forward(this, null, RiverMapListActivity.class, false, ANIM_TYPE.LEFT);
        return true;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Finds the tapped marker's index, skipping the null slots of rivers without coordinates.
        // If no marker matches, currentPosition keeps its earlier value.
        for (int i = 0; i < markers.size(); i++) {
            if (markers.get(i) != null && markers.get(i).equals(marker)) {
                currentPosition = i;
                break;
            }
        }

        // Tapping the same marker again hides its window.
        if (marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
        } else {
            if(currentPosition != -1)
            marker.showInfoWindow();
        }
        // Returning true marks the click as handled by this listener.
        return true;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View infoWindow = View.inflate(this, R.layout.river_map_info_window, null);
        TextView chiefText = (TextView) infoWindow.findViewById(R.id.chief_text);
        TextView nameText = (TextView) infoWindow.findViewById(R.id.name_text);
        TextView areaText = (TextView) infoWindow.findViewById(R.id.area_text);
        TextView infoText = (TextView) infoWindow.findViewById(R.id.info_text);

        // Fills the window from the river at currentPosition, which onMarkerClick sets before
        // calling showInfoWindow.
        RiverEntity entity = array.get(currentPosition);

        // An empty chief name is shown as "未知", and an empty area or length below is shown as "-".
        if (TextUtils.isEmpty(entity.getRiverChief())) {
            chiefText.setText("未知");
        } else {
            chiefText.setText(entity.getRiverChief());
        }

        nameText.setText(entity.getRiverName());

        String areaName = entity.getAreaName();
        if (TextUtils.isEmpty(areaName)) areaName = "-";
        areaText.setText(new StringBuilder("责任主体：").append(areaName));

        String length = entity.getLength();
        if (TextUtils.isEmpty(length)) length = "-";
        // A length of "2.8" gives "长度：2.8公里", and an empty one gives "长度：-公里".
        infoText.setText(new StringBuilder("长度：").append(length).append("公里"));

        return infoWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returning null here lets the map use the full view from getInfoWindow.
        return null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        if(currentPosition != -1) {
            Bundle bundle = new Bundle();
            // Uses the same "river" key that RiverInfoActivity reads in getBundles.
            bundle.putParcelable("river", array.get(currentPosition));
            forward(this, bundle, RiverInfoActivity.class, false, ANIM_TYPE.LEFT);
        }
    }

    @Override
    protected void addParamObject(JSONObject jo) throws JSONException {
        // A page size of Integer.MAX_VALUE on page 1 asks for all rivers in one response.
        jo.put("pageSize", Integer.MAX_VALUE);
        jo.put("pageNo", 1);
        jo.put("areaCode", gf.getCityCode());
    }

    @Override
    protected void initAllLayout(JSONObject mainNode, Call call) throws Exception {
        // Rows are read from datas.list. A missing or empty list returns here, with nothing drawn
        // and no camera move.
        JSONObject datas = mainNode.optJSONObject("datas");
        JSONArray list = datas.optJSONArray("list");
        if (list == null || list.length() == 0) {
            return;
        }

        for (int i = 0; i < list.length(); i++) {
            JSONObject jo = list.optJSONObject(i);
            RiverEntity entity = new RiverEntity();
            entity.setRiverId(jo.optString("subRiverId"));
            entity.setRiverName(jo.optString("riverName"));
            entity.setLength(jo.optString("length"));
            entity.setStartEndPoint(jo.optString("startEndPoint"));
            entity.setRiverChief(jo.optString("userName"));
            entity.setSheriff(jo.optString("sheriffName"));
            entity.setSuperviseTel(jo.optString("superviseTel"));
            entity.setComplaintsTel(jo.optString("complaintsTel"));
            entity.setOrgName(jo.optString("orgName"));
            entity.setAreaName(jo.optString("areaName"));
            entity.setLngLatStr(jo.optString("tLngLatStr"));
            entity.setGrade(jo.optString("grade"));
            // Called before array.add, so the three lists hold i entries each at that moment and
            // position i appends the new entries at the end.
            parseRiverData(i, entity.getLngLatStr());

            array.add(entity);
        }

        // Counts the null polylines. With 3 rivers of which 1 has no coordinates, 1 < 3, so the
        // camera fits the drawn courses. If all 3 are null, 3 < 3 fails and the map moves to the
        // city instead.
        if (Collections.frequency(polyLines, null) < polyLines.size()) {
            //有河道数据
            moveCenter();
        } else {
            //没有河道数据（加载城市中心）
            MapUtil.moveCityPoint(this, cityName, aMap);
        }
    }

    private void parseRiverData(int position, String lngLatStr) {
        // A river without coordinates still gets a null slot in both lists, which keeps the
        // indexes aligned with array.
        if (TextUtils.isEmpty(lngLatStr)) {
            polyLines.add(position, null);
            markers.add(position, null);
            return;
        }

        List<LatLng> latLngs = new ArrayList<>();
        String[] points = lngLatStr.split(";");

        for (String point : points) {
            String[] lngLatArray = point.split(",");
            // Each pair is longitude then latitude, while LatLng takes latitude first, so index 1
            // is passed before index 0.
            latLngs.add(new LatLng(Double.parseDouble(lngLatArray[1]), Double.parseDouble(lngLatArray[0])));
        }

        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.addAll(latLngs).width(5).color(Color.parseColor("#5557E4"));
        Polyline polyline = aMap.addPolyline(polylineOptions);
        polyLines.add(position, polyline);

        // The marker sits on the middle point: 5 points use index 2, 4 points also use index 2,
        // and a single point uses index 0.
        Marker marker = addMarker(latLngs.get(latLngs.size() / 2));
        markers.add(position, marker);
    }

    private Marker addMarker(LatLng latLng) {
        // An anchor of 0.5, 0.5 centres the icon on the point, and the marker cannot be dragged.
        MarkerOptions options = new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.river_location_icon))
                .position(latLng).draggable(false);
        return aMap.addMarker(options);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view needs each activity lifecycle call passed on to manage its rendering and
        // resources.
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapview.onSaveInstanceState(outState);
    }

    private void moveCenter() {
        // The bounds cover every point of every drawn course. The caller reaches this only when at
        // least one course exists, and the 50 px padding keeps the lines off the map's edges.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (int i = 0; i < polyLines.size(); i++) {
            Polyline polyline = polyLines.get(i);
            if (polyline != null) {
                for (int j = 0; j < polyline.getPoints().size(); j++) {
                    builder.include(polyline.getPoints().get(j));//把所有点都include进去（LatLng类型）
                }
            }
        }
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));//第二个参数为四周留空宽度
    }
}
