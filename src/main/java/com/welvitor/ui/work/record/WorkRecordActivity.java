/*
 * Records a work log for a river section: at start it loads label options and a river/section list
 * from the server, takes one location fix and lets the user attach up to six photos from the
 * gallery or camera. On commit it checks the input and joins the text and the chosen labels into
 * one content string. If photos are attached, it uploads them first and sends the log only after
 * the upload succeeds. riverName, dykSection, shore, address, the coordinates, content and id are
 * filled by different callbacks, and addParamObject reads them when it builds the commit request.
 * Responses are told apart by comparing the returned Call with the entries of calls.
 */
package com.welvitor.ui.work.record;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.zhihu.matisse.Matisse;
import com.welvitor.R;
import com.welvitor.level1.Level1Bean;
import com.welvitor.level1.Level1Util;
import com.welvitor.level1.flow.LabelSelectUI;
import com.welvitor.level1.radiobutton.MultiSelectUI;
import com.welvitor.level1.util.BitmapOperateUtil;
import com.welvitor.level1.util.BitmapUtils;
import com.welvitor.level1.util.PictureHelper;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.level1.util.RequestManager;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.dialog.PictureSelectDialog;
import com.welvitor.ui.work.adapter.ImageAdapter;
import com.welvitor.ui.work.complaint.entity.ImageEntity;
import com.welvitor.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkRecordActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener {

    private TextView mLocationText, mLeftText, mRightText;
    private Button mCommitButton;
    private EditText mEdit, mOtherEdit;
    private GridView mGridView;

    private ImageAdapter mImageAdapter;
    /**
     * Photos attached so far. The list is handed to ImageAdapter, and every change made here is
     * followed by notifyDataSetChanged. upLoad reads it in order to name the upload fields.
     */
    private List<ImageEntity> mImageEntities = new ArrayList<>();

    private LinearLayout mRiverLayout, mLabelLayout;

    /**
     * Stays null until the item response arrives; a commit made before then returns silently.
     */
    private LabelSelectUI labelUi;

    /**
     * Both default to the first river and its first section from the item response, and the
     * selector changes them. On commit, dykSection is replaced by the typed text when the "其他"
     * section is in use.
     */
    private String riverName, dykSection;

    /**
     * Holds one of two values, switched by tapping mLeftText or mRightText.
     */
    private String shore = "左岸";

    /**
     * Both stay 0 until a location fix succeeds, and 0 is then sent with the log.
     */
    private double currentLat, currentLng;

    private GeocodeSearch geocodeSearch;
    private AMapLocationClient mLocationClient;
    /**
     * content and id are rebuilt on each commit, before any request is sent.
     */
    private String address, content, id;

    private PictureSelectDialog mPictureSelectDialog;

    /**
     * The entries of visitTypes and calls line up by index: 0 is the item query and 1 is the
     * commit request.
     */
    private String[] visitTypes = new String[]{"item", "commit"};
    /**
     * Keeps the Call returned by each request so that initAllLayout can match a response to its
     * request.
     */
    private Call[] calls = new Call[2];

    /**
     * Photo limit. onAdd opens the picker with the remaining slots, so with 4 photos attached the
     * dialog allows 2 more.
     */
    private int maxLength = 6;

    @Override
    protected void getBundles(Bundle extras) {

    }

    @Override
    protected void initView(FrameLayout mFlContainer) {

        mTitleTv.setText("工作记录");

        View.inflate(this, R.layout.activity_work_record, mFlContainer);

        initParam();
        initLocation();

        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);

        // The response builds the label chips and the river selector, and sets the default river
        // and section.
        calls[0] = queryData(visitTypes[0], "qhDailyParams", 0);
    }

    private void initParam() {
        mRiverLayout = findViewById(R.id.river_layout);

        mOtherEdit = findViewById(R.id.other_edit);

        mLeftText = findViewById(R.id.left_text);
        mLeftText.setOnClickListener(this);

        mRightText = findViewById(R.id.right_text);
        mRightText.setOnClickListener(this);

        mEdit = findViewById(R.id.edit);
        mLocationText = findViewById(R.id.location_text);
        mLocationText.setOnClickListener(this);

        mLabelLayout = findViewById(R.id.label_layout);

        mGridView = findViewById(R.id.grid_view);

        mImageAdapter = new ImageAdapter(this, mImageEntities, maxLength);
        mGridView.setAdapter(mImageAdapter);
        mImageAdapter.setOnImageDeleteListener(new ImageAdapter.OnImageDeleteListener() {

            // Removes the entry at the tapped grid position and refreshes the grid.
            @Override
            public void onDelete(int position) {
                mImageEntities.remove(position);
                mImageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAdd() {
                mPictureSelectDialog = new PictureSelectDialog(WorkRecordActivity.this, maxLength - mImageEntities.size());
                mPictureSelectDialog.show();
            }
        });

        mCommitButton = findViewById(R.id.commit_button);
        mCommitButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {

        if (view.equals(mLocationText)) {

            // Replaces the location client with a new one-shot client, so each tap asks for a
            // fresh fix. The placeholder text stays until onLocationChanged overwrites it.
            initLocation();

            mLocationText.setText("定位中...");

        } else if (view.equals(mCommitButton)) {

            // Both fields are set only by the item response, so nothing can be submitted until it
            // has arrived.
            if (dykSection == null || labelUi == null) {
                return;
            }

            // The visibility check also covers a second commit, when dykSection already holds
            // earlier typed text instead of "其他".
            if (dykSection.equals("其他") || mOtherEdit.getVisibility() == View.VISIBLE) {
                String otherText = mOtherEdit.getText().toString().trim();
                if (TextUtils.isEmpty(otherText)) {
                    PromptUtils.instance.displayToastString(this, false, "堤段内容不能为空！");
                    return;
                }
                dykSection = otherText;
            }

            String editText = mEdit.getText().toString().trim();

            if (TextUtils.isEmpty(editText)) {

                PromptUtils.instance.displayToastString(this, false, "内容不能为空！");

                return;
            }

            // Builds the content as the text, then "||", then the labels joined by "&&". With text
            // "checked bank" and labels Trash and Weeds this gives "checked bank||Trash&&Weeds";
            // with no labels it is the text alone. WorkRecordDetailActivity splits this string
            // back apart.
            StringBuilder stringBuilder = new StringBuilder(editText);

            String[] labels = labelUi.getSelectNames();

            if (labels.length > 0) {

                stringBuilder.append("||");

                for (int i = 0; i < labels.length; i++) {

                    stringBuilder.append(labels[i]);

                    if (i != labels.length - 1) {

                        stringBuilder.append("&&");
                    }
                }
            }

            content = stringBuilder.toString();

            // A new id for each commit. It is also sent as eventId with the upload, which ties the
            // files to this log.
            id = Utils.getOrderIdByUUId();

            showLoadingDialog("信息提交中...", 0);

            // With photos attached, the log request is sent from the upload callback, and only
            // after a successful upload.
            if (mImageEntities.size() != 0) {

                upLoad();

            } else {

                calls[1] = queryData(visitTypes[1], "addUserWorkLog", 1, false, null);
            }

        } else if (view.equals(mLeftText)) {

            // The tapped toggle gets white text and the confirm background, the other one is reset
            // to blue text and the cancel background, and shore records the choice.
            mLeftText.setTextColor(Color.WHITE);
            mLeftText.setBackgroundResource(R.drawable.button_confirm_bg);

            mRightText.setTextColor(getResources().getColor(R.color.blue));
            mRightText.setBackgroundResource(R.drawable.button_cancel_bg);

            shore = "左岸";

        } else if (view.equals(mRightText)) {

            mRightText.setTextColor(Color.WHITE);
            mRightText.setBackgroundResource(R.drawable.button_confirm_bg);

            mLeftText.setTextColor(getResources().getColor(R.color.blue));
            mLeftText.setBackgroundResource(R.drawable.button_cancel_bg);

            shore = "右岸";
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

        if (aMapLocation != null) {

            if (aMapLocation.getErrorCode() == 0) {

                address = aMapLocation.getPoiName();

                mLocationText.setText(address);

                currentLat = aMapLocation.getLatitude();
                currentLng = aMapLocation.getLongitude();

                if (TextUtils.isEmpty(address)) {

                    getAddressByLatLng(new LatLng(currentLat, currentLng));
                }

            } else {

                PromptUtils.instance.displayToastString(this, false, "定位失败");

                mLocationText.setText("定位失败，请手动点击按钮，重新定位");
            }

        } else {

            PromptUtils.instance.displayToastString(this, false, "定位失败");
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {

        // the reverse geocode may come back without any nearby POI
        if (regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null
                || regeocodeResult.getRegeocodeAddress().getPois() == null
                || regeocodeResult.getRegeocodeAddress().getPois().isEmpty()) {
            return;
        }

        address = ((PoiItem) regeocodeResult.getRegeocodeAddress().getPois().get(0)).getTitle();

        mLocationText.setText(address);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    protected void addParamObject(JSONObject params) throws JSONException {

        if (params.optString("visitType").equals(visitTypes[1])) {

            params.put("userId", gf.getUserId());
            params.put("logType", "1");
            params.put("workContent", content);
            params.put("id", id);
            params.put("tlat", currentLat);
            params.put("tlng", currentLng);
            params.put("addr", address);
            params.put("riverName", riverName);
            params.put("dykeSection", dykSection);
            params.put("shore", shore);
        }
    }

    @Override
    protected void initAllLayout(JSONObject resultData, Call call) throws Exception {

        if (call == calls[0]) {

            // The labels come from the array under A4_1. A4_5 maps each river name to an array of
            // section names, and it is reshaped into the two-level form the selector uses:
            // {"R1":["S1","S2"]} becomes
            // [{"name":"R1","code":"","child":[{"name":"S1","code":""},{"name":"S2","code":""}]}].
            JSONObject dataObject = resultData.optJSONObject("datas");

            JSONArray labelArray = dataObject.optJSONArray("A4_1");

            initLabelView(labelArray);

            JSONObject nameObject = dataObject.optJSONObject("A4_5");

            JSONArray data = new JSONArray();

            Iterator it = nameObject.keys();

            while (it.hasNext()) {

                JSONObject new_data = new JSONObject();

                String name = (String) it.next();

                new_data.put("name", name);
                new_data.put("code", "");

                JSONArray child_data = new JSONArray();
                new_data.put("child", child_data);

                data.put(new_data);

                JSONArray nameArray = nameObject.optJSONArray(name);

                for (int i = 0; i < nameArray.length(); i++) {

                    JSONObject child_data_object = new JSONObject();

                    child_data_object.put("name", nameArray.optString(i));
                    child_data_object.put("code", "");

                    child_data.put(child_data_object);
                }
            }

            initRiverSelectView(data);

            // Default selection, so that a commit made without touching the selector still sends a
            // river and a section.
            riverName = data.optJSONObject(0).optString("name");

            dykSection = data.optJSONObject(0).optJSONArray("child").optJSONObject(0).optString("name");

        } else {

            // A status of "0" counts as success and closes the screen; any other status keeps the
            // form so it can be submitted again.
            if (resultData.optString("status").equals("0")) {

                PromptUtils.instance.displayToastString(this, false, "提交记录成功！");

                back();

            } else {

                PromptUtils.instance.displayToastString(this, false, "提交记录失败！");
            }
        }
    }

    private void initLabelView(JSONArray array) throws JSONException {
        // Multiple choice is allowed, and the empty array means nothing is preselected.
        labelUi = new LabelSelectUI(this, "code", "name", new String[0]);
        labelUi.setMultipleChoice(true);
        labelUi.create(getSelectData(array));
        mLabelLayout.addView(labelUi);
    }

    //河道堤段选择
    private void initRiverSelectView(JSONArray jsonArray) {
        MultiSelectUI ui = new MultiSelectUI(WorkRecordActivity.this,
                "河道堤段选择",
                "code", "name", "child");
        ui.setShowTwoLevel(true);
        ui.setLevelSplit(" - ");
        // The wheels take 30% and 70% of 90% of the device width. At 1080 px that is 972, which
        // splits into 291 and 680.
        int wheelWidth = (int) (Level1Util.getDeviceWidth(this) * 0.9);
        ui.setWheelWidth(new int[]{(int) (0.3 * wheelWidth),
                (int) (wheelWidth * 0.7)});
        ui.create(jsonArray, new String[]{"", ""});
        ui.setTextSize(16);
        ui.setTextColor(Color.parseColor("#333333"));
        ui.setGravity(Gravity.LEFT);
        mRiverLayout.removeAllViews();
        mRiverLayout.addView(ui, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ui.setOnSelectListener(new MultiSelectUI.OnSelectListener() {

            @Override
            public void onSelected(int[] positions, String[] fatherNames, String[] childNames) {

                // Re-selecting the current pair is ignored, so text already typed in mOtherEdit is
                // not cleared.
                if (riverName.equals(childNames[0]) && dykSection.equals(childNames[1])) {

                    return;
                }

                riverName = childNames[0];
                dykSection = childNames[1];

                // The free-text field is shown only for the "其他" section, and it is emptied
                // whenever the section changes.
                if (dykSection.equals("其他")) {
                    mOtherEdit.setVisibility(View.VISIBLE);
                } else {
                    mOtherEdit.setVisibility(View.GONE);
                }
                mOtherEdit.setText("");

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String path = Level1Bean.SD_ROOTPATH + "Smart_River_Chief_System/Temp/";

        if (resultCode == Activity.RESULT_OK) {

            // pictures picked from the gallery
            if (requestCode == 1066) {

                // A gallery result can arrive without data; nothing is added then.
                if (data == null) {
                    return;
                }

                List<Uri> list = Matisse.obtainResult(data);

                for (int i = 0; i < list.size(); i++) {

                    Uri uri = list.get(i);

                    // URIs that do not resolve to a path, and images that fail to decode, are
                    // skipped without a message.
                    String path1 = PictureHelper.getPath(this, uri);

                    if (!TextUtils.isEmpty(path1)) {

                        String imgName = path + System.currentTimeMillis() + ".png";

                        File imgFile = new File(imgName);

                        Bitmap resultBitmap = BitmapUtils.getImage(path1, 2000, 1000);

                        if (resultBitmap != null) {

                            BitmapOperateUtil.saveBitmapFile(resultBitmap, imgFile, 250);

                            createImageEntity(imgName);
                        }
                    }
                }

            // picture taken with the camera
            } else if (requestCode == 1068) {

                String imgName = path + System.currentTimeMillis() + ".png";
                File imgFile = new File(imgName);
                // The camera image is read from the file the dialog asked the camera to write to.
                // Without a dialog there is no path to read from, so nothing is added.
                if (mPictureSelectDialog != null) {
                    Bitmap resultBitmap = BitmapUtils.getImage(mPictureSelectDialog.getOutputFileUri().getPath(), 2000, 1000);
                    if (resultBitmap != null) {
                        BitmapOperateUtil.saveBitmapFile(resultBitmap, imgFile, 250);

                        createImageEntity(imgName);
                    }
                }

            } else {

                PromptUtils.instance.displayToastString(this, false, "请重新选择图片");
            }
        }
    }

    private void initLocation() {

        // Stops and destroys the previous client before replacing it, so repeated taps do not
        // leave several clients running.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = new AMapLocationClient(this);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();

        mLocationClient.setLocationListener(this);

        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        // One-shot mode delivers a single fix to onLocationChanged, and a retry needs another call
        // to this method.
        mLocationOption.setOnceLocation(true);

        mLocationClient.setLocationOption(mLocationOption);

        mLocationClient.startLocation();
    }

    private void getAddressByLatLng(LatLng latLng) {

        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);

        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500, "autonavi");

        // The lookup runs asynchronously, and its result arrives in onRegeocodeSearched.
        geocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    protected void onDestroy() {
        // Releases the location client. The null check covers the case where it was never created.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        super.onDestroy();
    }

    /**
     * Marks the photo as local and not yet uploaded, and gives it an id taken from the current
     * milliseconds.
     */
    private void createImageEntity(String localPath) {

        String imgId = String.valueOf(Calendar.getInstance().getTimeInMillis());
        ImageEntity imageEntity = new ImageEntity();
        imageEntity.setEditMode(true);
        imageEntity.setImgId(imgId);
        imageEntity.setFromRemote(false);
        imageEntity.setLocalPath(localPath);
        imageEntity.setHasUploaded(false);

        mImageEntities.add(imageEntity);
        mImageAdapter.notifyDataSetChanged();
    }

    private void upLoad() {

        List<File> files = new ArrayList<>();
        List<String> strs = new ArrayList<>();

        // Upload fields are named file1 to fileN in grid order.
        for (int i = 0; i < mImageEntities.size(); i++) {

            files.add(new File(mImageEntities.get(i).getLocalPath()));
            strs.add("file" + (i + 1));
        }

        JSONObject params = new JSONObject();
        try {
            params.put("eventId", id);
            params.put("cover", "N");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestManager.getInstance(this).uploadFiles(getString(R.string.service_file_url),
                files, strs, params, new RequestManager.ReqCallBack<Object>() {
                    @Override
                    public void onReqSuccess(Object result, Call call) {

                        dismissLoadingDialog();

                        try {

                            JSONObject jsonObject = new JSONObject((String) result);

                            if (jsonObject.optInt("status") == 0) {

                                // The log is sent only once the upload reports status 0. A failed
                                // upload sends no log, and a new commit creates a new id and
                                // uploads every photo again.
                                calls[1] = queryData(visitTypes[1], "addUserWorkLog", 1);

                            } else {

                                PromptUtils.instance.displayToastString(WorkRecordActivity.this, false, "文件上传失败！");
                            }
                        } catch (JSONException e) {

                            PromptUtils.instance.displayToastString(WorkRecordActivity.this, false, "文件上传失败！");
                        }
                    }

                    @Override
                    public void onReqFailed(int errorCode, String errorMsg) {

                        dismissLoadingDialog();

                        PromptUtils.instance.displayToastString(WorkRecordActivity.this, false, "文件上传失败！");

                    }
                });
    }

    /**
     * Turns each label string into a chip with an empty code, keeping the text before the first
     * "-": "Trash-01" becomes "Trash". A string without "-" is kept whole.
     */
    private JSONArray getSelectData(JSONArray eventTypes) throws JSONException {

        JSONArray array = new JSONArray();

        for (int i = 0; i < eventTypes.length(); i++) {

            JSONObject object = new JSONObject();

            object.put("code", "");
            object.put("name", eventTypes.optString(i).split("-")[0]);

            array.put(object);
        }

        return array;
    }

}
