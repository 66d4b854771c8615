/*
 * Composes and sends a new notification message with text, recipients, a location and up to three
 * photos. On start it runs a one-shot AMap location fix, and when the fix has no POI name it
 * reverse-geocodes the coordinates; address and coordinates are kept in fields until sending.
 * Recipients come back from the people-select screen and photos through onActivityResult, which
 * compresses them into a temp folder and adds ImageEntity items to the grid. On the send menu item
 * the input is checked and a new id made; photos, if any, are uploaded first with that id, and
 * only after upload success is addRiverMessage sent, its parameters from addParamObject and its
 * status read in initAllLayout.
 */
package com.welvitor.ui.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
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
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 巡河员发送消息界面
 */
public class InspectorMessageCreateActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener {
    /**
     * Request code used when opening the people-select screen.
     */
    private static final int REQUEST_ADD = 1005;
    /**
     * id is made anew on each send and used both as the upload's eventId and the message's
     * messageId; acceptUser is a comma-joined id list; address and content are read by
     * addParamObject.
     */
    private String id, acceptUser, address, content;
    private TextView mLocationText, mAddText;
    private EditText mEdit;
    private GridView mGridView;
    private List<ImageEntity> mImageEntities = new ArrayList<>();
    private ImageAdapter mImageAdapter;
    private GeocodeSearch geocodeSearch;
    private AMapLocationClient mLocationClient;
    private PictureSelectDialog mPictureSelectDialog;
    /**
     * Stay 0.0 until a location fix succeeds; sent as tlat and tlng.
     */
    private double currentLat, currentLng;

    @Override
    protected void initView(FrameLayout view) {
        mTitleTv.setText("新建通知消息");
        View.inflate(this, R.layout.activity_inspector_message_create, view);

        initParam();
        initLocation();
        // geocodeSearch is used only when a fix lacks a POI name; its answers arrive in
        // onRegeocodeSearched.
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
    }


    private void initParam() {
        mEdit = (EditText) findViewById(R.id.edit);

        mLocationText = (TextView) findViewById(R.id.location_text);
        mLocationText.setOnClickListener(this);
        mAddText = (TextView) findViewById(R.id.add_text);
        mAddText.setOnClickListener(this);

        mGridView = (GridView) findViewById(R.id.grid_view);
        mImageAdapter = new ImageAdapter(this, mImageEntities);
        mGridView.setAdapter(mImageAdapter);
        mImageAdapter.setOnImageDeleteListener(new ImageAdapter.OnImageDeleteListener() {
            @Override
            public void onDelete(int position) {
                // The adapter draws this same list, so removing by position keeps grid and data in
                // step.
                mImageEntities.remove(position);
                mImageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAdd() {
                // The dialog is told how many photos may still be added, e.g. 3 - 1 = 2 with one
                // photo chosen; it is kept in a field because the camera result reads its output
                // file URI.
                mPictureSelectDialog = new PictureSelectDialog(InspectorMessageCreateActivity.this, 3 - mImageEntities.size());
                mPictureSelectDialog.show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 加载菜单资源 xml
        getMenuInflater().inflate(R.menu.menu_message_release, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Content is trimmed, so whitespace-only text counts as empty; a failed check returns
        // false before anything is sent.
        content = mEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            PromptUtils.instance.displayToastString(this, false, "内容不能为空！");
            return false;
        }
        if (TextUtils.isEmpty(acceptUser)) {
            PromptUtils.instance.displayToastString(this, false, "接收人员不能为空！");
            return false;
        }
        // A fresh id per send attempt links the uploaded files to the message.
        id = Utils.getOrderIdByUUId();
        showLoadingDialog("信息提交中...", 0);
        // With photos, the message request waits for upload success; without, it is sent at once
        // through the overload given false and null.
        if (mImageEntities.size() != 0) {
            upLoad();
        } else {
            queryData("", "addRiverMessage", 1, false, null);
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view.equals(mLocationText)) {
            // Tapping the location text starts a new one-shot fix; initLocation releases the
            // previous client first.
            initLocation();
            mLocationText.setText("定位中...");
        } else if (view.equals(mAddText)) {
            // The chosen recipients come back in onActivityResult under REQUEST_ADD.
            forwardForResult(this, null, InspectorMessagePeopleSelectActivity.class, REQUEST_ADD, false, ANIM_TYPE.LEFT);
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // Error code 0 means a successful fix; the POI name becomes the address when present.
            if (amapLocation.getErrorCode() == 0) {
                address = amapLocation.getPoiName();
                mLocationText.setText(address);

                currentLat = amapLocation.getLatitude();
                currentLng = amapLocation.getLongitude();

                // 如果定位信息中不包括地址信息，则通过经纬度反编码获得地址
                if (TextUtils.isEmpty(address)) {
                    // The reverse lookup answers asynchronously in onRegeocodeSearched, which may
                    // replace address.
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


    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // A missing result leaves address as the fix set it, which may be empty.
        if (regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null) {
            return;
        }
        List<PoiItem> poiItems = regeocodeResult.getRegeocodeAddress().getPois();
        // 附近没有兴趣点时保留原有地址
        if (poiItems == null || poiItems.isEmpty()) {
            return;
        }
        // The title of the first POI in the result becomes the address.
        address = poiItems.get(0).getTitle();
        mLocationText.setText(address);
    }

    @Override
    protected void getBundles(Bundle bundle) {

    }

    @Override
    protected void addParamObject(JSONObject paramObject) throws JSONException {
        // Values are read when the request is built, so coordinates and address are those of the
        // latest fix or lookup, or the defaults if none arrived.
        paramObject.put("sendUser", gf.getUserId());
        paramObject.put("content", content);
        paramObject.put("messageId", id);
        paramObject.put("acceptUser", acceptUser);
        paramObject.put("tlat", currentLat);
        paramObject.put("tlng", currentLng);
        paramObject.put("addr", address);
    }

    @Override
    protected void initAllLayout(JSONObject result, Call call) throws Exception {
        // Status string 0 means the message was added and closes this screen; any other value
        // keeps the form open for another try.
        String status = result.optString("status");
        if (status.equals("0")) {
            PromptUtils.instance.displayToastString(this, false, "新增消息成功！");
            back();
        } else {
            PromptUtils.instance.displayToastString(this, false, "新增消息失败！");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Compressed copies of chosen or taken photos are written here, each named by the current
        // millisecond time.
        String path = Level1Bean.SD_ROOTPATH + "Smart_River_Chief_System/Temp/";
        // Results other than RESULT_OK, such as a cancelled picker, are ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case REQUEST_ADD:
                        if (data == null) {
                            return;
                        }
                        // ids and names are parallel lists joined with commas in the same order,
                        // e.g. names [A, B] and ids [1, 2] give the text A,B and acceptUser 1,2;
                        // an empty list gives empty strings, which the send check rejects.
                        ArrayList<String> ids = data.getStringArrayListExtra("ids");
                        ArrayList<String> names = data.getStringArrayListExtra("names");
                        StringBuilder sn = new StringBuilder();
                        StringBuilder id = new StringBuilder();
                        for (int i = 0; i < names.size(); i++) {
                            sn.append(names.get(i));
                            id.append(ids.get(i));
                            if (i != names.size() - 1) {
                                sn.append(",");
                                id.append(",");
                            }
                        }
                        mAddText.setText(sn.toString());
                        acceptUser = id.toString();
                        break;
                    case 1066:// 相册选图
                        if (data == null) {
                            return;
                        }
                        List<Uri> dataArray = Matisse.obtainResult(data);
                        for (int i = 0; i < dataArray.size(); i++) {
                            // Each chosen URI is resolved to a file path, and URIs that yield no
                            // path are skipped.
                            String imagePath = PictureHelper.getPath(this, dataArray.get(i));
                            if (!TextUtils.isEmpty(imagePath)) {
                                String imgPath = path + System.currentTimeMillis() + ".png";
                                File file = new File(imgPath);
                                Bitmap b = BitmapUtils.getImage(imagePath, 2000,
                                        1000);

                                // An image is added to the grid only when BitmapUtils returns a
                                // bitmap and it has been saved.
                                if (b != null) {
                                    // 压缩保存
                                    BitmapOperateUtil.saveBitmapFile(b, file, 250);
                                    createImageEntity(imgPath);
                                }
                            }
                        }
                        break;

                    case 1068:// 拍照
                        // The camera result is not read from the intent: the photo is loaded from
                        // the file URI the dialog holds and saved with the other saveBitmapFile
                        // overload.
                        String imagePath = path + System.currentTimeMillis() + ".png";
                        File file = new File(imagePath);

                        Bitmap b = BitmapUtils.getImage(
                                mPictureSelectDialog.getOutputFileUri().getPath(),
                                2000, 1000);
                        if (b != null) {
                            BitmapOperateUtil.saveBitmapFile(b, file);
                            createImageEntity(imagePath);
                        }

                        break;
                    default:
                        // An OK result with any other request code only shows a toast.
                        PromptUtils.instance.displayToastString(this, false, "请重新选择图片");
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化定位， 设置定位参数
     */
    private void initLocation() {
        // The previous client is destroyed before replacement so repeated taps do not leave
        // earlier clients unreleased.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        //初始化client
        AMapLocationClient locationClient = new AMapLocationClient(this);
        mLocationClient = locationClient;
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        // 设置定位监听
        locationClient.setLocationListener(this);
        // 设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 只定位一次
        locationOption.setOnceLocation(true);
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    @Override
    public void onDestroy() {
        // Releases the location client before the base class tears down; setting it to null
        // prevents a second release.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        super.onDestroy();
    }


    /**
     * 根据经纬度获取地址
     */
    private void getAddressByLatlng(LatLng latLng) {
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        // Reverse-geocodes within a 500-metre radius; the answer arrives in onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500, "autonavi");
        geocodeSearch.getFromLocationAsyn(query);
    }

    private void createImageEntity(String string) {
        // The image id is the current millisecond time; new local images are editable and marked
        // as not yet uploaded.
        String id = String.valueOf(Calendar.getInstance().getTimeInMillis());
        ImageEntity imageEntity = new ImageEntity();
        imageEntity.setEditMode(true);
        imageEntity.setImgId(id);
        imageEntity.setFromRemote(false);
        imageEntity.setLocalPath(string);
        imageEntity.setHasUploaded(false);
        mImageEntities.add(imageEntity);
        mImageAdapter.notifyDataSetChanged();
    }

    private void upLoad() {
        List<File> fileArray = new ArrayList<>();
        List<String> fileKeys = new ArrayList<>();
        // Files are keyed file1, file2 and so on in list order, e.g. three images give file1 to
        // file3.
        for (int i = 0; i < mImageEntities.size(); i++) {
            String string = mImageEntities.get(i).getLocalPath();
            fileArray.add(new File(string));
            fileKeys.add("file" + (i + 1));
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // eventId carries the same id later sent as messageId, linking the files to the
            // message; cover is sent as N.
            jsonObject.put("eventId", id);
            jsonObject.put("cover", "N");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestManager.getInstance(this).uploadFiles(getString(R.string.service_file_url), fileArray,
                fileKeys, jsonObject, new RequestManager.ReqCallBack<Object>() {
                    @Override
                    public void onReqSuccess(Object result, Call localCall) {
                        // The loading dialog is dismissed first, so the following message request
                        // runs through the three-argument overload.
                        dismissLoadingDialog();
                        try {
                            JSONObject object = new JSONObject(((String) result));
                            // Upload status 0 triggers addRiverMessage; a non-zero status or an
                            // unparseable body only shows a failure toast and leaves the form for
                            // another attempt.
                            if (object.optInt("status") == 0) {
                                queryData("", "addRiverMessage", 1);
                            } else {
                                PromptUtils.instance.displayToastString(InspectorMessageCreateActivity.this, false, "文件上传失败！");
                            }
                        } catch (JSONException e) {
                            PromptUtils.instance.displayToastString(InspectorMessageCreateActivity.this, false, "文件上传失败！");
                        }
                    }

                    @Override
                    public void onReqFailed(int errorCode, String errorString) {
                        dismissLoadingDialog();
                        PromptUtils.instance.displayToastString(InspectorMessageCreateActivity.this, false, "文件上传失败！");
                    }
                });
    }


}
