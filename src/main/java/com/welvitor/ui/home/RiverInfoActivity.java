/*
 * Shows the details of one river passed in through the launch bundle, together with its course
 * drawn on an AMap map. getBundles stores the entity, and initView inflates the layout, finds the
 * MapView and fills the text and phone views. getSystemState then creates the map and either draws
 * the river line from the entity's coordinate string or moves to a fixed camera position. The
 * MapView receives each lifecycle callback, and a one-time prompt image stays until the user taps
 * it.
 */
package com.welvitor.ui.home;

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
import com.welvitor.ui.river.entity.RiverEntity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RiverInfoActivity extends BaseActivity {

    private MapView mapview;
    private AMap aMap;

    /**
     * Set only from the bundle, and both initView and getSystemState dereference it, so the launch
     * bundle has to carry a "river" entry.
     */
    private RiverEntity mEntity;

    @Override
    protected void getBundles(Bundle bundle) {
        if (bundle != null) {
            rptCode = bundle.getString("rptCode");
            mEntity = (RiverEntity) bundle.getSerializable("river");

            // A missing or empty rptCode falls back to "05", while a null bundle leaves both
            // fields untouched.
            if (TextUtils.isEmpty(rptCode)) {
                rptCode = "05";
            }
        }
    }

    @Override
    protected void initView(FrameLayout container) {
        mTitleTv.setText(mEntity.getRiverName());
        View view = View.inflate(this, R.layout.activity_river_info, null);
        container.addView(view);

        // getSystemState and every lifecycle forward use mapview, so initView has to run before
        // any of them.
        mapview = (MapView) findViewById(R.id.map_view);

        initParam();

        // The prompt overlay comes back on each visit until a tap stores 1 under
        // OPERA_VERSION_RIVER; any other value, including the default 0, shows it again.
        int version = spu.getInt("OPERA_VERSION_RIVER",
                0);
        if (!(version == 1)) {
            View prompt = showOperaImage(R.drawable.prompt3);
            prompt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    spu.putInt("OPERA_VERSION_RIVER", 1);
                    hideOperaImage();
                }
            });
        }
    }

    @Override
    protected void getSystemState(Bundle savedInstanceState) {
        super.getSystemState(savedInstanceState);
        // The MapView must receive onCreate with the saved state before getMap is called and
        // before any line is added.
        mapview.onCreate(savedInstanceState);
        aMap = mapview.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);

        String lngLatStr = mEntity.getLngLatStr();
        if (!TextUtils.isEmpty(lngLatStr)) {
            parseRiverData(lngLatStr);
        } else {
            // Without a coordinate string, no line is drawn and the camera goes to a fixed point
            // at zoom 11 with no tilt or bearing.
            CameraUpdate cameraUpdate = CameraUpdateFactory
                    .newCameraPosition(new CameraPosition(new LatLng(
                            32.040166, 118.784196), 11, 0, 0));
            aMap.animateCamera(cameraUpdate);
        }
    }

    private void initParam() {
        final TextView phoneText1 = (TextView) findViewById(R.id.phone_text1);
        final TextView phoneText2 = (TextView) findViewById(R.id.phone_text2);
        // Each listener reads the TextView's text at click time, so it dials the number that
        // initParam sets further down; ACTION_DIAL only opens the dialer with the number filled
        // in.
        phoneText1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        Intent.ACTION_DIAL, Uri
                        .parse("tel:" + phoneText1.getText()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        phoneText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        Intent.ACTION_DIAL, Uri
                        .parse("tel:" + phoneText2.getText()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        //河流名称
        TextView riverNameText = (TextView) findViewById(R.id.river_name_text);
        //河长／湖长长度
        TextView lengthText = (TextView) findViewById(R.id.length_text);
        // 行政区域名称
        TextView areaText = (TextView) findViewById(R.id.area_text);
        //起点／终点
        TextView startEndText = (TextView) findViewById(R.id.start_end_text);
        //河长
        TextView chiefText = (TextView) findViewById(R.id.chief_text);
        //河警
        TextView sheriffText = (TextView) findViewById(R.id.sheriff_text);
        // 所属部门名称
        TextView departText = (TextView) findViewById(R.id.depart_text);

        riverNameText.setText(mEntity.getRiverName());
        lengthText.setText(new StringBuilder(mEntity.getLength()).append("公里"));
        areaText.setText(mEntity.getAreaName());
        startEndText.setText(mEntity.getStartEndPoint());
        chiefText.setText(mEntity.getRiverChief());
        sheriffText.setText(mEntity.getSheriff());
        departText.setText(mEntity.getOrgName());

        // A number row is hidden when its number is null or empty, so there is nothing to tap.
        if (TextUtils.isEmpty(mEntity.getSuperviseTel())) {
            phoneText1.setVisibility(View.GONE);
        } else {
            phoneText1.setVisibility(View.VISIBLE);
            phoneText1.setText(mEntity.getSuperviseTel());

        }

        if (TextUtils.isEmpty(mEntity.getComplaintsTel())) {
            phoneText2.setVisibility(View.GONE);
        } else {
            phoneText2.setVisibility(View.VISIBLE);
            phoneText2.setText(mEntity.getComplaintsTel());
        }
    }

    @Override
    protected void initAllLayout(JSONObject jsonObject, Call call) throws Exception {

    }

    /**
     * Builds bounds that contain every vertex of the line, then animates the camera to fit them
     * with 30 pixels of padding so the whole river is in view.
     */
    private void moveCenter(Polyline polyline) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < polyline.getPoints().size(); i++) {
            builder.include(polyline.getPoints().get(i));
        }
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(
                builder.build(), 30);
        aMap.animateCamera(cameraUpdate);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map SDK needs each lifecycle callback passed on so the MapView can manage its
        // rendering and resources.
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
    protected void addParamObject(JSONObject jsonObject) throws JSONException {

    }

    /**
     * **********************************************************
     * function – 解析地图经纬度的字符串
     */
    private void parseRiverData(String result) {

        List<LatLng> latlngs = new ArrayList<>();
        // Expects "lng,lat" pairs separated by semicolons, longitude first. For example,
        // "120.5,30.2;120.6,30.3" yields LatLng(30.2, 120.5) and LatLng(30.3, 120.6). A pair
        // without a comma throws ArrayIndexOutOfBoundsException, and a non-number throws
        // NumberFormatException.
        String[] temp = result.split(";");
        for (String value : temp) {
            String[] temp1 = value.split(",");
            LatLng latLng = new LatLng(Double.parseDouble(temp1[1]), Double.parseDouble(temp1[0]));
            latlngs.add(latLng);
        }
        // The points become a 15-pixel-wide polyline in a fixed blue, and moveCenter then frames
        // it.
        Polyline polyline =
                aMap.addPolyline(new PolylineOptions()
                        .addAll(latlngs)
                        .width(15)
                        .color(Color.parseColor("#5557E4")));

        moveCenter(polyline);
    }
}
