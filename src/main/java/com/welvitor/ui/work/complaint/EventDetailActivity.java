/*
 * Shows one complaint event: it places the event on a map, shows its submitter, status, content
 * labels, description and photos, and lists its handling records. getBundles reads the event id
 * and two display flags. initView inflates the layout and locates the map view, which
 * getSystemState then initialises, so initView must run before getSystemState. The first queryData
 * call is made from onMapLoaded. addParamObject adds complaintEventId to the request, and
 * initAllLayout reads the first entry of the result's datas array. The entry's status and the deal
 * records decide which action button shows. The handle and review screens are opened with request
 * code 1001, and an OK result from them re-runs the same query.
 */
package com.welvitor.ui.work.complaint;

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
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.welvitor.R;
import com.welvitor.level1.flow.LabelSelectUI;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.level1.util.PromptUtils;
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

public class EventDetailActivity extends BaseActivity implements View.OnClickListener, AMap.OnMapLoadedListener {

    private MapView mapview;
    private AMap aMap;
    private PatrolGridAdapter mGridAdapter;
    private PatrolQuestionDetailListAdapter mListAdapter;

    private TextView mNameText;
    private TextView mStatusText;
    private TextView mSubmitterText;
    private TextView mPhoneText;
    private TextView mDateText;
    private TextView mHandlerTypeText;
    private TextView mHandlerText;
    private LinearLayout mSourceLayout;
    private LinearLayout mContentLayout;
    private TextView mDescText;
    private GridView mGridView;
    private LinearLayout mOperaLayout;
    private TextView mReviewText;
    private TextView mHandleText;
    private ListView mListView;

    /**
     * Both lists are created once and handed to their adapters in initParam. initAllLayout clears
     * and refills these same list objects rather than replacing them.
     */
    private List<ImageEntity> imageArray = new ArrayList<>();
    private List<ComplaintDealUserEntity> dealArray = new ArrayList<>();
    /**
     * Enables the review button, but only when the status is "3". It defaults to false when the
     * extra is missing.
     */
    private boolean canReview = false;

    private String complaintEventId;

    /**
     * When true, the action bar is hidden whatever the status, because initAllLayout applies this
     * check after the status switch.
     */
    private boolean isFromSearch = false;

    @Override
    protected void getBundles(Bundle extras) {
        // Both boolean extras fall back to false when absent. A missing event id leaves
        // complaintEventId null, and that null is what addParamObject sends.
        complaintEventId = extras.getString("complaintEventId");
        canReview = extras.getBoolean("canReview", false);
        isFromSearch = extras.getBoolean("isFromSearch", false);
    }

    @Override
    protected void initView(FrameLayout container) {
        mTitleTv.setText("事件详情");

        View.inflate(this, R.layout.activity_event_detail, container);

        mapview = findViewById(R.id.map_view);

        // Runs after the layout is inflated into the container, because every findViewById in
        // initParam needs those views to exist.
        initParam();
    }

    @Override
    protected void getSystemState(Bundle savedInstanceState) {
        super.getSystemState(savedInstanceState);

        // The map view has to receive onCreate with the saved state before getMap is called and
        // before its other lifecycle calls in onResume, onPause and onDestroy.
        mapview.onCreate(savedInstanceState);

        aMap = mapview.getMap();
        UiSettings ui = aMap.getUiSettings();
        ui.setZoomControlsEnabled(false);
        ui.setRotateGesturesEnabled(false);
        ui.setTiltGesturesEnabled(false);

        // The detail query is deferred to this callback, so the camera move and marker added in
        // initAllLayout act on a map that has finished loading.
        aMap.setOnMapLoadedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null checks keep these lifecycle forwards from failing if mapview was never
        // assigned.
        if (mapview != null) {
            mapview.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapview != null) {
            mapview.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapview != null) {
            mapview.onDestroy();
        }
    }

    @Override
    public void onMapLoaded() {
        queryData("", "ignoreToken/complaintDetailInfo", 1);
    }

    private void initParam() {
        mNameText = (TextView) findViewById(R.id.name_text);
        mStatusText = (TextView) findViewById(R.id.status_text);

        mSubmitterText = (TextView) findViewById(R.id.submitter_text);
        mPhoneText = (TextView) findViewById(R.id.phone_text);
        mPhoneText.setOnClickListener(this);
        mDateText = (TextView) findViewById(R.id.date_text);

        mHandlerTypeText = (TextView) findViewById(R.id.handler_type_text);
        mHandlerText = (TextView) findViewById(R.id.handler_text);

        mSourceLayout = (LinearLayout) findViewById(R.id.source_layout);
        mContentLayout = (LinearLayout) findViewById(R.id.content_layout);
        mDescText = (TextView) findViewById(R.id.desc_text);

        mGridView = (GridView) findViewById(R.id.grid_view);
        mGridAdapter = new PatrolGridAdapter(this, imageArray);
        mGridView.setAdapter(mGridAdapter);
        // Opens the image browser at the tapped position. The path list is built in the same order
        // as imageArray, so the position arg2 indexes the tapped photo. For example, tapping the
        // second of three photos sends position 1 with all three remote paths.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                Bundle bundle = new Bundle();
                bundle.putInt("position", arg2);

                ArrayList<String> imgs = new ArrayList<>();
                for (int i = 0; i < imageArray.size(); i++) {
                    ImageEntity item = imageArray.get(i);
                    imgs.add(item.getRemotePath());
                }

                bundle.putStringArrayList("imgs", imgs);

                forward(EventDetailActivity.this, bundle, ImageBrowseActivity.class, false, ANIM_TYPE.LEFT);
            }
        });

        mOperaLayout = (LinearLayout) findViewById(R.id.opera_layout);
        mReviewText = (TextView) findViewById(R.id.review_text);
        mReviewText.setOnClickListener(this);
        mHandleText = (TextView) findViewById(R.id.handle_text);
        mHandleText.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.list_view);
        // The final false argument is passed to the adapter as given. The adapter later receives
        // the status through setStatus in initAllLayout.
        mListAdapter = new PatrolQuestionDetailListAdapter(this, dealArray,false);
        mListView.setAdapter(mListAdapter);
    }

    @Override
    public void onClick(View v) {

        if (v.equals(mReviewText)) {

            // Review needs at least one deal record. With none, it shows a toast and returns
            // without opening anything.
            if (dealArray.size() == 0) {
                PromptUtils.instance.displayToastString(EventDetailActivity.this, false, "该条投诉还未被处理过！");
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putString("complaintEventId", complaintEventId);

            // Only the first deal record is forwarded: its user id and name, date and result text.
            bundle.putString("appointUserId", dealArray.get(0).getDealUserId());
            bundle.putString("appointUserName", dealArray.get(0).getDealUserName());
            bundle.putString("date", dealArray.get(0).getDealDate());
            bundle.putString("content", dealArray.get(0).getResult());

            forwardForResult(EventDetailActivity.this, bundle, QuestionReviewActivity.class,
                    1001, false, ANIM_TYPE.LEFT);

        } else if (v.equals(mHandleText)) {
            Bundle bundle = new Bundle();
            bundle.putString("complaintEventId", complaintEventId);
            // sourceType 2 is a fixed value handed to QuestionHandleActivity along with the event
            // id.
            bundle.putInt("sourceType", 2);

            forwardForResult(EventDetailActivity.this, bundle, QuestionHandleActivity.class,
                    1001, false, ANIM_TYPE.LEFT);
        } else if (v.equals(mPhoneText)) {
            // ACTION_DIAL only opens the dialer with the number filled in, so no call is placed
            // without the user. The number is the trimmed text of the phone field.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mPhoneText.getText().toString().trim()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    protected void addParamObject(JSONObject requestJsonObj) throws JSONException {
        requestJsonObj.put("complaintEventId", complaintEventId);
    }

    @Override
    protected void initAllLayout(JSONObject result, Call call) throws Exception {
        // An empty or missing datas array returns early and leaves every view as it was. A refresh
        // with no data therefore keeps the previous content on screen.
        JSONArray datas = result.optJSONArray("datas");
        if (datas == null || datas.length() == 0) {
            return;
        }

        JSONObject jo = datas.optJSONObject(0);

        // org.json optDouble gives NaN for a missing coordinate, and that NaN would go straight
        // into the LatLng.
        LatLng latlng = new LatLng(jo.optDouble("tLat"), jo.optDouble("tLng"));
        moveCenter(latlng);
        addMarker(latlng);

        mNameText.setText(jo.optString("riverName"));

        // Deal records are rebuilt from scratch on each load, so a reload after 1001 returns does
        // not duplicate entries.
        dealArray.clear();
        JSONArray dealComplaintInfo = jo.optJSONArray("dealComplaintInfo");
        if (dealComplaintInfo != null && dealComplaintInfo.length() > 0) {
            for (int i = 0; i < dealComplaintInfo.length(); i++) {
                JSONObject detail = dealComplaintInfo.optJSONObject(i);
                ComplaintDealUserEntity entity = new ComplaintDealUserEntity();
                entity.setDealEventId(detail.optString("dealEventId"));
                entity.setResult(detail.optString("result"));
                entity.setReviewOpinion(detail.optString("reviewOpinion"));
                entity.setDealDate(detail.optString("dealDate"));
                entity.setDealUserName(detail.optString("userName"));
                entity.setDealUserId(detail.optString("userId"));

                entity.setAppointUserId(detail.optString("appointUserId"));
                entity.setAppointUserName(detail.optString("appointUserName"));

                List<ImageEntity> dealImageArray = new ArrayList<>();
                entity.setDealImageArray(dealImageArray);
                JSONArray dealFile = detail.optJSONArray("dealFile");
                for (int j = 0; dealFile != null && j < dealFile.length(); j++) {
                    JSONObject object = dealFile.optJSONObject(j);
                    ImageEntity ie = new ImageEntity();
                    ie.setRemotePath(object.optString("fileOnlinePath"));
                    // Only file paths starting with "http" are kept as images, and that same
                    // remote URL is reused as the thumbnail. An entry with an empty path is
                    // dropped.
                    if (ie.getRemotePath().startsWith("http")) {
                        ie.setThumbPath(ie.getRemotePath());
                        dealImageArray.add(ie);
                    }
                }

                dealArray.add(entity);
            }
        }

        final String status = jo.optString("status");

        String appointUserId = "";
        // The first deal record sets both the appointee id used for button visibility and the name
        // in the handler field. For status "1" or "2" the field shows the appointed user's name;
        // for any other status it shows the dealing user's name. With no records, appointUserId
        // stays "" and the handler field is not changed.
        if (dealArray.size() > 0) {
            appointUserId = dealArray.get(0).getAppointUserId();
            if (status.equals("1") || status.equals("2")) {
                mHandlerText.setText(dealArray.get(0).getAppointUserName());
            } else {
                mHandlerText.setText(dealArray.get(0).getDealUserName());
            }
        }

        // Each known status sets the status text, its colour and the handler label. A status
        // outside "1" to "4" changes none of these and leaves the action bar visibility as it was.
        switch (status) {
            case "1":
                mStatusText.setText("待处理");
                mStatusText.setTextColor(Color.parseColor("#4BBD39"));

                mHandlerTypeText.setText("待处理人：");

                // The handle button is shown only when gf.getUserId() equals the appointee id from
                // the first deal record, and the review button is hidden at the same time.
                // Otherwise the whole action bar is hidden.
                if (gf.getUserId().equals(appointUserId)) {
                    mOperaLayout.setVisibility(View.VISIBLE);
                    mHandleText.setVisibility(View.VISIBLE);
                    mReviewText.setVisibility(View.GONE);
                } else {
                    mOperaLayout.setVisibility(View.GONE);
                }

                break;
            case "2":
                mStatusText.setText("处理中");
                mStatusText.setTextColor(Color.parseColor("#0076FF"));

                mHandlerTypeText.setText("待处理人：");

                if (gf.getUserId().equals(appointUserId)) {
                    mOperaLayout.setVisibility(View.VISIBLE);
                    mHandleText.setVisibility(View.VISIBLE);
                    mReviewText.setVisibility(View.GONE);
                } else {
                    mOperaLayout.setVisibility(View.GONE);
                }
                break;
            case "3":
                mStatusText.setText("已处理");
                mStatusText.setTextColor(Color.parseColor("#FF9800"));
                mHandlerTypeText.setText("处理人：");

                // For status "3", the canReview extra alone decides whether the review button is
                // shown. The handle button is hidden here.
                if (canReview) {
                    mOperaLayout.setVisibility(View.VISIBLE);
                    mReviewText.setVisibility(View.VISIBLE);
                    mHandleText.setVisibility(View.GONE);
                } else {
                    mOperaLayout.setVisibility(View.GONE);
                }
                break;
            case "4":
                mStatusText.setText("已办结");
                mStatusText.setTextColor(Color.parseColor("#E51C23"));
                mHandlerTypeText.setText("审核人：");

                mOperaLayout.setVisibility(View.GONE);
                break;
        }

        if (isFromSearch) {
            mOperaLayout.setVisibility(View.GONE);
        }

        mSubmitterText.setText(jo.optString("userName"));
        mPhoneText.setText(jo.optString("tel"));
        // Converts the complaint date from "yyyy-MM-dd HH:mm:ss" to "yyyy-MM-dd HH:mm". For
        // example, "2020-05-01 08:30:15" becomes "2020-05-01 08:30".
        mDateText.setText(DateUtil.getInstance().convertDay_Type(jo.optString("complaintDate"),
                "yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd HH:mm"));

        initLabView(mContentLayout, jo.optString("content"));

        // The description is only set when non-empty, so an empty value keeps whatever text the
        // view already shows.
        if (!TextUtils.isEmpty(jo.optString("desc"))) {
            mDescText.setText(jo.optString("desc"));
        }

        imageArray.clear();
        JSONArray complaintFile = jo.optJSONArray("complaintFile");
        if (complaintFile != null && complaintFile.length() > 0) {
            for (int j = 0; j < complaintFile.length(); j++) {
                JSONObject object = complaintFile.optJSONObject(j);
                ImageEntity ie = new ImageEntity();
                ie.setRemotePath(object.optString("fileOnlinePath"));
                if (ie.getRemotePath().startsWith("http")) {
                    ie.setThumbPath(ie.getRemotePath());
                    imageArray.add(ie);
                }
            }
        }
        // The adapter is notified after the in-place refill. The grid is hidden when no image path
        // passed the "http" filter.
        mGridAdapter.notifyDataSetChanged();
        if (imageArray.size() == 0) {
            mGridView.setVisibility(View.GONE);
        }

        // The list adapter receives the raw status string before it redraws the deal records.
        mListAdapter.setStatus(status);
        mListAdapter.notifyDataSetChanged();
    }

    private void moveCenter(LatLng latlng) {
        // Animates to the event location at zoom 14, with tilt and bearing 0, giving a flat map
        // facing north.
        CameraUpdate cu = CameraUpdateFactory.newCameraPosition(
                new CameraPosition(latlng, 14.0f, 0, 0));
        aMap.animateCamera(cu);
    }

    private Marker addMarker(LatLng latlng) {
        MarkerOptions options = new MarkerOptions();
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.patrol_location_icon));
        options.position(latlng);
        options.draggable(false);

        // Uses a fixed icon and a non-draggable marker. Each call adds a new marker, so each
        // successful reload adds one more at the event location.
        return aMap.addMarker(options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both QuestionReviewActivity and QuestionHandleActivity use request code 1001, so an OK
        // result from either reloads the details.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            queryData("", "ignoreToken/complaintDetailInfo", 1, false, null);
        }
    }

    private void initLabView(LinearLayout v, String text) {

        // Hides the container when there is no content text.
        if (TextUtils.isEmpty(text)) {
            v.setVisibility(View.GONE);
            return;
        }

        // Content is a ";"-separated list of labels, and Java's split drops trailing empty
        // strings. So "a;b;" gives two labels with codes 0 and 1, while ";" alone gives length 0
        // and also hides the container.
        String[] texts = text.split(";");
        if (texts.length == 0) {
            v.setVisibility(View.GONE);
            return;
        }

        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < texts.length; i++) {
                JSONObject object = new JSONObject();
                object.put("code", i);
                object.put("name", texts[i]);

                array.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The label view reads the "code" and "name" keys built above, starts with nothing
        // selected and is made non-clickable, so it only displays the labels.
        LabelSelectUI labelSelectUI = new LabelSelectUI(this, "code", "name", new String[0]);
        labelSelectUI.setClickable(false);
        labelSelectUI.create(array);

        v.setVisibility(View.VISIBLE);
        // Old labels are removed before the new view is added, so reloading the details does not
        // stack label rows.
        v.removeAllViews();
        v.addView(labelSelectUI);
    }
}
