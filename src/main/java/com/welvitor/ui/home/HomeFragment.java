/*
 * Drives the app's home tab: it shows the followed river on a map, a grid of four entry points and
 * a selector for changing the followed river. Requests go out through mActivity.queryData, and
 * each returned Call is kept in the calls slot that matches its visitTypes entry. Replies come
 * back to updateUI, which finds the request by comparing the Call by identity against those slots,
 * and addParamObject fills each request's parameters. River-info replies fill mRiverEntity, which
 * the marker's info window and the river page read. An unfinished patrol record in the local
 * database is offered for resumption or abandonment when the view is built.
 */
package com.welvitor.ui.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.welvitor.R;
import com.welvitor.level1.Level1Util;
import com.welvitor.level1.radiobutton.MultiSelectUI;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.ui.base.BaseFragment;
import com.welvitor.ui.home.illegal.IllegalActivity;
import com.welvitor.ui.home.monitor.MonitorActivity;
import com.welvitor.ui.home.pollution.PollutionActivity;
import com.welvitor.ui.home.quality.WaterQualityActivity;
import com.welvitor.ui.home.river.RiverInfoActivity;
import com.welvitor.ui.home.river.adapter.RiverGridAdapter;
import com.welvitor.ui.home.river.entity.RiverEntity;
import com.welvitor.ui.work.patrol.PatrolTrajectoryActivity;
import com.welvitor.ui.work.patrol.database.DbAdapter;
import com.welvitor.ui.work.patrol.entity.RecordEntity;
import com.welvitor.utils.MapUtil;
import com.welvitor.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述  ：tab导向页面的主页
 */
public class HomeFragment extends BaseFragment implements AMap.ImageInfoWindowAdapter, AMap.OnInfoWindowClickListener {

    /**
     * Used for every page started from here; onActivityResult refreshes the data only when a
     * result comes back with this code and RESULT_OK.
     */
    private final static int REQUEST_CODE_HOME_FRESH = 1201;
    //抬头栏
    private LinearLayout mTopLayout;
    //主题内容
    private GridView mGridView;
    private RiverGridAdapter mGridAdapter;
    //地图
    private TextureMapView mapView;
    private AMap aMap;
    private Marker mMarker;

    /**
     * Starts empty and is replaced on each river-info reply with data, so the info window and the
     * river page always have a non-null entity to read.
     */
    private RiverEntity mRiverEntity = new RiverEntity();
    /**
     * Counts of monitoring, pollution and video items from the station-count reply; indexes 0 to 2
     * gate grid codes "1" to "3". They stay 0 until that reply arrives, so those tiles show the
     * "no data" toast until then.
     */
    private int[] counts = new int[3];
    private MultiSelectUI riverSelectUi;  //关注河道多选组件
    private String riverId;
    private String riverName;
    private String provCode;
    private String provName;
    private String cityCode;
    private String cityName;
    private String countyCode;
    private String countyName;
    private RecordEntity mLastRecordEntity;
    private DbAdapter DbHelper;
    /**
     * Index i here pairs with calls[i]. Slot 2 is the follow-river request and slot 5 is the
     * patrol-over upload; the others are data queries.
     */
    private String[] visitTypes = new String[]{"river", "riverQuery", "riverCommit", "pollutionCount", "riverStationCount", "patrolOver"};  //对应所有请求
    /**
     * updateUI matches replies against these slots, so a slot that is overwritten by a newer
     * request stops matching replies to the older one.
     */
    private Call[] calls = new Call[6];  //记录每条请求的call对象
    /**
     * Counts patrol-over sends. The confirm button sets it to 1 and each failed reply resends
     * while it is below 3, so from 0 there are at most three sends.
     */
    private int visitCount = 0;

    @Override
    protected int getContentViewId() {
        return R.layout.layout_home;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Reads the followed river and user from gf before the view exists; refreshData reads them
        // again later so that changes made elsewhere are picked up.
        riverId = gf.getRiverId();   //河道Id
        riverName = gf.getRiverName();
        userId = gf.getUserId();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Without a root view none of the map or grid lookups below can succeed, so the method
        // stops after the toast.
        if (getView() == null) {
            PromptUtils.instance.displayToastId(mActivity, false, R.string.error_page_load);
            return;
        }

        // The map view must get onCreate with the saved state here; the remaining lifecycle calls
        // are forwarded in onPause, onResume, onDestroy and onSaveInstanceState.
        mapView = getView().findViewById(R.id.map_view);
        mapView.onCreate(savedInstanceState);

        aMap = mapView.getMap();
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        // Only the river marker reacts, toggling its info window. Returning true consumes every
        // marker click, so the map's default click handling never runs.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (marker.equals(mMarker)) {
                    if (marker.isInfoWindowShown()) {
                        marker.hideInfoWindow();
                    } else {
                        marker.showInfoWindow();
                    }
                }
                return true;
            }
        });
        // The river-info query waits until the map has loaded, because its reply clears the map,
        // draws the river and moves the camera.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                //我的查询
                calls[0] = mActivity.queryData(visitTypes[0], "user/riverInfo", 1);
            }
        });

        //组件初始化
        initParam();
        // These three queries do not touch the map, so they start at once; slot 2 is filled only
        // when the user picks a river.
        calls[1] = mActivity.queryData(visitTypes[1], "river/extraRiver", 1);    //河道查询
        calls[3] = mActivity.queryData(visitTypes[3], "suspectedRiverPollutionCount", 1);  //获取河道疑似排污口个数
        calls[4] = mActivity.queryData(visitTypes[4], "user/riverStationCount", 1);  //获取河道监控站个数

        //检查数据库是否存在可跳转的巡河页面
        DbHelper = new DbAdapter(mActivity);
        // The database is opened only for this check and closed again at the end. The cancel
        // dialog reopens it later through the same DbHelper field.
        DbHelper.open();
        mLastRecordEntity = DbHelper.queryLatestRecord(userId, riverId);
        // A record that exists and is not ended triggers the resume prompt. In every other case,
        // including no record, the table is cleared.
        if (mLastRecordEntity != null && !mLastRecordEntity.isEnd()){
            Dialog dialog = getRecordTipDialog();
            dialog.show();
        } else {   //如果数据为空或者巡河已结束， 清空数据
            DbHelper.delete();
        }
        DbHelper.close();
    }

    /**
     * 更新当前页面状态栏布局
     */
    @Override
    protected void changeTitleBarStatus() {
        // Runs when this tab becomes the shown page: it hides the activity's shared title bar and
        // reissues the data queries each time.
        if (mActivity != null) {
            mActivity.mTitleLayout.setVisibility(View.GONE);
            setStatusBarFontColor(true);
            refreshData();  //刷新界面
        }
    }

    private void initParam() {
        if (getView() == null) {
            PromptUtils.instance.displayToastId(mActivity, false, R.string.error_page_load);
            return;
        }

        mTopLayout = getView().findViewById(R.id.top_layout);
        mGridView = getView().findViewById(R.id.grid_view);

        // text and codes are parallel arrays filled by the post-incremented i; the last entry
        // leaves i at 3, which matches length 4.
        int i = 0, length = 4;
        String[] text = new String[length];
        final String[] codes = new String[length];
        text[i] = "水质监测";
        codes[i++] = "1";
        text[i] = "污染源";
        codes[i++] = "2";
        text[i] = "监控";
        codes[i++] = "3";
        text[i] = "违法违章";
        codes[i] = "4";

        // The adapter receives the labels and codes; the pollution count is handed to it later
        // from the calls[3] reply.
        mGridAdapter = new RiverGridAdapter(mActivity, text, codes);
        mGridView.setAdapter(mGridAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Class<?> cls = null;
                // Maps the tapped code to a target activity. Any code outside "1" to "4" leaves
                // cls null.
                switch (codes[position]) {
                    case "1":
                        cls = WaterQualityActivity.class;
                        break;
                   case "2":
                        cls = PollutionActivity.class;
                        break;
                   case "3":
                        cls = MonitorActivity.class;
                        break;
                   case "4":
                       cls = IllegalActivity.class;
                       break;
                }

                // Only codes "1" to "3" are checked against counts; code "4" always opens its
                // page. For example, if monitorCnt came back 0, tapping the water-quality tile
                // shows the toast instead of navigating.
                if ((codes[position].equals("1") && counts[0] == 0)

                        || (codes[position].equals("2") && counts[1] == 0)

                        || (codes[position].equals("3") && counts[2] == 0)) {

                    PromptUtils.instance.displayToastString(mActivity, false, "无相关数据！");
                } else {
                    // A RESULT_OK return from the target page triggers refreshData through
                    // onActivityResult.
                    forwardForResult(mActivity, null, cls, REQUEST_CODE_HOME_FRESH, false, ANIM_TYPE.LEFT);
                }
            }
        });


    }

    /**
     * 自定义Marker信息窗口，显示河长、河道名称、责任主体和长度
     */
    @Override
    public View getInfoWindow(Marker marker) {
        // Inflates a new view on each call. The marker argument is not read: the contents always
        // come from mRiverEntity.
        View mMapView = View.inflate(mActivity, R.layout.river_map_info_window, null);
        //设置河长名称
        TextView chiefText = mMapView.findViewById(R.id.chief_text);
        //设置河道名称
        TextView nameText = mMapView.findViewById(R.id.name_text);
        //设置河道责任主体
        TextView areaText = mMapView.findViewById(R.id.area_text);
        //设置河道长度
        TextView infoText = mMapView.findViewById(R.id.info_text);
        // An empty chief name shows the placeholder text; the river name below is set as is, with
        // no fallback.
        if (!TextUtils.isEmpty(mRiverEntity.getRiverChief())) {
            chiefText.setText(mRiverEntity.getRiverChief());
        } else {
            chiefText.setText("未知");
        }
        nameText.setText(mRiverEntity.getRiverName());

        String areaName = mRiverEntity.getAreaName();
        if (TextUtils.isEmpty(areaName)) {
            areaName = "-";
        }
        areaText.setText("责任主体：" + areaName);

        // A missing length shows "-", so the line reads with "-" in place of the number instead of
        // leaving a blank before the unit.
        String length = mRiverEntity.getLength();   //获取 字符串
        if (TextUtils.isEmpty(length)) {
            length = "-";   //如果字符串为空， 默认设置为-
        }
        infoText.setText("长度：" + length + "公里");

        return mMapView;
    }

    /**
     * 点击Marker信息框，前往河道页面
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        // The river page receives the whole current entity as a Parcelable under the key "river".
        Bundle bundle = new Bundle();
        bundle.putParcelable("river", mRiverEntity);
        forwardForResult(mActivity, bundle, RiverInfoActivity.class, REQUEST_CODE_HOME_FRESH, false, ANIM_TYPE.LEFT);
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The whole window comes from getInfoWindow, so no separate content view is supplied.
        return null;
    }

    @Override
    public long getInfoWindowUpdateTime() {
        return 0;
    }

    @Override
    public void addParamObject(JSONObject param) throws JSONException {
        // Branches on the request's visitType field, compared against the visitTypes entries; any
        // type not matched here gets the default user and river fields.
        String visitType = param.optString("visitType");
        // The follow request sends the newly picked riverId held in the field, not the one stored
        // in gf, which changes only after the server accepts.
        if (visitType.equals(visitTypes[2])) {
            param.put("subRiverId", riverId);  //关注河道id
            param.put("userId", gf.getUserId());  //用户id
        } else if (visitType.equals(visitTypes[5])) {
            param.put("userId", mLastRecordEntity.getUserId());  //用户Id
            param.put("subRiverId", mLastRecordEntity.getRiverId());  //河道Id
            param.put("id", mLastRecordEntity.getRecordId());  //记录Id
            param.put("length", mLastRecordEntity.getDistance());  //巡河长度
            param.put("startTime", mLastRecordEntity.getStartDate());  //开始时间
            param.put("endTime", mLastRecordEntity.getEndDate());  //结束时间
            param.put("duration", mLastRecordEntity.getDuration());  //巡河时长
            // The upload index is one past the record's stored sequence. For example, a record at
            // sequence 4 is sent with tempIndex 5.
            param.put("tempIndex", mLastRecordEntity.getRecordSequence() + 1);
            param.put("isOver", "1");  //巡河是否结束，1--结束
            param.put("content", "");   //在线提交，描述为空
        } else {
            param.put("userId", gf.getUserId());
            param.put("userType", gf.getUserType());
            param.put("subRiverId", gf.getRiverId());
        }
    }

    @Override
    public void updateUI(JSONObject response, Call call) throws Exception {
        // Only the first element of datas is used. An empty or missing array leaves the map and
        // mRiverEntity unchanged.
        if (call == calls[0]) {  //我的河道请求
            JSONArray array = response.optJSONArray("datas");
            if (array != null && array.length() > 0) {
                JSONObject jsonObject = array.optJSONObject(0);
                mRiverEntity = new RiverEntity();
                mRiverEntity.setRiverId(jsonObject.optString("subRiverId"));
                mRiverEntity.setRiverName(jsonObject.optString("riverName"));
                mRiverEntity.setLength(jsonObject.optString("length"));
                mRiverEntity.setStartEndPoint(jsonObject.optString("startEndPoint"));
                mRiverEntity.setRiverChief(jsonObject.optString("userName"));
                mRiverEntity.setSheriff(jsonObject.optString("sheriffName"));
                mRiverEntity.setSuperviseTel(jsonObject.optString("superviseTel"));
                mRiverEntity.setComplaintsTel(jsonObject.optString("complaintsTel"));
                mRiverEntity.setOrgName(jsonObject.optString("orgName"));
                mRiverEntity.setAreaName(jsonObject.optString("areaName"));
                mRiverEntity.setGrade(jsonObject.optString("grade"));
                mRiverEntity.setLngLatStr(jsonObject.optString("tLngLatStr"));
                // Removes the previous polyline and marker before the map is redrawn, so switching
                // rivers does not stack overlays.
                aMap.clear();
                // A river without coordinates falls back to centring on the user's city, and no
                // marker is added.
                if (!TextUtils.isEmpty(mRiverEntity.getLngLatStr())) {
                    parseRiverData(mRiverEntity.getLngLatStr());
                } else {
                    MapUtil.moveCityPoint(mActivity, gf.getCityName(), aMap);
                }
            }
        } else if (call == calls[1]) {  //河道选择
            JSONArray datas = response.optJSONArray("datas");
            initRiverSelectView(datas);//初始化 河道选择控件

        } else if (call == calls[2]) {  //关注河道
            // A status of "0" means the follow request succeeded. Only then are the picked river
            // and region copied into gf, and the map and counts queried again for the new river.
            if (response.optString("status").equals("0")) {
                PromptUtils.instance.displayToastString(mActivity, false, "关注新河道成功！");
                gf.setRiverId(riverId);
                gf.setRiverName(riverName);
                gf.setProvName(provName);
                gf.setProvCode(provCode);
                gf.setCityName(cityName);
                gf.setCityCode(cityCode);
                gf.setCountyName(countyName);
                gf.setCountyCode(countyCode);

                calls[0] = mActivity.queryData(visitTypes[0], "user/riverInfo", 1);    //我的查询
                calls[3] = mActivity.queryData(visitTypes[3], "suspectedRiverPollutionCount", 1);  //获取河道疑似排污口个数
                calls[4] = mActivity.queryData(visitTypes[4], "user/riverStationCount", 1);  //获取河道监控站个数
            } else {
                PromptUtils.instance.displayToastString(mActivity, false, "关注新河道失败！");
                riverId = gf.getRiverId();
                riverSelectUi.setSelectValue(new String[]{riverId});
            }

        } else if (call == calls[3]) {  //河道疑似排污口数量
            // A missing or non-numeric datas gives 0, which goes straight into the adapter's
            // pollution count.
            int pollution = response.optInt("datas", 0);
            mGridAdapter.setPollutionCount(pollution);
            mGridAdapter.notifyDataSetChanged();

        } else if (call == calls[4]) {  //获取河道监控站的个数
            // A reply without a datas object leaves counts as they were.
            JSONObject datas = response.optJSONObject("datas");
            if (datas == null) {
                return;
            }

            counts[0] = datas.optInt("monitorCnt", 0);
            counts[1] = datas.optInt("pollutionCnt", 0);
            counts[2] = datas.optInt("videoCnt", 0);

        } else if (call == calls[5]) {
            if (!response.optString("status").equals("0")) {  //请求失败
                if (visitCount < 3) {
                    calls[5] = mActivity.queryData(visitTypes[5], "addRiverTrajectoryTemp", 1, false, null);
                    visitCount++;
                }
            }
        }
    }

    //移动镜头，使整条河道处于可视范围内
    private void moveCenter(Polyline polyline) {
        // Builds the smallest bounds that hold every point of the line.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < polyline.getPoints().size(); i++) {
            builder.include(polyline.getPoints().get(i));
        }
        // Animates the camera to those bounds with 100, 100, 300 and 600 pixels of padding, given
        // as left, right, top and bottom in AMap's order.
        aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(), 100, 100, 300, 600));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the map view before pausing it and shows it again before resuming it.
        mapView.setVisibility(View.INVISIBLE);
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.setVisibility(View.VISIBLE);
        mapView.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    //解析河道坐标并绘制河道和标记
    private void parseRiverData(String tLngLatStr) {
        // Expects "lng,lat" pairs separated by ";". The caller has already rejected an empty
        // string.
        List<LatLng> mlatlon = new ArrayList<>();
        String[] latlonlist = tLngLatStr.split(";");
        for (String latlon : latlonlist) {
            String[] ss = latlon.split(",");
            // The second value of each pair is the latitude. For example, "120.1,30.2;120.3,30.4"
            // gives LatLng(30.2, 120.1) and LatLng(30.4, 120.3).
            mlatlon.add(new LatLng(Double.parseDouble(ss[1]), Double.parseDouble(ss[0])));
        }
        Polyline line = aMap.addPolyline(new PolylineOptions().
                addAll(mlatlon).width(10).color(Color.parseColor("#4681E9")));
        moveCenter(line);
        // Index size / 2 picks the middle point. With 3 points that is index 1, and with the
        // two-point example above it is the second point.
        LatLng index = mlatlon.get(mlatlon.size() / 2);  //返回中间
        // Anchor (0, 0) pins the icon's top-left corner to the point.
        MarkerOptions options = new MarkerOptions().anchor(0f, 0f)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.home_map_marker))
                .position(index).title(mRiverEntity.getRiverName())
                .draggable(false);
        mMarker = aMap.addMarker(options);
        // The adapter and the click listener are set again on every redraw, after aMap.clear; the
        // info window is then opened right away.
        aMap.setInfoWindowAdapter(this);
        aMap.setOnInfoWindowClickListener(this);
        mMarker.showInfoWindow();
    }

    //河道修改界面
    private void initRiverSelectView(final JSONArray jsonArray) {
        // The selector is rebuilt from scratch on every river-list reply, with the current riverId
        // preselected.
        riverSelectUi = new MultiSelectUI(mActivity,
                "关注河道选择",
                "subRiverId",
                "riverName",
                "");
        riverSelectUi.create(jsonArray, new String[]{riverId});
        riverSelectUi.setTextSize(17);
        riverSelectUi.setTextColor(Color.parseColor("#3C3C3C"));
        riverSelectUi.setGravity(Gravity.LEFT);
        riverSelectUi.setPadding(Level1Util.dip2px(mActivity, 45), 0, 0, 0);
        // The old selector is removed first, so each refresh leaves a single selector in the top
        // bar.
        mTopLayout.removeAllViews();
        mTopLayout.addView(riverSelectUi, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        riverSelectUi.setOnSelectListener(new MultiSelectUI.OnSelectListener() {
            @Override
            public void onSelected(int[] indexs, String[] values, String[] displayValues) {

                // Only the first selected value is used. Picking the river already stored in gf
                // sends nothing.
                if (gf.getRiverId().equals(values[0])) {
                    PromptUtils.instance.displayToastString(mActivity, false, "当前已关注该河道！");
                    return;
                }

                riverId = values[0];
                riverName = displayValues[0];
                // indexs[0] points back into the same JSON list the selector was built from; its
                // areaName and areaCode become the county fields.
                JSONObject jsonObject = jsonArray.optJSONObject(indexs[0]);
                provName = jsonObject.optString("provName");
                provCode = jsonObject.optString("provCode");
                cityName = jsonObject.optString("cityName");
                cityCode = jsonObject.optString("cityCode");
                countyName = jsonObject.optString("areaName");
                countyCode = jsonObject.optString("areaCode");

                // The picked values stay in the fields until the calls[2] reply either commits
                // them to gf or resets riverId.
                calls[2] = mActivity.queryData(visitTypes[2], "user/addUserRiver", 1);

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returns carrying other request codes, or a result other than RESULT_OK, leave the page
        // as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_HOME_FRESH) {
            refreshData();
        }
    }

    private void refreshData() {
        if (mActivity != null && gf != null) {
            // Reads the followed river again from gf, which a follow or a child page may have
            // changed.
            riverId = gf.getRiverId();   //河道Id
            riverName = gf.getRiverName();
            userId = gf.getUserId();

            // Reissues four of the queries, using the five-argument queryData form; slots 2 and 5
            // are left alone.
            calls[0] = mActivity.queryData(visitTypes[0], "user/riverInfo", 1, false, null);    //我的查询
            calls[1] = mActivity.queryData(visitTypes[1], "river/extraRiver", 1, false, null);    //河道查询
            calls[3] = mActivity.queryData(visitTypes[3], "suspectedRiverPollutionCount", 1, false, null);  //获取河道疑似排污口个数
            calls[4] = mActivity.queryData(visitTypes[4], "user/riverStationCount", 1, false, null);  //获取河道监控站个数
        }
    }

    /**
     * 获取弹出对话框, 主页加载信息时含有巡河信息没有结束，这时弹出对话框提示信息是否继续或者取消
     */
    private Dialog getRecordTipDialog() {
        //界面控件
        final Dialog dialog = new Dialog(mActivity, R.style.no_bg_dialog_style);
        // Neither back nor an outside touch closes it, so the user has to pick resume or cancel.
        dialog.setContentView(R.layout.dialog_record_tip);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The window is four fifths of the device width; for example, 1080 gives 864.
        layoutParams.width = (Utils.getDeviceWidth(mActivity) * 4) / 5;
        window.setAttributes(layoutParams);

        //调整控件
        TextView cancelText = dialog.findViewById(R.id.cancel_text);
        TextView confirmText = dialog.findViewById(R.id.confirm_text);

        // Cancel here does not drop the record: it opens a second dialog that asks the user to
        // confirm.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                getCancelTipDialog().show();
            }
        });

        // Resume opens the patrol page with the unfinished record's id and sequence.
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                Bundle bundle = new Bundle();
                bundle.putString("recordId", mLastRecordEntity.getRecordId());  //记录Id
                bundle.putInt("sequence", mLastRecordEntity.getRecordSequence());  //最近的巡河的序列
                forwardForResult(mActivity, bundle, PatrolTrajectoryActivity.class, REQUEST_CODE_HOME_FRESH, false, ANIM_TYPE.LEFT);
            }
        });

        return dialog;
    }

    /**
     * 获取取消巡河弹窗, 二次确认取消巡河
     */
    private Dialog getCancelTipDialog() {
        //界面控件
        final Dialog dialog = new Dialog(mActivity, R.style.no_bg_dialog_style);
        // Built the same way as the resume dialog: it cannot be dismissed and is four fifths of
        // the screen wide.
        dialog.setContentView(R.layout.dialog_cancel_tip);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (Utils.getDeviceWidth(mActivity) * 4) / 5;
        window.setAttributes(layoutParams);

        //调整控件
        TextView cancelText = dialog.findViewById(R.id.cancel_text);
        TextView confirmText = dialog.findViewById(R.id.confirm_text);

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Backing out of the confirmation builds and shows a new resume dialog. The two
                // dialogs pass control between each other until the user resumes or confirms.
                getRecordTipDialog().show();
            }
        });

        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Confirming clears the local patrol data, then tells the server that the patrol
                // is over.
                DbHelper.open();  //打开数据库
                DbHelper.delete();  //删除数据
                DbHelper.close();   //关闭数据库

                calls[5] = mActivity.queryData(visitTypes[5], "addRiverTrajectoryTemp", 1, false, null);
                // The first send counts toward the limit, so failed replies in updateUI allow only
                // two more sends.
                visitCount++;
            }
        });

        return dialog;
    }

}
