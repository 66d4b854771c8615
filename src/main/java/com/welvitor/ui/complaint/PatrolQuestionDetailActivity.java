/*
 * Loads one complaint event and shows its location, status, submitter, inspection details, photos
 * and handling records. getBundles takes the event id, initView and initParam bind the widgets and
 * adapters, and getSystemState sets up the map. The map-loaded callback then sends the first
 * "riverComplaintInfo" query. initAllLayout fills the views from the first record of the response,
 * refilling imageArray and dealArray in place so their adapters see the new rows. The query waits
 * for the map because initAllLayout moves the camera and adds a marker through aMap. Handle and
 * review screens share request code 1001, and a RESULT_OK from either triggers a reload.
 */
package com.welvitor.ui.complaint;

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
import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.other.ImageBrowseActivity;
import com.welvitor.ui.work.complaint.QuestionHandleActivity;
import com.welvitor.ui.work.complaint.QuestionReviewActivity;
import com.welvitor.ui.work.complaint.adapter.PatrolQuestionDetailListAdapter;
import com.welvitor.ui.work.complaint.entity.ComplaintDealUserEntity;
import com.welvitor.ui.work.complaint.entity.ImageEntity;
import com.welvitor.ui.work.patrol.adapter.PatrolGridAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题详情
 */
public class PatrolQuestionDetailActivity extends BaseActivity implements View.OnClickListener, AMap.OnMapLoadedListener {

    /**
     * Event id taken from the launching bundle; it is sent as the query parameter and passed on to
     * the handle and review screens.
     */
    private String complaintEventId;
    private boolean isFromList = false;

    private MapView mapview;
    private TextView mNameText;
    private TextView mStatusText;
    private TextView mSubmitterText;
    private TextView mPhoneText;
    private TextView mDateText;
    private TextView mHandlerText;
    private LinearLayout mHandlerLayout;
    private TextView mSmellText;
    private TextView mColorText;
    private TextView mRubbishText;
    private TextView mSewageText;
    private TextView mDescText;
    private GridView mGridView;
    private PatrolGridAdapter mGridAdapter;
    /**
     * Same list object the grid adapter holds, so it is cleared and refilled rather than replaced.
     */
    private List<ImageEntity> imageArray = new ArrayList<>();
    /**
     * Backing list of the records adapter; element 0 supplies the review screen's extras and the
     * pending handler name.
     */
    private List<ComplaintDealUserEntity> dealArray = new ArrayList<>();
    private LinearLayout mOperaLayout;
    private TextView mReviewText;
    private TextView mHandleText;
    private ListView mListView;
    private PatrolQuestionDetailListAdapter mListAdapter;

    private AMap aMap;
    /**
     * Status code string from the last response; it picks the visible action buttons and is handed
     * to the records adapter.
     */
    private String status;
    
    @Override
    protected void getBundles(Bundle bundle) {
        this.complaintEventId = bundle.getString("complaintEventId");
        this.isFromList = bundle.getBoolean("fromList", false);
    }

    @Override
    protected void initView(FrameLayout fl) {
        mTitleTv.setText("问题详情");
        // The layout must be inflated into the base frame before any findViewById here can find
        // its views.
        fl.addView(View.inflate(this, R.layout.activity_patrol_question_detail, null));
        mapview = (MapView) this.findViewById(R.id.map_view);
        initParam();
    }

    @Override
    protected void getSystemState(Bundle savedInstanceState) {
        super.getSystemState(savedInstanceState);
        // AMap's MapView needs its lifecycle forwarded, and onCreate must run before getMap
        // returns a usable map.
        mapview.onCreate(savedInstanceState);
        aMap = mapview.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // Registering here defers the first data query until the map can take camera moves and
        // markers.
        aMap.setOnMapLoadedListener(this);
    }

    @Override
    public void onMapLoaded() {
        // Empty first argument and page 1 as passed to the base query; the response arrives in
        // initAllLayout.
        queryData("", "riverComplaintInfo", 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume, onPause and onDestroy are forwarded so the map view pauses, resumes and frees
        // its resources with the activity.
        mapview.onResume();
    }

    @Override
    protected void onPause() {
        mapview.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapview.onDestroy();
        super.onDestroy();
    }

    private void initParam() {
        mNameText = (TextView) this.findViewById(R.id.name_text);
        mStatusText = (TextView) this.findViewById(R.id.status_text);
        mSubmitterText = (TextView) this.findViewById(R.id.submitter_text);
        mPhoneText = (TextView) this.findViewById(R.id.phone_text);
        mPhoneText.setOnClickListener(this);
        mDateText = (TextView) this.findViewById(R.id.date_text);
        mHandlerText = (TextView) this.findViewById(R.id.handler_text);
        mHandlerLayout = (LinearLayout) this.findViewById(R.id.handler_layout);
        mSmellText = (TextView) this.findViewById(R.id.smell_text);
        mColorText = (TextView) this.findViewById(R.id.color_text);
        mRubbishText = (TextView) this.findViewById(R.id.rubbish_text);
        mSewageText = (TextView) this.findViewById(R.id.sewage_text);
        mDescText = (TextView) this.findViewById(R.id.desc_text);
        mGridView = (GridView) this.findViewById(R.id.grid_view);
        mGridAdapter = new PatrolGridAdapter(this, imageArray);
        mGridView.setAdapter(mGridAdapter);
        // Only "http" paths are ever added to imageArray, so the tapped grid position is also a
        // valid index into the URL list passed to the browser.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                ArrayList<String> strings = new ArrayList<>();
                for (int i = 0; i < imageArray.size(); i++) {
                    strings.add(imageArray.get(i).getRemotePath());
                }
                bundle.putStringArrayList("imgs", strings);
                forward(PatrolQuestionDetailActivity.this, bundle, ImageBrowseActivity.class, false, ANIM_TYPE.LEFT);
            }
        });
        mOperaLayout = (LinearLayout) this.findViewById(R.id.opera_layout);
        mReviewText = (TextView) this.findViewById(R.id.review_text);
        mReviewText.setOnClickListener(this);
        mHandleText = (TextView) this.findViewById(R.id.handle_text);
        mHandleText.setOnClickListener(this);
        mListView = (ListView) this.findViewById(R.id.list_view);
        mListAdapter = new PatrolQuestionDetailListAdapter(this, dealArray, false);
        mListView.setAdapter(mListAdapter);
    }

    @Override
    public void onClick(View v) {
        // A review needs at least one handling record; with none, a toast is shown and nothing is
        // launched.
        if (v.equals(mReviewText)) {
            if (dealArray.size() == 0) {
                PromptUtils.instance.displayToastString(this, false, "该条投诉还未被处理过！");
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("complaintEventId", complaintEventId);
            // The first record's user, date and result become the review screen's starting values.
            bundle.putString("appointUserId", dealArray.get(0).getDealUserId());
            bundle.putString("appointUserName", dealArray.get(0).getDealUserName());
            bundle.putString("date", dealArray.get(0).getDealDate());
            bundle.putString("content", dealArray.get(0).getResult());
            // The request code matches the handle branch, so onActivityResult reloads after either
            // screen succeeds.
            forwardForResult(this, bundle, QuestionReviewActivity.class, 1001, false, ANIM_TYPE.LEFT);
        } else if (v.equals(mHandleText)) {
            Bundle bundle = new Bundle();
            bundle.putString("complaintEventId", complaintEventId);
            forwardForResult(this, bundle, QuestionHandleActivity.class, 1001, false, ANIM_TYPE.LEFT);
        } else if (v.equals(mPhoneText)) {
            // ACTION_DIAL only opens the dialer with the trimmed number filled in; no call is
            // placed without the user.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mPhoneText.getText().toString().trim()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

    }

    @Override
    protected void addParamObject(JSONObject object) throws JSONException {
        // One event is wanted, so a page of size 1 is requested and only element 0 is read.
        object.put("pageNo", 1);
        object.put("pageSize", 1);
        object.put("complaintEventId", complaintEventId);
    }

    @Override
    protected void initAllLayout(JSONObject object, Call call) throws Exception {

        JSONArray jsonArray = object.optJSONArray("datas");
        // A missing or empty "datas" array returns at once and leaves every view as it was.
        if (jsonArray == null || jsonArray.length() == 0) {
            return;
        }

        JSONObject jsonObject = jsonArray.optJSONObject(0);
        // optDouble gives NaN for a missing "tLat" or "tLng", and that NaN goes straight into the
        // LatLng.
        LatLng position = new LatLng(jsonObject.optDouble("tLat"), jsonObject.optDouble("tLng"));
        moveCenter(position);
        addMarker(position);

        mNameText.setText(jsonObject.optString("riverName"));

        // optString returns "" for a missing key, so status is never null and an unknown or empty
        // code falls to the default branch.
        status = jsonObject.optString("status");

        // "1" shows the handler row and the handle button. "2" hides both and shows review only
        // when permitted. "3" hides the whole action bar. "4" to "6" change only the label and
        // colour, so visibility stays as set before.
        switch (status) {
        case "1":
            mHandlerLayout.setVisibility(View.VISIBLE);
            mStatusText.setText("待处理");
            mStatusText.setTextColor(Color.parseColor("#4BBD39"));
            mHandleText.setVisibility(View.VISIBLE);
            mReviewText.setVisibility(View.GONE);
            break;
        case "2":
            mHandlerLayout.setVisibility(View.GONE);
            mStatusText.setText("已处理");
            mStatusText.setTextColor(Color.parseColor("#0076FF"));
            mHandleText.setVisibility(View.GONE);
            // Review is offered only when the user's process permissions contain "TOUR_RIVER_003".
            if (Arrays.asList(((MainApplication) getApplication()).getGlobalField().getProcessPermission()).contains("TOUR_RIVER_003")) {
                mReviewText.setVisibility(View.VISIBLE);
            } else {
                mReviewText.setVisibility(View.GONE);
            }
            break;
        case "3":
            mHandlerLayout.setVisibility(View.GONE);
            mStatusText.setText("已办结");
            mStatusText.setTextColor(Color.parseColor("#FF9800"));
            mOperaLayout.setVisibility(View.GONE);
            break;
        case "4":
            mStatusText.setText("逾期");
            mStatusText.setTextColor(Color.parseColor("#E51C23"));
            break;
        case "5":
            mStatusText.setText("待督办");
            mStatusText.setTextColor(Color.parseColor("#E51C23"));
            break;
        case "6":
            mStatusText.setText("已督办");
            mStatusText.setTextColor(Color.parseColor("#E51C23"));
            break;
        default:
            break;
        }

        // 提出者
        mSubmitterText.setText(jsonObject.optString("userName"));
        // 联系方式
        mPhoneText.setText(jsonObject.optString("tel"));
        // 反馈时间
        mDateText.setText(jsonObject.optString("complaintDate"));

        // 内容格式：名称:值;名称:值
        String[] datas = jsonObject.optString("content").split(";");
        // Each pair splits at its first ":", so "具体情况描述:a:b" keeps "a:b" and "颜色:" gives an
        // empty value.
        for (String data : datas) {
            String[] strings = data.split(":", 2);
            if (strings.length != 2) {
                continue;
            }
            switch (strings[0]) {
            case "气味":
                mSmellText.setText(strings[1]);
                break;
            case "颜色":
                mColorText.setText(strings[1]);
                break;
            case "垃圾":
                mRubbishText.setText(strings[1]);
                break;
            case "污水":
                mSewageText.setText(strings[1]);
                break;
            case "具体情况描述":
                mDescText.setText(strings[1]);
                break;
            default:
                break;
            }
        }
        // A non-empty "desc" field wins over any description parsed from content.
        if (!TextUtils.isEmpty(jsonObject.optString("desc"))) {
            mDescText.setText(jsonObject.optString("desc"));
        }

        // Clearing first keeps a reload from appending a second copy of the photos.
        imageArray.clear();
        JSONArray fileArr = jsonObject.optJSONArray("complaintFile");
        if (fileArr != null && fileArr.length() > 0) {
            for (int i = 0; i < fileArr.length(); i++) {
                JSONObject fileObj = fileArr.optJSONObject(i);
                ImageEntity imageEntity = new ImageEntity();
                imageEntity.setRemotePath(fileObj.optString("fileOnlinePath"));
                // Paths not starting with "http" are dropped, and a kept image uses its remote URL
                // as its thumbnail too.
                if (imageEntity.getRemotePath().startsWith("http")) {
                    imageEntity.setThumbPath(imageEntity.getRemotePath());
                    imageArray.add(imageEntity);
                }
            }
        }
        mGridAdapter.notifyDataSetChanged();
        if (imageArray.size() == 0) {
            mGridView.setVisibility(View.GONE);
        }
        
        JSONArray dealArr = jsonObject.optJSONArray("dealComplaintInfo");
        // With no handling records the method returns here, before the adapter status and the
        // handler name are set.
        if (dealArr == null || dealArr.length() == 0) {
            return;
        }
        // Cleared only once records exist, then rebuilt so the list mirrors this response.
        dealArray.clear();
        for (int i = 0; i < dealArr.length(); i++) {
            JSONObject dealObj = dealArr.optJSONObject(i);
            ComplaintDealUserEntity dealEntity = new ComplaintDealUserEntity();
            dealEntity.setDealEventId(dealObj.optString("dealEventId"));
            dealEntity.setDealUserId(dealObj.optString("userId"));
            dealEntity.setDealUserName(dealObj.optString("userName"));
            dealEntity.setResult(dealObj.optString("result"));
            dealEntity.setReviewOpinion(dealObj.optString("reviewOpinion"));
            dealEntity.setDealDate(dealObj.optString("dealDate"));
            dealEntity.setAppointUserName(dealObj.optString("appointUserName"));
            List<ImageEntity> dealImageArray = new ArrayList<>();
            dealEntity.setDealImageArray(dealImageArray);
            JSONArray dealFileArr = dealObj.optJSONArray("dealFile");
            // The null check in the loop condition lets a record without "dealFile" keep an empty
            // image list.
            for (int j = 0; dealFileArr != null && j < dealFileArr.length(); j++) {
                JSONObject dealFileJO = dealFileArr.optJSONObject(j);
                ImageEntity dealImage = new ImageEntity();
                dealImage.setRemotePath(dealFileJO.optString("fileOnlinePath"));
                if (dealImage.getRemotePath().startsWith("http")) {                    
                    dealImage.setThumbPath(dealImage.getRemotePath());
                    dealImageArray.add(dealImage);
                }
            }
            dealArray.add(dealEntity);
        }
        
        // The status goes to the adapter before the refresh, so rows are drawn for the current
        // state.
        mListAdapter.setStatus(status);
        mListAdapter.notifyDataSetChanged();
        
        // For a pending event the handler row shows the first record's appointUserName; with two
        // records, only record 0 is used.
        if (status.equals("1") && dealArray.size() > 0) {
            mHandlerText.setText(dealArray.get(0).getAppointUserName());
        }
    }

    private void moveCenter(LatLng position) {
        // CameraPosition takes target, zoom 14, tilt 0 and bearing 0, so the map animates to a
        // flat, north-up view centred on the event.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(position, 14, 0, 0));
        aMap.animateCamera(cameraUpdate);
    }

    private Marker addMarker(LatLng position) {
        // The marker uses the patrol location icon and cannot be dragged; each call adds a new
        // marker to aMap.
        MarkerOptions options = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.patrol_location_icon)).position(position).draggable(false);
        Marker marker = aMap.addMarker(options);
        return marker;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 1001:
            // Only RESULT_OK reloads; a cancelled handle or review screen leaves the shown data
            // unchanged.
            if (resultCode == Activity.RESULT_OK) {
                queryData("", "riverComplaintInfo", 1);
            }
            break;
        }
    }
}
