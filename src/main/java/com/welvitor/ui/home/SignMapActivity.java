/*
 * Plots a list of check-in records on an AMap map, with a sliding panel that lists the same
 * records. The list arrives in the launch bundle. initView finds the views and builds the adapter,
 * and getSystemState then creates the map, centres it on the first record and adds one marker per
 * record. Tapping a row or a marker sets currentPosition, tells the adapter, redraws and pans the
 * map to that record; a marker tap also scrolls the list to the matching row.
 */
package com.welvitor.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.welvitor.R;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.home.adapter.SignMapAdapter;
import com.welvitor.ui.home.entity.SignHistoryEntity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SignMapActivity extends BaseActivity implements
        AMap.OnMarkerClickListener {

    private MapView mapview;
    private SlidingUpPanelLayout mLayout;
    private ListView mListView;
    private TextView mSignNumText;
    private LinearLayout mTipLayout;
    private ImageView mArrowImage;

    private SignMapAdapter mAdapter;

    private List<SignHistoryEntity> datas = new ArrayList<>();
    /**
     * A value of -1 means no record is selected; any other value is an index into datas.
     */
    private int currentPosition = -1;

    private AMap aMap;

    @Override
    protected void getBundles(Bundle bundle) {
        if (bundle != null) {
            // Replaces the default empty list with the one passed under "data". With no bundle,
            // the empty list stays and the map shows no markers.
            datas = (List<SignHistoryEntity>)bundle.getSerializable("data");
        }
    }

    @Override
    protected void initView(FrameLayout container) {
        mTitleTv.setText("签到地图");

        View view = View.inflate(this, R.layout.activity_sign_map, null);
        container.addView(view);

        initParam();
    }

    @Override
    protected void getSystemState(Bundle savedInstanceState) {
        super.getSystemState(savedInstanceState);
        // mapview is found in initParam, so initView must run first, and the SDK needs onCreate
        // before getMap.
        mapview.onCreate(savedInstanceState);
        aMap = mapview.getMap();
        aMap.setOnMarkerClickListener(this);
        aMap.getUiSettings().setZoomControlsEnabled(false);

        // The camera goes to the first record at zoom 12. The other records only get markers, so
        // some may lie outside the first view.
        if (datas != null && datas.size() > 0) {
            SignHistoryEntity entity = datas.get(0);
            CameraUpdate cameraUpdate = CameraUpdateFactory
                    .newCameraPosition(new CameraPosition(new LatLng(
                            entity.getLatitude(), entity.getLongitude()), 12, 0, 0));
            aMap.animateCamera(cameraUpdate);

            for (int i = 0; i < datas.size(); i++) {
                addMarker(new LatLng(datas.get(i).getLatitude(), datas.get(i).getLongitude()));
            }
        }
    }

    private void initParam() {
        mapview = (MapView) findViewById(R.id.map_view);
        mSignNumText = (TextView) findViewById(R.id.sign_num_text);
        // The count line is filled from datas.size() through the sign_num format string.
        mSignNumText.setText(String.format(getString(R.string.sign_num), datas
                .size()));

        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelStateChanged(View panel,
                                            SlidingUpPanelLayout.PanelState previousState,
                                            SlidingUpPanelLayout.PanelState newState) {
                // Dragging up from collapsed turns the arrow downward and hides the tip, and
                // returning to collapsed restores both. Other transitions leave them unchanged.
                if (previousState == SlidingUpPanelLayout.PanelState.COLLAPSED
                        && newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                    mArrowImage
                            .setImageResource(R.drawable.sign_arrow_down);
                    mTipLayout.setVisibility(View.GONE);
                } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    mArrowImage.setImageResource(R.drawable.sign_arrow_up);
                    mTipLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Tapping the faded area over the map collapses the panel.
        mLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        mArrowImage = (ImageView) findViewById(R.id.arrow_image);
        mTipLayout = (LinearLayout) findViewById(R.id.tip_layout);

        mListView = (ListView) findViewById(R.id.list_view);
        // The adapter starts with -1. Later selections reach it through setCurrentPosition in
        // onMarkerClick and onItemClick.
        mAdapter = new SignMapAdapter(this, datas, currentPosition);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A list tap records currentPosition, passes it to the adapter and pans the map.
                currentPosition = position;
                mAdapter.setCurrentPosition(currentPosition);
                mAdapter.notifyDataSetChanged();

                // Only the entry at the tapped position moves the camera.
                for (int i = 0; i < datas.size(); i++) {
                    if (i == position) {
                        LatLng latLng = new LatLng(
                                datas.get(i).getLatitude(),
                                datas.get(i).getLongitude());
                        moveCenter(latLng);
                    }
                }
            }
        });
    }

    private void moveCenter(LatLng latLng) {
        // changeLatLng pans to the point and keeps the current zoom.
        CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(latLng);
        aMap.animateCamera(cameraUpdate);
    }

    @Override
    protected void initAllLayout(JSONObject jsonObject, Call call) throws Exception {

    }

    private void addMarker(LatLng latLng) {
        // An anchor of (0.5, 0.5) centres the icon on the point, and the markers cannot be
        // dragged.
        aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.river_location_icon))
                .draggable(false));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The camera pans first, then the record is found by exact LatLng equality between the
        // marker and each entry. If several records share those coordinates, each match updates
        // the adapter and the scroll, and the last one ends up selected.
        moveCenter(marker.getPosition());

        for (int i = 0; i < datas.size(); i++) {
            LatLng latLng = new LatLng(datas.get(i).getLatitude(), datas.get(i).getLongitude());
            if (marker.getPosition().equals(latLng)) {
                currentPosition = i;
                mAdapter.setCurrentPosition(currentPosition);
                mAdapter.notifyDataSetChanged();

                mListView.smoothScrollToPosition(currentPosition);
            }
        }

        // Returning true marks the click as handled by this listener.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lifecycle calls are passed on so the MapView can pause, resume, save and release its
        // state.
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

    @Override
    protected void addParamObject(JSONObject jsonObject) throws JSONException {

    }
}
