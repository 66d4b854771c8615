/*
 * Drives a screen for filing a supervision report that combines a location, a river and section
 * choice, a description, up to six photos and a chosen handler. initView loads the layout, starts
 * a one-shot AMap location fix and sends a parameter request; initAllLayout turns that response
 * into a two-level river/section picker and picks its first entries as defaults. Tapping commit
 * checks the shared fields, makes a new eventId and either uploads the photos first (upLoad) or
 * goes straight to the complaint request, whose body addParamObject fills from those same fields.
 * Responses are told apart by comparing the returned Call with the ones kept in calls.
 */
package com.welvitor.ui.work.complaint;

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
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.zhihu.matisse.Matisse;
import com.welvitor.R;
import com.welvitor.level1.Level1Bean;
import com.welvitor.level1.Level1Util;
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
import com.welvitor.ui.work.patrol.PatrolTrajectoryActivity;
import com.welvitor.utils.DataCleanUtil;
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

public class QuestionAddQHActivity extends BaseActivity implements AMapLocationListener, View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {
    /**
     * Passed when HandlerSelectedActivity is opened and matched in onActivityResult, which also
     * matches the photo request codes 1066 and 1068 as literals.
     */
    private static final int REQUEST_HANDLER_SELECTED = 1003;

    private LinearLayout mRiverLayout;
    private GridView mGridView;
    private TextView mLocationText;
    private EditText mDetailEdit;
    private TextView mHandlerText;
    private Button mCommitButton;
    private EditText mOtherEdit;
    private ImageAdapter mImageAdapter;
    /**
     * Backing list shared with ImageAdapter; the delete callback and createImageEntity both change
     * it and then notify the adapter so the grid redraws.
     */
    private List<ImageEntity> mImageEntities = new ArrayList<>();
    private PictureSelectDialog mPictureSelectDialog;
    /**
     * Latitude and longitude stay 0 until a successful fix; onClick treats 0 in either one as
     * having no location.
     */
    private double currentLat;
    private double currentLng;
    /**
     * Comes from the POI name of the fix or, if that is empty, from the first POI title of the
     * reverse geocode; submission needs it non-empty.
     */
    private String address;
    private GeocodeSearch geocodeSearch;
    private String riverName;
    /**
     * The picked second-level name, while sectionStr is what is actually sent: the same value, or
     * the typed text when the section is "其他".
     */
    private String dykSection;
    private String sectionStr;
    private AMapLocationClient mLocationClient;
    /**
     * Id returned by the handler screen; submission is refused while it is empty.
     */
    private String appointUserId;
    private String eventId;
    private String descStr = "";
    /**
     * Indexes line up with calls: index 0 is the parameter request and index 1 the complaint
     * submission.
     */
    private String[] visitTypes = {"param", "commit"};
    /**
     * Keeps the Call objects so initAllLayout can tell by identity which response arrived.
     */
    private Call[] calls = new Call[2];


    @Override
    protected void getBundles(Bundle bundle) {
    }

    @Override
    protected void initView(FrameLayout frameLayout) {
        mTitleTv.setText("新增督查消息");
        View.inflate(this, R.layout.activity_question_add_qh, frameLayout);
        initParam();
        initLocation();

        //初始化GeocodeSearch，并注册监听
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
        // Its response is recognised in initAllLayout because the returned Call is stored in
        // calls[0].
        calls[0] = queryData(visitTypes[0], "qhDailyParams", 0);
    }


    private void initParam() {
        mRiverLayout = (LinearLayout) findViewById(R.id.river_layout);
        mOtherEdit = (EditText) findViewById(R.id.other_edit);
        mGridView = (GridView) findViewById(R.id.grid_view);
        mImageAdapter = new ImageAdapter(this, mImageEntities, 6);
        mGridView.setAdapter(mImageAdapter);
        mImageAdapter.setOnImageDeleteListener(new ImageAdapter.OnImageDeleteListener() {
            @Override
            public void onDelete(int position) {
                mImageEntities.remove(position);
                mImageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAdd() {
                // Only the free slots are offered, e.g. with 4 photos already in the list the
                // dialog allows 6 - 4 = 2 more.
                mPictureSelectDialog = new PictureSelectDialog(QuestionAddQHActivity.this, 6 - mImageEntities.size());
                mPictureSelectDialog.show();
            }
        });
        mLocationText = (TextView) findViewById(R.id.location_text);
        mLocationText.setOnClickListener(this);
        mDetailEdit = (EditText) findViewById(R.id.detail_edit);
        mHandlerText = (TextView) findViewById(R.id.handler_text);
        mHandlerText.setOnClickListener(this);
        mCommitButton = (Button) findViewById(R.id.commit_button);
        mCommitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mCommitButton)) {
            // Checks run in order: location, then description, then section, then handler, and
            // each failure stops the submission with its own toast.
            if (currentLat != 0 && currentLng != 0 && !TextUtils.isEmpty(address)) {
                // A new id is made on every attempt and shared by the photo upload payload and the
                // complaint parameters, which ties the files to the event.
                eventId = Utils.getOrderIdByUUId();
                descStr = mDetailEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(descStr)) {
                    // For the "其他" section, the typed text is sent in place of dykSection, so the
                    // typed text must not be empty. Until the river list arrives there is no section.
                    if (dykSection == null) {
                        return;
                    }
                    sectionStr = dykSection;
                    if (dykSection.equals("其他")) {
                        String other = mOtherEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(other)) {
                            PromptUtils.instance.displayToastString(this, false, "堤段内容不能为空！");
                            return;
                        } else {
                            sectionStr = other;
                        }
                    }
                    if (!TextUtils.isEmpty(appointUserId)) {
                        // On the photo path the upload callbacks close this dialog, and a failed
                        // upload sends no complaint.
                        showLoadingDialog("信息提交中...", 0);
                        if (mImageEntities.size() != 0) {
                            upLoad();
                        } else {
                            calls[1] = queryData(visitTypes[1], "addComplaintInfo", 1, false, null);
                        }

                    } else {
                        PromptUtils.instance.displayToastString(this, false, "处理人不能为空！");
                    }
                } else {
                    PromptUtils.instance.displayToastString(this, false, "情况描述不能为空！");
                }
            } else {
                PromptUtils.instance.displayToastString(this, false, "请重新获取位置信息！");
            }


        } else if (v.equals(mLocationText)) {
            // initLocation destroys any running client before starting a new one, so tapping again
            // does not leave several clients reporting.
            initLocation();
            mLocationText.setText("定位中...");
        } else if (v.equals(mHandlerText)) {
            Bundle bundle = new Bundle();
            bundle.putString("type", "commit");
            // The handler screen returns "id" and "name" extras, which onActivityResult stores
            // under REQUEST_HANDLER_SELECTED.
            forwardForResult(this, bundle, HandlerSelectedActivity.class, REQUEST_HANDLER_SELECTED, false, ANIM_TYPE.LEFT);
        }
    }

    @Override
    protected void addParamObject(JSONObject param) throws JSONException {
        // Reads fields set in onClick just before the request, so eventId, descStr and sectionStr
        // must be assigned before queryData is called.
        param.put("complaintEventId", eventId);
        param.put("userId", gf.getUserId());
        param.put("riverId", "");
        // Joins river and section, e.g. river "A" with section "其他" and typed text "北岸" gives
        // "A(北岸)".
        param.put("riverName", riverName + "(" + sectionStr + ")");
        param.put("area", "");
        param.put("content", "");
        param.put("desc", descStr);
        param.put("tLat", currentLat);
        param.put("tLng", currentLng);
        param.put("addr", address);
        param.put("name", "");
        param.put("trajectoryId", "");
        param.put("complaintSource", "4");
        param.put("appointUserId", appointUserId);
    }

    @Override
    protected void initAllLayout(JSONObject respObj, Call call) throws Exception {
        // Any Call other than calls[0] is handled as the submission response.
        if (call == calls[0]) {
            // Expects datas.A4_5 to be an object that maps each river name to an array of section
            // names, and rebuilds it into the name/code/child tree that MultiSelectUI reads, e.g.
            // {"R1":["S1","S2"]} becomes [{name:R1, code:"", child:[{name:S1}, {name:S2}]}].
            JSONObject data = respObj.optJSONObject("datas");
            JSONObject riverObj = data.optJSONObject("A4_5");
            JSONArray riverArray = new JSONArray();
            Iterator<String> iterator = riverObj.keys();
            while (iterator.hasNext()) {
                JSONObject p = new JSONObject();
                String key = iterator.next();
                p.put("name", key);
                p.put("code", "");
                JSONArray array = new JSONArray();
                // The child array is attached before it is filled; the JSONObject holds a
                // reference to it, so the sections added below still end up under this river.
                p.put("child", array);
                riverArray.put(p);
                JSONArray sonArray = riverObj.optJSONArray(key);
                for (int i = 0; i < sonArray.length(); i++) {
                    JSONObject s = new JSONObject();
                    s.put("name", sonArray.optString(i));
                    s.put("code", "");
                    array.put(s);
                }
            }
            initRiverSelectView(riverArray);
            // Defaults to the first river and its first section so that commit works even if the
            // user never opens the picker.
            riverName = riverArray.optJSONObject(0).optString("name");
            dykSection = riverArray.optJSONObject(0).optJSONArray("child").optJSONObject(0).optString("name");
        } else {
            // The submission reports success as the string "0", while the upload callback reads
            // status as an int.
            if (respObj.optString("status").equals("0")) {
                PromptUtils.instance.displayToastString(this, false, "问题上报成功！");
                // Removes the compressed copies that onActivityResult wrote into this Temp folder,
                // since they are no longer needed once the report is stored.
                DataCleanUtil.cleanCustomCache(Level1Bean.SD_ROOTPATH + "Smart_River_Chief_System/" + "Temp/");
                // Reports success to the calling screen before closing this one.
                setResult(RESULT_OK, new Intent(this, PatrolTrajectoryActivity.class));
                back();
            } else {
                PromptUtils.instance.displayToastString(this, false, "问题上报失败！");
            }
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_HANDLER_SELECTED) {
                if (data == null) {
                    return;
                }
                appointUserId = data.getStringExtra("id");
                String name = data.getStringExtra("name");
                mHandlerText.setText(name);
            } else if (requestCode == 1066) {
                if (data == null) {
                    return;
                }
                // Each picked Uri is resolved to a file path, scaled by BitmapUtils.getImage with
                // the bounds 2000 and 1000, saved to Temp under a millisecond-timestamp name and
                // added to the grid; entries that yield no path or no bitmap are skipped.
                List<Uri> mSelected = Matisse.obtainResult(data);
                for (int i = 0; i < mSelected.size(); i++) {
                    String bitmapPath = PictureHelper.getPath(this, mSelected.get(i));
                    if (!TextUtils.isEmpty(bitmapPath)) {
                        String imageFolder = Level1Bean.SD_ROOTPATH + "Smart_River_Chief_System/" + "Temp/";
                        String imgLocalPath = imageFolder + System.currentTimeMillis() + ".png";
                        File file = new File(imgLocalPath);
                        Bitmap bitmap = BitmapUtils.getImage(bitmapPath, 2000, 1000);
                        if (bitmap != null) {
                            BitmapOperateUtil.saveBitmapFile(bitmap, file, 250);
                            createImageEntity(imgLocalPath);
                        }
                    }
                }
            } else if (requestCode == 1068) {
                String imageFolder = Level1Bean.SD_ROOTPATH + "Smart_River_Chief_System/" + "Temp/";
                String imgLocalPath = imageFolder + System.currentTimeMillis() + ".png";
                File file = new File(imgLocalPath);
                // Reads the photo from the output Uri of the dialog made in onAdd, so this branch
                // needs that dialog to still be set.
                Bitmap bitmap = BitmapUtils.getImage(mPictureSelectDialog.getOutputFileUri().getPath(), 2000, 1000);
                if (bitmap != null) {
                    BitmapOperateUtil.saveBitmapFile(bitmap, file, 250);
                    createImageEntity(imgLocalPath);
                }
            }
        }
    }

    private void createImageEntity(String path) {
        // Uses the current time as the image id, and the flags below mark the entry as local,
        // editable and not yet uploaded.
        String imgId = String.valueOf(Calendar.getInstance().getTimeInMillis());
        ImageEntity imageEntity = new ImageEntity();
        imageEntity.setEditMode(true);
        imageEntity.setImgId(imgId);
        imageEntity.setFromRemote(false);
        imageEntity.setLocalPath(path);
        imageEntity.setHasUploaded(false);
        mImageEntities.add(imageEntity);
        mImageAdapter.notifyDataSetChanged();

    }

    private void initLocation() {
        //初始化AMapLocationClient
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        mLocationClient = new AMapLocationClient(this);
        AMapLocationClientOption mLocationOption = null;
        //设置定位监听
        mLocationClient.setLocationListener(this);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置只定位一次
        mLocationOption.setOnceLocation(true);
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    @Override
    protected void onDestroy() {
        if (mLocationClient != null) {
            // Releases the location client so no more callbacks reach the activity after it is
            // destroyed.
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        super.onDestroy();
    }


    //定位结果回调
    @Override
    public void onLocationChanged(AMapLocation mapLocation) {
        if (mapLocation != null) {
            if (mapLocation.getErrorCode() == 0) {
                // The coordinates are stored even when the POI name is empty; in that case address
                // stays empty until onRegeocodeSearched fills it, and commit is refused until
                // then.
                address = mapLocation.getPoiName();
                mLocationText.setText(address);
                currentLat = mapLocation.getLatitude();//获取纬度
                currentLng = mapLocation.getLongitude();//获取经度
                if (TextUtils.isEmpty(address)) {
                    getAddressByLatlng(new LatLng(currentLat, currentLng));
                }
            } else {
                PromptUtils.instance.displayToastString(this, false, "定位失败");
                mLocationText.setText("定位失败，请手动点击按钮，重新定位");
            }
        } else {
            PromptUtils.instance.displayToastString(this, false, "定位失败");
        }
    }

    //地理编码查询回调
    @Override
    public void onGeocodeSearched(GeocodeResult result, int i) {
    }

    private void getAddressByLatlng(LatLng latLonPoint) {
        LatLonPoint mLatLonPoint = new LatLonPoint(latLonPoint.latitude, latLonPoint.longitude);
        // Reverse geocode around the fix with a 500 search radius and the "autonavi" coordinate
        // type; the result arrives asynchronously in onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(mLatLonPoint, 500, "autonavi");
        geocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int i) {
        // Any missing part of the result, or an empty POI list, leaves address unchanged and asks
        // the user to locate again.
        if (result == null || result.getRegeocodeAddress() == null
                || result.getRegeocodeAddress().getPois() == null
                || result.getRegeocodeAddress().getPois().isEmpty()) {
            mLocationText.setText("定位失败，请手动点击按钮，重新定位");
            return;
        }
        address = result.getRegeocodeAddress().getPois().get(0).getTitle();
        mLocationText.setText(address);
    }


    private void upLoad() {
        List<File> filesList = new ArrayList<>();
        List<String> fileNames = new ArrayList<>();
        // Files are sent in list order under part names file1, file2, … matching their position in
        // the grid.
        for (int i = 0; i < mImageEntities.size(); i++) {
            String imgLocalPath = mImageEntities.get(i).getLocalPath();
            filesList.add(new File(imgLocalPath));
            fileNames.add("file" + (i + 1));
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("eventId", eventId);
            jsonObject.put("cover", "N");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestManager.getInstance(this).uploadFiles(getString(R.string.service_file_url), filesList, fileNames, jsonObject, new RequestManager.ReqCallBack<Object>() {
            @Override
            public void onReqSuccess(Object result, Call call) {
                dismissLoadingDialog();
                JSONObject respObj;
                try {
                    respObj = new JSONObject((String) result);
                    // Only a parsed status of 0 moves on to the complaint request with the same
                    // eventId; a non-zero status or unreadable JSON shows a toast and stops.
                    if (respObj.optInt("status") == 0) {
                        calls[1] = queryData(visitTypes[1], "addComplaintInfo", 1);
                    } else {
                        PromptUtils.instance.displayToastString(QuestionAddQHActivity.this, false, "文件上传失败！");
                    }
                } catch (JSONException e) {
                    PromptUtils.instance.displayToastString(QuestionAddQHActivity.this, false, "文件上传失败！");
                }
            }

            @Override
            public void onReqFailed(int errorCode, String errorMsg) {
                dismissLoadingDialog();
                PromptUtils.instance.displayToastString(QuestionAddQHActivity.this, false, "文件上传失败！");
            }
        });

    }

    private void initRiverSelectView(JSONArray array) {
        MultiSelectUI multiSelectUI = new MultiSelectUI(this, "河道选择", "code", "name", "child");
        multiSelectUI.setShowTwoLevel(true);
        multiSelectUI.setLevelSplit(" - ");
        double width = Level1Util.getDeviceWidth(this);
        // The wheels share 90% of the device width in a 30/70 split, e.g. 1080 px gives 972, so
        // the wheels are 291 and 680.
        width = (int) (width * 0.9);
        int[] widths = new int[2];
        widths[0] = (int) (width * 0.3);
        widths[1] = (int) (width * 0.7);
        multiSelectUI.setWheelWidth(widths);
        multiSelectUI.create(array, new String[]{"", ""});
        multiSelectUI.setTextSize(16.0f);    // 设置字体大小
        multiSelectUI.setTextColor(Color.parseColor("#4681E9"));
        multiSelectUI.setGravity(Gravity.START);
        // Clears the container first so that a repeated parameter response replaces the picker
        // rather than adding a second one.
        mRiverLayout.removeAllViews();
        mRiverLayout.addView(multiSelectUI, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        multiSelectUI.setOnSelectListener(new MultiSelectUI.OnSelectListener() {
            @Override
            public void onSelected(int[] selectedIds, String[] code, String[] name) {
                // name[0] is the river level and name[1] the section level of the two-level
                // selection.
                riverName = name[0];
                dykSection = name[1];
                // The extra input is shown only for "其他"; otherwise it is hidden and cleared so
                // that no earlier text is left when it reappears, while onClick reads it only for
                // that section.
                if (dykSection.equals("其他")) {
                    mOtherEdit.setVisibility(View.VISIBLE);
                } else {
                    mOtherEdit.setVisibility(View.GONE);
                    mOtherEdit.setText("");
                }
            }
        });
    }
}
