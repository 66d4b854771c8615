/*
 * Lets a user report a river problem from the field. The map's location callback records
 * coordinates and starts a reverse geocode, whose result fills the address and area code. The form
 * supplies the river name, description, selected labels, compressed photos and a handler, which
 * defaults to the current user. On commit the input is validated and a new event id is made; when
 * photos exist they are uploaded under that id before addComplaintInfo is requested, otherwise the
 * request goes out directly. addParamObject supplies the request fields, and initAllLayout reads
 * the status, clears the temp image folder on success and returns RESULT_OK to the caller.
 */
package com.welvitor.ui.work.complaint;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.zhihu.matisse.Matisse;
import com.welvitor.R;
import com.welvitor.level1.Level1Bean;
import com.welvitor.level1.flow.LabelSelectUI;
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
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题上报
 */
public class QuestionAddActivity extends BaseActivity implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener, AMap.OnMapLoadedListener, AMap.OnMyLocationChangeListener {

    /**
     * Request code for HandlerSelectedActivity, matched in onActivityResult.
     */
    private static final int REQUEST_HANDLER_SELECTED = 1003;

    private MapView mapview;
    private LinearLayout mLabLayout;
    private GridView mGridView;
    private TextView mLocationText;
    private EditText mRiverNameEdit;
    private EditText mDetailEdit;
    private TextView mHandlerText;
    private Button mCommitButton;

    private LabelSelectUI labelUi;
    private ImageAdapter mImageAdapter;

    /**
     * Regenerated on each commit that passes the location and river-name checks; the same value
     * goes into the upload params and into complaintEventId.
     */
    private String eventId;
    private String riverName;
    private String content = "";
    private String descStr = "";
    private String areaCode;
    /**
     * Zero means no location fix yet; onClick treats either coordinate at zero as a missing
     * location.
     */
    private double currentLat;
    private double currentLng;
    /**
     * Set only by a successful reverse geocode that returns at least one POI, as is areaCode.
     */
    private String address;
    private String trajectoryId;
    /**
     * Starts as the current user's id in initParam and is replaced by the handler chosen in
     * HandlerSelectedActivity.
     */
    private String appointUserId;

    private AMap aMap;
    private GeocodeSearch geocodeSearch;

    private List<ImageEntity> mImageEntities = new ArrayList<>();
    private PictureSelectDialog mPictureSelectDialog;

    @Override
    protected void getBundles(Bundle bundle) {
        if (null != bundle) {
            trajectoryId = bundle.getString("id");
        }
        // A missing or empty id becomes "", so trajectoryId is always a non-null string when sent.
        if (TextUtils.isEmpty(trajectoryId)) {
            trajectoryId = "";
        }
    }

    @Override
    protected void initView(FrameLayout f) {
        mTitleTv.setText("事件上报");
        View.inflate(this, R.layout.activity_question_add, f);
        initParam();

        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
    }

    @Override
    protected void getSystemState(Bundle savedInstanceState) {
        super.getSystemState(savedInstanceState);
        // mapview is assigned by initParam inside initView, so this depends on initView having run
        // first; the MapView lifecycle starts here and is forwarded in onResume, onPause and
        // onDestroy.
        mapview.onCreate(savedInstanceState);
        aMap = mapview.getMap();

        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        MyLocationStyle myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);

        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.complaint_location_icon));

        aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        // Enabling the location layer and registering the listener below drives
        // onMyLocationChange, which is the only place currentLat and currentLng are set.
        aMap.setMyLocationEnabled(true);//开启定位图层

        aMap.setOnMapLoadedListener(this);
        aMap.setOnMyLocationChangeListener(this);
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
    }

    @Override
    public void onMapLoaded() {
        // Zoom level 13 is applied once the map finishes loading.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(13.0f));
    }

    @Override
    protected void onResume() {
        super.onResume();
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

    private void initParam() {
        mapview = (MapView) findViewById(R.id.map_view);
        mLabLayout = (LinearLayout) findViewById(R.id.lab_layout);
        initLabelView();
        mGridView = (GridView) findViewById(R.id.grid_view);
        mImageAdapter = new ImageAdapter(this, mImageEntities);
        mGridView.setAdapter(mImageAdapter);
        mImageAdapter.setOnImageDeleteListener(new ImageAdapter.OnImageDeleteListener() {
            @Override
            public void onDelete(int pos) {
                // Removing by adapter position keeps mImageEntities and the grid in step; upLoad
                // later numbers the files in this list order.
                mImageEntities.remove(pos);
                mImageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAdd() {
                // Passes 3 minus the current image count, so after one photo has been added the
                // dialog receives 2.
                mPictureSelectDialog = new PictureSelectDialog(QuestionAddActivity.this, 3 - mImageEntities.size());
                mPictureSelectDialog.show();
            }
        });
        mLocationText = (TextView) findViewById(R.id.location_text);
        mRiverNameEdit = (EditText) findViewById(R.id.river_name_edit);
        mDetailEdit = (EditText) findViewById(R.id.detail_edit);
        mHandlerText = (TextView) findViewById(R.id.handler_text);
        // The handler defaults to the logged-in user until another one is chosen.
        mHandlerText.setText(gf.getUserName());
        mHandlerText.setOnClickListener(this);
        appointUserId = gf.getUserId();
        mCommitButton = (Button) findViewById(R.id.commit_button);
        mCommitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mCommitButton)) {
            // address and areaCode stay empty until a reverse geocode succeeds, so the report
            // cannot be sent before that.
            if (currentLat == 0 || currentLng == 0 || TextUtils.isEmpty(address) || TextUtils.isEmpty(areaCode)) {
                PromptUtils.instance.displayToastString(this, false, "请重新获取位置信息！");
                return;
            }

            riverName = mRiverNameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(riverName)) {
                PromptUtils.instance.displayToastString(this, false, "请输入河流名称！");
                return;
            }

            // A fresh id on every attempt, so a retried commit uploads its images and data under a
            // new id.
            eventId = Utils.getOrderIdByUUId();
            descStr = mDetailEdit.getText().toString().trim();

            if (TextUtils.isEmpty(descStr)) {
                PromptUtils.instance.displayToastString(this, false, "情况描述不能为空！");
                return;
            }

            // Selected label names are joined with ";", so 异常气味 and 漂浮垃圾 give "异常气味;漂浮垃圾"; with no
            // selection, content is an empty string.
            StringBuilder sb = new StringBuilder();
            String[] names = labelUi.getSelectNames();
            if (names.length > 0) {
                for (int i = 0; i < names.length; i++) {
                    sb.append(names[i]);
                    if (i != names.length - 1) {
                        sb.append(";");
                    }
                }
            }
            content = sb.toString();
            showLoadingDialog("信息提交中...", 0);
            // With images, the data request waits for the upload callback; without images, it is
            // sent immediately.
            if (mImageEntities.size() != 0) {
                upLoad();
            } else {
                queryData("", "addComplaintInfo", 1, false, null);
            }
        } else if (v.equals(mHandlerText)) {
            Bundle bundle = new Bundle();
            bundle.putString("type", "commit");
            forwardForResult(this, bundle, HandlerSelectedActivity.class, REQUEST_HANDLER_SELECTED, false, ANIM_TYPE.LEFT);
        }
    }

    @Override
    protected void addParamObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put("complaintEventId", eventId);
        jsonObject.put("userId", gf.getUserId());
        // riverId and name are always sent as empty strings; riverName comes from the edit box.
        jsonObject.put("riverId", "");
        jsonObject.put("riverName", riverName);
        jsonObject.put("area", areaCode);
        jsonObject.put("content", content);
        jsonObject.put("desc", descStr);
        jsonObject.put("tLat", currentLat);
        jsonObject.put("tLng", currentLng);
        jsonObject.put("addr", address);
        jsonObject.put("name", "");
        jsonObject.put("trajectoryId", trajectoryId);
        jsonObject.put("complaintSource", "2");
        jsonObject.put("appointUserId", appointUserId);
    }

    @Override
    protected void initAllLayout(JSONObject json, Call call) throws Exception {
        // Status is compared here as the string "0", while the upload reply is read with optInt.
        if (json.optString("status").equals("0")) {
            PromptUtils.instance.displayToastString(QuestionAddActivity.this, false, "问题上报成功！");
            // The temp folder holds the compressed copies made in onActivityResult; it is cleared
            // only on success, so after a failed report the copies remain for a retry.
            DataCleanUtil.cleanCustomCache(Level1Bean.SD_ROOTPATH + "Smart_River_Chief_System/Temp/");
            // The caller receives RESULT_OK with the extra success=true.
            Intent intent = new Intent(QuestionAddActivity.this, PatrolTrajectoryActivity.class);
            intent.putExtra("success", true);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            PromptUtils.instance.displayToastString(QuestionAddActivity.this, false, "问题上报失败！");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_HANDLER_SELECTED) {
                if (null == intent) return;
                // The chosen handler's id replaces appointUserId, and its name replaces the label
                // text.
                appointUserId = intent.getStringExtra("id");
                String userName = intent.getStringExtra("name");
                mHandlerText.setText(userName);
            } else if (requestCode == 1066) {
                // pictures picked from the gallery
                if (null == intent) return;
                // Each picked Uri is resolved to a file path, and unresolved ones are skipped.
                // Images that decode through BitmapUtils.getImage(path, 2000, 1000) are saved with
                // saveBitmapFile and 250 as a timestamp-named .png in the temp folder, then added
                // as local entities.
                List<Uri> mSelected = Matisse.obtainResult(intent);
                for (int i = 0; i < mSelected.size(); i++) {
                    String path = PictureHelper.getPath(this, mSelected.get(i));
                    if (!TextUtils.isEmpty(path)) {
                        String dir = Level1Bean.SD_ROOTPATH + "Smart_River_Chief_System/Temp/";
                        String filePath = dir + System.currentTimeMillis() + ".png";
                        File file = new File(filePath);
                        Bitmap bitmap = BitmapUtils.getImage(path, 2000, 1000);
                        if (null != bitmap) {
                            BitmapOperateUtil.saveBitmapFile(bitmap, file, 250);
                            createImageEntity(filePath);
                        }
                    }
                }
            } else if (requestCode == 1068) {
                // picture taken with the camera
                String dir = Level1Bean.SD_ROOTPATH + "Smart_River_Chief_System/Temp/";
                String filePath = dir + System.currentTimeMillis() + ".png";
                File file = new File(filePath);

                // The camera output location comes from the dialog that launched the capture;
                // without that dialog there is nothing to read, so the result is dropped.
                if (null == mPictureSelectDialog) return;
                Bitmap bitmap = BitmapUtils.getImage(mPictureSelectDialog.getOutputFileUri().getPath(), 2000, 1000);
                if (null != bitmap) {
                    BitmapOperateUtil.saveBitmapFile(bitmap, file, 250);
                    createImageEntity(filePath);
                }
            }
        }
    }

    private void createImageEntity(String filePath) {
        // imgId is the current time in milliseconds.
        String id = String.valueOf(Calendar.getInstance().getTimeInMillis());
        ImageEntity entity = new ImageEntity();
        // New entities are local, editable and not yet uploaded; upLoad reads only their
        // localPath.
        entity.setEditMode(true);
        entity.setImgId(id);
        entity.setFromRemote(false);
        entity.setLocalPath(filePath);
        entity.setHasUploaded(false);
        mImageEntities.add(entity);
        mImageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMyLocationChange(Location location) {
        // Each location change overwrites the coordinates and starts an asynchronous reverse
        // geocode with radius 500; its answer arrives in onRegeocodeSearched.
        currentLat = location.getLatitude();
        currentLng = location.getLongitude();

        LatLonPoint latLonPoint = new LatLonPoint(currentLat, currentLng);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * Only reverse geocoding is requested here, so forward geocode results are ignored.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // A failed or empty result leaves the previous address and areaCode unchanged.
        if (rCode != AMapException.CODE_AMAP_SUCCESS || null == result) return;
        RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
        if (null == regeocodeAddress || null == regeocodeAddress.getPois() || regeocodeAddress.getPois().isEmpty()) return;
        // The address shown and sent is the first POI's title, and the adcode becomes the area
        // field.
        address = regeocodeAddress.getPois().get(0).getTitle();
        areaCode = regeocodeAddress.getAdCode();
        mLocationText.setText(address);
    }

    private void upLoad() {
        List<File> files = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        // Files and their form keys are built in list order, so three images give the keys file1,
        // file2 and file3.
        for (int i = 0; i < mImageEntities.size(); i++) {
            String filePath = mImageEntities.get(i).getLocalPath();
            files.add(new File(filePath));
            keys.add("file" + (i + 1));
        }

        JSONObject params = new JSONObject();
        try {
            // eventId carries the same value that is later sent as complaintEventId; cover is
            // always "N".
            params.put("eventId", eventId);
            params.put("cover", "N");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestManager.getInstance(this).uploadFiles(getString(R.string.service_file_url), files, keys, params, new RequestManager.ReqCallBack<Object>() {
            @Override
            public void onReqSuccess(Object o, Call call) {
                // The loading dialog closes before the result is checked, and the failure callback
                // closes it too.
                dismissLoadingDialog();
                try {
                    // The success payload is cast to String and parsed; a body that is not JSON
                    // lands in the catch and is reported as an upload failure.
                    JSONObject result = new JSONObject((String) o);
                    if (result.optInt("status") == 0) {
                        // Only a status of 0 continues to the data request.
                        queryData("", "addComplaintInfo", 1);
                    } else {
                        PromptUtils.instance.displayToastString(QuestionAddActivity.this, false, "文件上传失败！");
                    }
                } catch (JSONException e) {
                    PromptUtils.instance.displayToastString(QuestionAddActivity.this, false, "文件上传失败！");
                }

            }

            @Override
            public void onReqFailed(int i, String s) {
                dismissLoadingDialog();
                PromptUtils.instance.displayToastString(QuestionAddActivity.this, false, "文件上传失败！");
            }
        });
    }

    private void initLabelView() {
        // Five fixed labels, each with a code and a display name.
        JSONArray content = new JSONArray();
        try {
            JSONObject object1 = new JSONObject();
            object1.put("code", "1");
            object1.put("name", "异常气味");
            JSONObject object2 = new JSONObject();
            object2.put("code", "2");
            object2.put("name", "颜色很黑");
            JSONObject object3 = new JSONObject();
            object3.put("code", "3");
            object3.put("name", "漂浮垃圾");
            JSONObject object4 = new JSONObject();
            object4.put("code", "4");
            object4.put("name", "堤岸破坏");
            JSONObject object5 = new JSONObject();
            object5.put("code", "5");
            object5.put("name", "违章排放污水");
            content.put(object1);
            content.put(object2);
            content.put(object3);
            content.put(object4);
            content.put(object5);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The label UI uses the code and name keys of the objects above, starts with nothing
        // selected and allows several choices; onClick reads the choices back through
        // getSelectNames.
        labelUi = new LabelSelectUI(this, "code", "name", new String[0]);
        labelUi.setMultipleChoice(true);
        labelUi.create(content);

        mLabLayout.addView(labelUi);
    }

}
