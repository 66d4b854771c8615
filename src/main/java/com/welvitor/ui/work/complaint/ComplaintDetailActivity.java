/*
 * Shows one complaint's details: its location on an AMap map, submitter, status, source, content
 * labels, photos and the list of handling records. The map is set up in getSystemState, and the
 * first detail request is sent only once the map reports it has loaded, so the camera and marker
 * calls in initAllLayout have a ready map. initAllLayout fills the shared imageArray and dealArray
 * lists that back the photo grid and the handling list, then refreshes both adapters. Tapping the
 * handle button opens QuestionHandleActivity for a result, and an OK result reloads the same
 * detail.
 */
package com.welvitor.ui.work.complaint;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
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
import com.welvitor.R;
import com.welvitor.level1.flow.LabelSelectUI;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.other.ImageBrowseActivity;
import com.welvitor.ui.work.complaint.adapter.PatrolQuestionDetailListAdapter;
import com.welvitor.ui.work.complaint.entity.ComplaintDealUserEntity;
import com.welvitor.ui.work.complaint.entity.ImageEntity;
import com.welvitor.ui.work.patrol.adapter.PatrolGridAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one complaint, keyed by the complaintEventId taken from the launching bundle.
 */
public class ComplaintDetailActivity extends BaseActivity implements View.OnClickListener, AMap.OnMapLoadedListener {

    private MapView mapview;
    private TextView mNameText;
    private TextView mStatusText;
    private TextView mSubmitterText;
    private TextView mPhoneText;
    private TextView mDateText;
    private TextView mSourceText;
    private LinearLayout mSourceLayout;
    private LinearLayout mContentLayout;
    private TextView mDescText;

    private GridView mGridView;
    private PatrolGridAdapter mGridAdapter;

    private ListView mListView;
    private PatrolQuestionDetailListAdapter mListAdapter;

    private AMap aMap;

    /**
     * Backing list of the photo grid adapter; it is cleared and refilled in place on each load, so
     * the adapter keeps the same list reference.
     */
    private List<ImageEntity> imageArray = new ArrayList<>();
    /**
     * Backing list of the handling-record adapter; like imageArray it is cleared and refilled
     * rather than replaced.
     */
    private List<ComplaintDealUserEntity> dealArray = new ArrayList<>();

    /**
     * Sent with every detail request and passed on to the handling screen; it stays null if the
     * bundle lacks the key.
     */
    private String complaintEventId;
    private TextView mHandlerTypeText;
    private TextView mHandlerText;
    private TextView mHandleText;

    @Override
    protected void getBundles(Bundle bd) {
        // Read before the views are built, so the id is available to addParamObject and onClick.
        complaintEventId = bd.getString("complaintEventId");
    }

    @Override
    protected void initView(FrameLayout parentLayout) {
        mTitleTv.setText("投诉详情");
        View.inflate(this, R.layout.activity_complaint_detail, parentLayout);

        mapview = (MapView) findViewById(R.id.map_view);

        initParam();
    }

    @Override
    protected void getSystemState(Bundle savedInstanceState) {
        super.getSystemState(savedInstanceState);

        // The MapView needs this onCreate call before getMap is used; it relies on mapview having
        // been found in initView.
        mapview.onCreate(savedInstanceState);
        aMap = mapview.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        // Loading is deferred to onMapLoaded so the camera move and marker in initAllLayout run
        // against a loaded map.
        aMap.setOnMapLoadedListener(this);
    }

    @Override
    public void onMapLoaded() {
        // First load of the complaint detail, fired once the map is ready rather than at view
        // creation.
        queryData("", "ignoreToken/complaintDetailInfo", 1);
    }

    /**
     * 初始化参数控件
     */
    private void initParam() {
        mNameText = (TextView) findViewById(R.id.name_text);
        mStatusText = (TextView) findViewById(R.id.status_text);
        mSubmitterText = (TextView) findViewById(R.id.submitter_text);
        mPhoneText = (TextView) findViewById(R.id.phone_text);
        mPhoneText.setOnClickListener(this);
        mDateText = (TextView) findViewById(R.id.date_text);
        mSourceText = (TextView) findViewById(R.id.source_text);
        mHandlerTypeText = (TextView) findViewById(R.id.handler_type_text);
        mHandlerText = (TextView) findViewById(R.id.handler_text);
        mSourceLayout = (LinearLayout) findViewById(R.id.source_layout);
        mContentLayout = (LinearLayout) findViewById(R.id.content_layout);
        mDescText = (TextView) findViewById(R.id.desc_text);

        mGridView = (GridView) findViewById(R.id.grid_view);
        mGridAdapter = new PatrolGridAdapter(this, imageArray);
        mGridView.setAdapter(mGridAdapter);
        // Opens the image browser at the tapped position, passing every remote path in grid order
        // so the index matches the same image.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                ArrayList<String> imgs = new ArrayList<String>();
                for (int i = 0; i < imageArray.size(); i++) {
                    imgs.add(imageArray.get(i).getRemotePath());
                }
                bundle.putStringArrayList("imgs", imgs);
                forward(ComplaintDetailActivity.this, bundle, ImageBrowseActivity.class, false, ANIM_TYPE.LEFT);
            }
        });

        mHandleText = (TextView) findViewById(R.id.handle_text);
        mHandleText.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.list_view);
        // The third argument is passed as true to this adapter; its status is set after each load
        // from the complaint status.
        mListAdapter = new PatrolQuestionDetailListAdapter(this, dealArray, true);
        mListView.setAdapter(mListAdapter);
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by identity with the stored references, so only the handle button
        // and the phone text act.
        if(v.equals(mHandleText)){
            Bundle bundle = new Bundle();
            bundle.putString("complaintEventId", complaintEventId);
            // Request code 1001 is matched in onActivityResult to trigger a reload after handling.
            forwardForResult(this, bundle, QuestionHandleActivity.class, 1001, false, ANIM_TYPE.LEFT);
        } else if (v.equals(mPhoneText)) {
            //用intent启动拨打电话
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mPhoneText.getText().toString().trim()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * 请求参数填充
     *
     * @param jsonobject
     */
    @Override
    protected void addParamObject(JSONObject jsonobject) throws JSONException {
        // The single request parameter; a null id is put as given.
        jsonobject.put("complaintEventId", complaintEventId);
    }

    @Override
    protected void initAllLayout(JSONObject jsonobject, Call call) throws Exception {

        // An absent or empty "datas" array leaves every view as it was; only the first element is
        // ever used.
        JSONArray array = jsonobject.optJSONArray("datas");
        if (array == null || array.length() == 0) {
            return;
        }

        JSONObject object = array.optJSONObject(0);
        // optDouble returns NaN when tLat or tLng is missing, and the NaN point is still passed to
        // the camera and the marker.
        LatLng southwestLatLng = new LatLng(object.optDouble("tLat"), object.optDouble("tLng"));
        moveCenter(southwestLatLng);
        addMarker(southwestLatLng);

        mNameText.setText(object.optString("riverName"));

        // Cleared before parsing so a reload replaces the old handling records instead of
        // appending to them.
        dealArray.clear();

        JSONArray dealcomplaintInfo = object.optJSONArray("dealComplaintInfo");
        if(dealcomplaintInfo != null && dealcomplaintInfo.length() > 0){
            for (int i = 0; i < dealcomplaintInfo.length(); i++) {
                JSONObject obj = dealcomplaintInfo.optJSONObject(i);
                ComplaintDealUserEntity entity = new ComplaintDealUserEntity();
                entity.setDealEventId(obj.optString("dealEventId"));
                entity.setResult(obj.optString("result"));
                entity.setReviewOpinion(obj.optString("reviewOpinion"));
                entity.setDealDate(obj.optString("dealDate"));
                entity.setDealUserName(obj.optString("userName"));
                entity.setDealUserId(obj.optString("userId"));
                entity.setAppointUserId(obj.optString("appointUserId"));
                entity.setAppointUserName(obj.optString("appointUserName"));

                // Each record gets its own image list, attached before it is filled, so images
                // added below show up through the entity.
                List<ImageEntity> dealImages = new ArrayList<>();
                entity.setDealImageArray(dealImages);

                JSONArray dealFile = obj.optJSONArray("dealFile");

                if (dealFile != null) {
                    for (int j = 0; j < dealFile.length(); j++) {
                        JSONObject obj1 = dealFile.optJSONObject(j);
                        ImageEntity imageEntity = new ImageEntity();
                        imageEntity.setRemotePath(obj1.optString("fileOnlinePath"));
                        // Only paths starting with "http" are kept, and the thumbnail reuses the
                        // full remote path; an empty or relative path is dropped.
                        if (imageEntity.getRemotePath().startsWith("http")) {
                            imageEntity.setThumbPath(imageEntity.getRemotePath());
                            dealImages.add(imageEntity);
                        }
                    }
                }

                dealArray.add(entity);
            }
        }

        String status = object.optString("status");
        // The handler name comes from the first record only: its appointUserName while the status
        // is "1" or "2", otherwise its dealUserName. With no records the handler text is left
        // unchanged.
        if (dealArray.size() > 0) {
            if (status.equals("1") || status.equals("2")) {
                mHandlerText.setText(dealArray.get(0).getAppointUserName());
            } else {
                mHandlerText.setText(dealArray.get(0).getDealUserName());
            }
        }
        // A status other than "1", "2" or "3" matches no case, so the status text, handler label
        // and handle button keep their previous state.
        switch (status){
            case "1"://待办理
                mStatusText.setText("待处理");
                mStatusText.setTextColor(Color.parseColor("#4BBD39"));
                mHandlerTypeText.setText("待处理人：");
                mHandleText.setVisibility(View.VISIBLE);
                break;
            case "2"://处理中
                mStatusText.setText("处理中");
                mStatusText.setTextColor(Color.parseColor("#0076FF"));
                mHandlerTypeText.setText("待处理人：");
                // While status is "2", the handle button is hidden only when the first record
                // names an appointed user who differs from gf.getUserId(); with no records or an
                // empty appointUserId it stays visible.
                if (dealArray.size() > 0 && !TextUtils.isEmpty(dealArray.get(0).getAppointUserId()) && !dealArray.get(0).getAppointUserId().equals(gf.getUserId())) {
                    mHandleText.setVisibility(View.GONE);
                } else {
                    mHandleText.setVisibility(View.VISIBLE);
                }
                break;
            case "3"://已办理
                mStatusText.setText("已处理");
                mStatusText.setTextColor(Color.parseColor("#FF9800"));
                mHandlerTypeText.setText("处理人：");
                mHandleText.setVisibility(View.GONE);
                break;
        }

        mSubmitterText.setText(object.optString("userName"));
        mPhoneText.setText(object.optString("tel"));
        // Reformats the date from the yyyy-MM-dd HH:mm:ss pattern to yyyy-MM-dd HH:mm, so the
        // seconds are not shown.
        mDateText.setText(DateUtil.getInstance().convertDay_Type(object.optString("complaintDate"), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));

        // Maps the source code "1" to "4" to a fixed label and any other value, including an empty
        // one, to the unspecified label.
        switch (object.optString("complaintSource")) {
            case "1":
                mSourceText.setText("大众河长");
                break;
            case "2":
                mSourceText.setText("清云河长");
                break;
            case "3":
                mSourceText.setText("微信公众号");
                break;
            case "4":
                mSourceText.setText("秦淮河");
                // For source "4" the source and content rows are hidden; initLabView runs
                // afterwards and sets the content row's visibility again from the content string.
                mSourceLayout.setVisibility(View.GONE);
                mContentLayout.setVisibility(View.GONE);
                break;
            default:
                mSourceText.setText("未指定");
                break;
        }

        initLabView(mContentLayout, object.optString("content"));

        // The description is set only when non-empty, so an empty value keeps whatever text the
        // view already has.
        if (!TextUtils.isEmpty(object.optString("desc"))) {
            mDescText.setText(object.optString("desc"));
        }

        // Cleared before refilling so a reload does not duplicate photos; the same "http" filter
        // as for handling images applies.
        imageArray.clear();
        JSONArray complaintArray = object.optJSONArray("complaintFile");
        if (complaintArray != null && complaintArray.length() > 0) {
            for (int j = 0; j < complaintArray.length(); j++) {
                JSONObject obj = complaintArray.optJSONObject(j);
                ImageEntity entity = new ImageEntity();
                entity.setRemotePath(obj.optString("fileOnlinePath"));
                if (entity.getRemotePath().startsWith("http")) {
                    entity.setThumbPath(entity.getRemotePath());
                    imageArray.add(entity);
                }
            }
        }

        mGridAdapter.notifyDataSetChanged();

        // The grid is hidden when no photo survives the filter; this method never makes it visible
        // again.
        if (imageArray.size() == 0) {
            mGridView.setVisibility(View.GONE);
        }

        // The adapter receives the raw status string so it can render the records for that state
        // before refreshing.
        mListAdapter.setStatus(status);
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * 移动地图中心点到坐标点。
     *
     * @param latLng
     */
    private void moveCenter(LatLng latLng) {
        // Centers on the point at zoom 14 with no tilt and no bearing, animating from the current
        // camera.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
                new CameraPosition(latLng, 14, 0, 0));
        aMap.animateCamera(cameraUpdate);
    }

    /**
     * 添加/移动标注点到目标地址
     *
     * @param latLng
     */
    private Marker addMarker(LatLng latLng) {
        MarkerOptions markerOptions = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.patrol_location_icon))
                .position(latLng)
                .draggable(false);
        // Each call adds a new fixed, non-draggable marker; the returned Marker is not kept by the
        // caller here.
        return aMap.addMarker(markerOptions);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the handling screen started with 1001 finishes with RESULT_OK; a
        // cancelled return leaves the screen as it is.
        if(resultCode == Activity.RESULT_OK && requestCode == 1001){
            queryData("", "ignoreToken/complaintDetailInfo", 1, false, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView lifecycle calls are forwarded from the activity so the map resumes, pauses and
        // frees its resources with the screen.
        mapview.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapview.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapview.onDestroy();
    }

    /**
     * Turns a ";"-separated content string into read-only labels, numbered by position: "a;b"
     * becomes labels "a" and "b" with codes 0 and 1.
     */
    private void initLabView(LinearLayout check, String code) {
        if (TextUtils.isEmpty(code)) {
            check.setVisibility(View.GONE);
            return;
        }
        String[] articleType = code.split(";");
        // String.split drops trailing empty strings, so content made only of separators, such as
        // ";;", yields no parts and hides the row.
        if (articleType.length == 0) {
            check.setVisibility(View.GONE);
            return;
        }
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < articleType.length; i++) {
                JSONObject object = new JSONObject();
                object.put("code", i);
                object.put("name", articleType[i]);
                array.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // No label starts out selected, and setClickable(false) keeps the labels display-only.
        LabelSelectUI labelSelectUI = new LabelSelectUI(this, "code", "name", new String[0]);
        labelSelectUI.setClickable(false);
        labelSelectUI.create(array);
        check.setVisibility(View.VISIBLE);
        // Old labels are removed first so a reload replaces them instead of adding a second set.
        check.removeAllViews();
        check.addView(labelSelectUI);
    }
}
