/*
 * Collects a manual river patrol report and submits it. The report holds four radio-group
 * observations, a required free-text description, camera photos, a one-shot AMap location and a
 * chosen handler. On commit, onClick checks the location and description, then fills the shared
 * fields eventId, content and descStr. If there are photos, upLoad sends them first and only calls
 * queryData after the server reports status 0; otherwise queryData runs at once. addParamObject
 * reads those shared fields, and initAllLayout shows the outcome, clearing the temp photo folder
 * and returning RESULT_OK on success.
 */
package com.welvitor.ui.complaint;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.fusion.GlobalField;
import com.welvitor.level1.Level1Bean;
import com.welvitor.level1.util.BitmapOperateUtil;
import com.welvitor.level1.util.BitmapUtils;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.level1.util.RequestManager;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.work.adapter.ImageAdapter;
import com.welvitor.ui.work.complaint.HandlerSelectedActivity;
import com.welvitor.ui.work.complaint.entity.ImageEntity;
import com.welvitor.ui.work.patrol.PatrolTrajectoryActivity;
import com.welvitor.utils.DataCleanUtil;
import com.welvitor.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PatrolQuestionActivity extends BaseActivity implements AMapLocationListener,
        View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Request codes that onActivityResult uses to tell a camera capture apart from a handler
     * selection.
     */
    private static final int REQUEST_CAMERA = 1002;
    private static final int REQUEST_HANDLER_SELECTED = 1003;

    private RadioGroup mSmellGroup;
    private RadioGroup mColorGroup;
    private RadioGroup mRubbishGroup;
    private RadioGroup mSewageGroup;
    private EditText mDetailEdit;
    private GridView mGridView;
    private TextView mLocationText;
    /**
     * Taken from the fix's POI name, or from the first reverse-geocoded POI title when that name
     * is empty; while it is empty, commit is refused.
     */
    private String address;
    /**
     * Both stay 0 until a successful fix, and onClick treats a 0 in either one as no location.
     */
    private double currentLat, currentLng;
    private GeocodeSearch geocodeSearch;
    private List<ImageEntity> mImageEntities = new ArrayList<>();
    private ImageAdapter mImageAdapter;
    /**
     * Every capture writes to the same camera_temp.png; onActivityResult copies it to a uniquely
     * named file before the next capture overwrites it.
     */
    private Uri outputFileUri;
    private String trajectoryId;
    /**
     * A new value is made on each commit that passes the location check, and the same value is
     * sent as "eventId" with the photos and as "complaintEventId" with the report.
     */
    private String eventId;
    private String content = "";
    private String descStr = "";
    private Button mCommitButton;

    private TextView mHandlerText;
    /**
     * Starts as the logged-in user's id and is replaced by the id returned from
     * HandlerSelectedActivity.
     */
    private String appointUserId;
    /**
     * Kept so that relocating can destroy the previous client before starting a new one.
     */
    private AMapLocationClient mLocationClient;

    @Override
    protected void getBundles(Bundle fragmentArgs) {
        // Requires non-null args; a missing "id" leaves trajectoryId null, and that null is then
        // sent as trajectoryId.
        trajectoryId = fragmentArgs.getString("id");
    }

    @Override
    protected void initView(FrameLayout frameLayout) {
        mTitleTv.setText("手动巡河");
        frameLayout.addView(View.inflate(this, R.layout.activity_patrol_question, null));
        // Views are looked up before location starts, so the location and geocode callbacks can
        // write to mLocationText.
        initParam();
        initLocation();
        // getAddressByLatlng uses this only when a fix arrives without a POI name.
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
    }

    private void initParam() {
        mGridView = (GridView) findViewById(R.id.grid_view);
        mImageAdapter = new ImageAdapter(this, mImageEntities);
        mGridView.setAdapter(mImageAdapter);
        mImageAdapter.setOnImageDeleteListener(new ImageAdapter.OnImageDeleteListener() {
            @Override
            public void onDelete(int position) {
                // position is the index the adapter reports, which matches mImageEntities because
                // the adapter was built on this same list.
                mImageEntities.remove(position);
                mImageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAdd() {
                // No directory is created here; the camera writes straight to this fixed path
                // under the SD root.
                String dir = Level1Bean.SD_ROOTPATH + "Smart_River_Chief_System/Images/";
                String path = dir + "camera_temp" + ".png";
                //使用指定名称创建一个新的文件
                File file = new File(path);
                outputFileUri = Uri.fromFile(file);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                startActivityForResult(intent, REQUEST_CAMERA);
            }
        });
        mLocationText = (TextView) findViewById(R.id.location_text);
        mLocationText.setOnClickListener(this);
        mSmellGroup = (RadioGroup) findViewById(R.id.smell_group);
        mColorGroup = (RadioGroup) findViewById(R.id.color_group);
        mRubbishGroup = (RadioGroup) findViewById(R.id.rubbish_group);
        mSewageGroup = (RadioGroup) findViewById(R.id.sewage_group);
        mDetailEdit = (EditText) findViewById(R.id.detail_edit);
        mHandlerText = (TextView) findViewById(R.id.handler_text);

        // Both the handler label and appointUserId default to the current user, so a report can be
        // sent without opening the handler picker.
        GlobalField g = ((MainApplication) getApplication()).getGlobalField();
        mHandlerText.setText(g.getUserName());
        mHandlerText.setOnClickListener(this);
        appointUserId = g.getUserId();

        mCommitButton = (Button) findViewById(R.id.commit_button);
        mCommitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mCommitButton)) {
            // Exactly 0 in either coordinate counts as no fix, and so does an address that is
            // still empty after reverse geocoding.
            if (currentLat == 0 || currentLng == 0 || TextUtils.isEmpty(address)) {
                PromptUtils.instance.displayToastString(PatrolQuestionActivity.this, false, "请重新获取位置信息！");
                return;
            }

            eventId = Utils.getOrderIdByUUId();

            // Each group must have a checked button, because the view looked up by the checked id
            // is cast and read directly.
            String smell = ((RadioButton) findViewById(mSmellGroup.getCheckedRadioButtonId())).getText().toString();
            String color = ((RadioButton) findViewById(mColorGroup.getCheckedRadioButtonId())).getText().toString();
            String rubbish = ((RadioButton) findViewById(mRubbishGroup.getCheckedRadioButtonId())).getText().toString();
            String sewage = ((RadioButton) findViewById(mSewageGroup.getCheckedRadioButtonId())).getText().toString();

            descStr = mDetailEdit.getText().toString().trim();
            // This check runs after eventId is regenerated, so a rejected attempt still uses up an
            // id.
            if (TextUtils.isEmpty(descStr)) {
                PromptUtils.instance.displayToastString(PatrolQuestionActivity.this, false, "情况描述不能为空！");
                return;
            }

            // For example, checked texts A, B, C, D give "气味:A;颜色:B;垃圾:C;污水:D", which is sent as
            // "content" while the typed text goes in "desc".
            content = "气味:" + smell + ";颜色:" + color + ";垃圾:" + rubbish + ";污水:" + sewage;

            showLoadingDialog("信息提交中...", 0);

            // Photos are uploaded first, so the report is queued only from upLoad's success
            // callback.
            if (mImageEntities.size() != 0) {
                upLoad();
            } else {
                queryData("", "addComplaintInfo", 1, false, null);
            }

        } else if (v.equals(mLocationText)) {
            // Restarts a one-shot fix; the label is overwritten by onLocationChanged when the fix
            // arrives.
            initLocation();
            mLocationText.setText("定位中...");
        } else if (v.equals(mHandlerText)) {
            Bundle b = new Bundle();
            b.putString("type", "commit");
            // The picked handler's id and name come back through onActivityResult under
            // REQUEST_HANDLER_SELECTED.
            forwardForResult(PatrolQuestionActivity.this, b, HandlerSelectedActivity.class, REQUEST_HANDLER_SELECTED, false, ANIM_TYPE.LEFT);
        }
    }

    @Override
    protected void addParamObject(JSONObject paramObject) throws JSONException {
        GlobalField g = ((MainApplication) getApplication()).getGlobalField();
        // Ties the report to the photo upload, which sent the same eventId.
        paramObject.put("complaintEventId", eventId);
        paramObject.put("userId", g.getUserId());
        paramObject.put("riverId", g.getRiverId());
        paramObject.put("riverName", g.getRiverName());
        paramObject.put("area", g.getCityCode());
        paramObject.put("content", content);
        paramObject.put("desc", descStr);
        // Raw doubles from the last fix; if reverse geocoding later failed, these still hold the
        // coordinates of the fix.
        paramObject.put("tLat", currentLat);
        paramObject.put("tLng", currentLng);
        paramObject.put("addr", address);
        // name is always blank and complaintSource is always "2" for reports from this screen.
        paramObject.put("name", "");
        paramObject.put("trajectoryId", trajectoryId);
        paramObject.put("complaintSource", "2");
        paramObject.put("appointUserId", appointUserId);
    }

    @Override
    protected void initAllLayout(JSONObject jsonObject, Call call) throws Exception {
        // Compares status as a string; a missing status yields "" and takes the failure branch.
        if (jsonObject.optString("status").equals("0")) {
            PromptUtils.instance.displayToastString(PatrolQuestionActivity.this, false, "提交巡河信息成功！");
            // Deletes the compressed copies that onActivityResult saved under Temp; the
            // camera_temp.png under Images is not in that folder.
            DataCleanUtil.cleanCustomCache(Level1Bean.SD_ROOTPATH + "Smart_River_Chief_System/Temp/");
            // Lets the caller see RESULT_OK before this screen closes.
            setResult(RESULT_OK, new Intent(PatrolQuestionActivity.this, PatrolTrajectoryActivity.class));
            back();
        } else {
            PromptUtils.instance.displayToastString(PatrolQuestionActivity.this, false, "提交巡河信息失败！");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or selection does nothing, and data is only read in the handler
        // branch.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                String dir = Level1Bean.SD_ROOTPATH + "Smart_River_Chief_System/Temp/";
                // A millisecond timestamp gives each compressed copy its own name, so earlier
                // photos are not overwritten.
                String path = dir + System.currentTimeMillis() + ".png";

                File nDir = new File(dir);
                if (!nDir.exists()) {
                    // File.mkdir creates only the last level, so the SD root and
                    // Smart_River_Chief_System must already exist.
                    nDir.mkdir();
                }

                //使用指定名称创建一个新的文件
                File file = new File(path);
                // Reads the fixed camera file; if decoding returns null, no copy is saved and no
                // entity is added.
                Bitmap bitmap = BitmapUtils.getImage(outputFileUri.getPath(), 2000, 1000);//压缩图片大小
                if (bitmap != null) {
                    //保存图片到SD卡
                    BitmapOperateUtil.saveBitmapFile(bitmap, file);

                    createImageEntity(path);
                }
            } else if (requestCode == REQUEST_HANDLER_SELECTED) {
                appointUserId = data.getStringExtra("id");
                String appointUserName = data.getStringExtra("name");
                mHandlerText.setText(appointUserName);
            }
        }
    }

    private void createImageEntity(String path) {
        // The id is the current time in milliseconds, separate from the Temp file name, which
        // comes from an earlier call.
        String imgId = String.valueOf(Calendar.getInstance().getTimeInMillis());
        ImageEntity image = new ImageEntity();
        // Marks the photo as local, not yet uploaded and deletable in the grid.
        image.setEditMode(true);
        image.setImgId(imgId);
        image.setFromRemote(false);
        image.setLocalPath(path);
        image.setHasUploaded(false);
        mImageEntities.add(image);
        mImageAdapter.notifyDataSetChanged();
    }

    private void initLocation() {
        // Destroying the old client first leaves only one client reporting to this listener.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        AMapLocationClient mlocationClient = new AMapLocationClient(this);
        mLocationClient = mlocationClient;
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mlocationClient.setLocationListener(this);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // One-shot mode gives one callback per start, which is why tapping the location text
        // builds a new client.
        mLocationOption.setOnceLocation(true);
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();
    }

    @Override
    protected void onDestroy() {
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                // The POI name can be empty even on success; the coordinates are still stored, and
                // the reverse geocode fallback fills the address.
                address = aMapLocation.getPoiName();
                mLocationText.setText(address);
                currentLat = aMapLocation.getLatitude();
                currentLng = aMapLocation.getLongitude();
                if (TextUtils.isEmpty(address)) {
                    getAddressByLatlng(new LatLng(currentLat, currentLng));
                }
            } else {
                PromptUtils.instance.displayToastString(PatrolQuestionActivity.this, false, "定位失败");
                // Asks the user to tap the location text, which calls initLocation again.
                mLocationText.setText("定位失败，请手动点击按钮，重新定位");
            }
        } else {
            PromptUtils.instance.displayToastString(PatrolQuestionActivity.this, false, "定位失败");
        }
    }

    private void getAddressByLatlng(LatLng latLng) {
        LatLonPoint point = new LatLonPoint(latLng.latitude, latLng.longitude);
        // Searches within 500 metres of the fix, with the coordinates in AMap's own "autonavi"
        // system.
        RegeocodeQuery query = new RegeocodeQuery(point, 500, "autonavi");
        geocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // On any failure the address stays empty, so commit stays blocked until a new fix
        // succeeds.
        if (i != AMapException.CODE_AMAP_SUCCESS || regeocodeResult == null
                || regeocodeResult.getRegeocodeAddress() == null
                || regeocodeResult.getRegeocodeAddress().getPois() == null
                || regeocodeResult.getRegeocodeAddress().getPois().isEmpty()) {
            mLocationText.setText("定位失败，请手动点击按钮，重新定位");
            return;
        }
        // Uses the nearest-listed POI title as the address shown and sent.
        address = ((PoiItem) regeocodeResult.getRegeocodeAddress().getPois().get(0)).getTitle();
        mLocationText.setText(address);
    }

    private void upLoad() {
        //准备要上载的文件列表与其Key值
        List<File> files = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        // Keys follow list order from 1, so three photos are sent as file1, file2 and file3.
        for (int i = 0; i < mImageEntities.size(); i++) {
            ImageEntity image = mImageEntities.get(i);
            String path = image.getLocalPath();
            files.add(new File(path));
            keys.add("file" + (i + 1));
        }
        //准备参数
        JSONObject object = new JSONObject();
        try {
            object.put("eventId", eventId);
            // These form fields go in the same multipart request as the files.
            object.put("cover", "N");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestManager.getInstance(this).upLoadFile(getString(R.string.service_file_url), files, keys, object, new RequestManager.ReqCallBack<Object>() {
            @Override
            public void onReqSuccess(Object response, Call call) {
                // The loading dialog is closed here in both outcomes, before the report request is
                // queued.
                dismissLoadingDialog();
                try {
                    // The response is treated as a JSON string; a body that cannot be parsed is
                    // reported as a failed upload.
                    JSONObject object = new JSONObject((String) response);
                    int result = object.optInt("status");
                    if (result == 0) {
                        // Uses the three-argument queryData, unlike the five-argument call used
                        // when there are no photos.
                        queryData("", "addComplaintInfo", 1);
                    } else {
                        PromptUtils.instance.displayToastString(PatrolQuestionActivity.this, false, "文件上传失败！");
                    }
                } catch (JSONException e) {
                    PromptUtils.instance.displayToastString(PatrolQuestionActivity.this, false, "文件上传失败！");
                }
            }

            @Override
            public void onReqFailed(int errorCode, String msg) {
                dismissLoadingDialog();
                // Nothing is retried, and the report is not sent; the user can tap commit again,
                // which makes a new eventId.
                PromptUtils.instance.displayToastString(PatrolQuestionActivity.this, false, "文件上传失败！");
            }
        });
    }
}
