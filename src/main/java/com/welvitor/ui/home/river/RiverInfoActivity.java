/*
 * Shows one river passed in by the caller, as a text panel plus a map of its course. getBundles
 * stores the parcelled entity, and initView inflates the layout and fills the panel from it.
 * getSystemState then creates the map and either draws the course and fits the camera to it or,
 * with no coordinates, moves to a fixed default point. Tapping either of the two phone numbers
 * opens the dialer, and the activity's lifecycle calls are forwarded to the map view.
 */
package com.welvitor.ui.home.river;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.welvitor.R;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.home.river.entity.RiverEntity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RiverInfoActivity extends BaseActivity {

    /**
     * Set from the "river" extra. initView and getSystemState both read it, so they depend on
     * getBundles having stored it first.
     */
    private RiverEntity mEntity;
    private MapView mapview;
    /**
     * Taken from the map view in getSystemState; parseRiverData and moveCenter draw on it.
     */
    private AMap aMap;

    @Override
    protected void getBundles(Bundle extras) {
        if (extras != null) {
            mEntity = extras.getParcelable("river");
        }
    }

    @Override
    protected void initView(FrameLayout frameLayout) {
        mTitleTv.setText(mEntity.getRiverName());
        View.inflate(this, R.layout.activity_river_info, frameLayout);
        mapview = (MapView) findViewById(R.id.map_view);
        initParam();
    }

    @Override
    protected void getSystemState(Bundle saveBundle) {
        super.getSystemState(saveBundle);

        // The map view must receive onCreate with the saved state before getMap is called on it.
        mapview.onCreate(saveBundle);
        aMap = mapview.getMap();

        // Zoom buttons, rotation and tilt are turned off, which leaves panning and pinch zoom.
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);

        String lngLatStr = mEntity.getLngLatStr();

        //绘制河道坐标
        if (!TextUtils.isEmpty(lngLatStr)) {
            parseRiverData(lngLatStr);
        } else { //没有坐标数据时定位到默认中心点
            // The CameraPosition arguments are the target, zoom 11, tilt 0 and bearing 0.
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(32.040166, 118.784196), 11, 0, 0));
            aMap.animateCamera(update);
        }

    }

    private void initParam() {
        TextView chief1 = (TextView) findViewById(R.id.phone_text1);
        TextView chief2 = (TextView) findViewById(R.id.phone_text2);
        chief1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打电话
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + chief1.getText()));
                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call. The number is read from the view's text at tap time, and that text is
                // set further down in initParam.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        chief2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打电话
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + chief2.getText()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        TextView riverNameText = (TextView) findViewById(R.id.river_name_text);
        TextView lengthText = (TextView) findViewById(R.id.length_text);
        TextView areaText = (TextView) findViewById(R.id.area_text);
        TextView startEndText = (TextView) findViewById(R.id.start_end_text);
        TextView chiefText = (TextView) findViewById(R.id.chief_text);
        TextView sheriffText = (TextView) findViewById(R.id.sheriff_text);
        TextView departText = (TextView) findViewById(R.id.depart_text);

        riverNameText.setText(mEntity.getRiverName());
        // The length text gets a kilometre suffix, so "3.5" is shown as "3.5公里".
        lengthText.setText(new StringBuilder(mEntity.getLength()).append("公里"));
        areaText.setText(mEntity.getAreaName());
        startEndText.setText(mEntity.getStartEndPoint());
        chiefText.setText(mEntity.getRiverChief());
        sheriffText.setText(mEntity.getSheriff());
        departText.setText(mEntity.getOrgName());
        // An empty number hides its view, so a dial intent is built only for a number that is on
        // screen.
        if (TextUtils.isEmpty(mEntity.getSuperviseTel())) {
            chief1.setVisibility(View.GONE);
        } else {
            chief1.setVisibility(View.VISIBLE);
            chief1.setText(mEntity.getSuperviseTel());
        }

        if (TextUtils.isEmpty(mEntity.getComplaintsTel())) {
            chief2.setVisibility(View.GONE);
        } else {
            chief2.setVisibility(View.VISIBLE);
            chief2.setText(mEntity.getComplaintsTel());
        }
    }

    /**
     * 将地图视野调整至河道轨迹范围
     */
    private void moveCenter(Polyline polyline) {
        // Every point of the line goes into the bounds. The 30 px padding keeps the ends of the
        // course away from the map's edges.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (int i = 0; i < polyline.getPoints().size(); i++) {
            builder.include(polyline.getPoints().get(i));//把所有点都include进去（LatLng类型）
        }
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 30));//第二个参数为四周留空宽度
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapview.onSaveInstanceState(outState);
    }

    /**
     * No response is handled here; the screen draws only from the passed entity.
     */
    @Override
    protected void initAllLayout(JSONObject response, Call call) throws Exception {

    }

    @Override
    protected void addParamObject(JSONObject jo) throws JSONException {

    }

    /**
     * Parses "lng,lat" pairs separated by semicolons into map points, draws them as a 15 px line,
     * then fits the camera to it. For example, "118.1,32.0;118.2,32.1" gives LatLng(32.0, 118.1)
     * and LatLng(32.1, 118.2), because LatLng takes latitude first.
     */
    private void parseRiverData(String lngLatStr) {
        List<LatLng> latLngs = new ArrayList<>();
        String[] points = lngLatStr.split(";");

        for (String point : points) {
            String[] lngLatArray = point.split(",");
            latLngs.add(new LatLng(Double.parseDouble(lngLatArray[1]), Double.parseDouble(lngLatArray[0])));
        }

        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.addAll(latLngs).width(15).color(Color.parseColor("#5557E4"));
        Polyline polyline = aMap.addPolyline(polylineOptions);
        moveCenter(polyline);
    }
}
