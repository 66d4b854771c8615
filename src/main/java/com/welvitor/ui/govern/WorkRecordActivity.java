/*
 * Lets the user write a work-log entry, attach camera photos, tag it with the current location and
 * submit it. A one-shot location fix fills in the latitude, longitude and address. When the fix
 * has no POI name, a reverse-geocode query supplies one. Each photo is taken into a fixed
 * temporary file, downscaled into a new timestamped file and added to the grid's list. On commit a
 * fresh id is generated; with photos, the files are uploaded first under that id and the log is
 * sent only after the upload succeeds, otherwise the log is sent directly.
 */
package com.welvitor.ui.govern;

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
import android.widget.ImageView;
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
import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.level1.Level1Bean;
import com.welvitor.level1.util.BitmapOperateUtil;
import com.welvitor.level1.util.BitmapUtils;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.level1.util.RequestManager;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.complaint.entity.ImageEntity;
import com.welvitor.ui.govern.adapter.ImageAdapter;
import com.welvitor.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：工作记录
 */
public class WorkRecordActivity extends BaseActivity
		implements View.OnClickListener, AMapLocationListener,
		GeocodeSearch.OnGeocodeSearchListener {

	/**
	 * Request code matched in onActivityResult to pick out camera results.
	 */
	private static final int REQUEST_CAMERA = 1002;

	private ImageView mBackImage;
	private TextView mAllText;
	private EditText mEdit;
	private TextView mLocationText;

	private GridView mGridView;
	private ImageAdapter mImageAdapter;
	/**
	 * Backing list shared with mImageAdapter; changes are followed by notifyDataSetChanged so the
	 * grid and upLoad see the same items in the same order.
	 */
	private List<ImageEntity> mImageEntities = new ArrayList<ImageEntity>();

	private Button mCommitButton;

	/**
	 * These stay 0.0 until a successful fix arrives, so a record committed before then is sent
	 * with zero coordinates.
	 */
	private double currentLat, currentLng;
	/**
	 * Set from the fix's POI name or, when that is empty, from the first reverse-geocode POI
	 * title; null before any fix.
	 */
	private String address;

	private GeocodeSearch geocodeSearch;

	private AMapLocationClient locationclient;

	private String content;
	/**
	 * Generated on each commit tap and shared by the file upload (eventId) and the log request
	 * (id) of that attempt; a retry after a failure gets a new id.
	 */
	private String id;

	@Override
	protected void initView(FrameLayout contentLayout) {
		mTitleLayout.setVisibility(View.GONE);
		contentLayout.addView(View.inflate(this,
				R.layout.activity_work_record, null));
		initParam();

		// Starts locating right away so coordinates are usually ready before the user commits.
		initLocation();

		// 只为regeocode使用
		geocodeSearch = new GeocodeSearch(this);
		// Reverse-geocode results come back to this activity through onRegeocodeSearched.
		geocodeSearch.setOnGeocodeSearchListener(this);
	}

	/**
	 * 初始化控件
	 */
	private void initParam() {

		mBackImage = (ImageView) findViewById(R.id.back_image);
		mBackImage.setOnClickListener(this);
		mAllText = (TextView) findViewById(R.id.all_text);
		mAllText.setOnClickListener(this);
		mEdit = (EditText) findViewById(R.id.edit);
		mLocationText = (TextView) findViewById(R.id.location_text);
		mLocationText.setOnClickListener(this);

		mGridView = (GridView) findViewById(R.id.grid_view);
		mImageAdapter = new ImageAdapter(this, mImageEntities);
		mGridView.setAdapter(mImageAdapter);

		mImageAdapter
				.setOnImageDeleteListener(new ImageAdapter.OnImageDeleteListener() {
					@Override
					public void onDelete(int position) {
						// The position comes from the adapter, so the entry and its grid cell are
						// removed together.
						mImageEntities.remove(position);
						mImageAdapter.notifyDataSetChanged();
					}

					@Override
					public void onAdd() {
						// Every capture writes to the same camera_temp.png; onActivityResult
						// copies it to a unique file before the next capture overwrites it.
						File cdirectory = new File(Level1Bean.SD_ROOTPATH
								+ "Smart_River_Chief_System/Images/");
						if (!cdirectory.exists()) {
							cdirectory.mkdirs();
						}
						String cameraPath = Level1Bean.SD_ROOTPATH
								+ "Smart_River_Chief_System/Images/camera_temp.png";
						File cameraFile = new File(cameraPath);
						// Kept in a field because onActivityResult reads the picture from this
						// path, not from the returned intent.
						outputFileUri = Uri.fromFile(cameraFile);

						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
						startActivityForResult(intent, REQUEST_CAMERA);
					}
				});

		mCommitButton = (Button) findViewById(R.id.commit_button);
		mCommitButton.setOnClickListener(this);
	}

	@Override
	protected void getBundles(Bundle bundle) {

	}

	@Override
	public void onClick(View v) {
		if (v.equals(mBackImage)) {

			back();

		} else if (v.equals(mAllText)) {

			forward(this, null, WorkRecordListActivity.class, false,
					ANIM_TYPE.LEFT);

		} else if (v.equals(mLocationText)) {

			// Each tap starts a new single-shot location. The result later overwrites the text set
			// below.
			initLocation();

			mLocationText.setText("定位中...");

		} else if (v.equals(mCommitButton)) {

			// The text is trimmed, so input of only spaces counts as empty and is rejected.
			content = mEdit.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				PromptUtils.instance.displayToastString(this, false, "内容不能为空！");
				return;
			}
			id = Utils.getOrderIdByUUId();
			showLoadingDialog("信息提交中...", 0);
			// With photos, the log request waits for the upload callback; without them, it is sent
			// at once.
			if (mImageEntities.size() != 0) {
				upLoad();
			} else {
				queryData("", "addUserWorkLog", 1, false, null);
			}
		}
	}

	/**
	 * One client is reused across calls, and the listener and options are set again each time;
	 * with once-location set, each call yields a single onLocationChanged callback.
	 */
	private void initLocation() {

		if (locationclient == null) {
			locationclient = new AMapLocationClient(this);
		}
		AMapLocationClientOption locationOption = new AMapLocationClientOption();
		// 设置定位监听
		locationclient.setLocationListener(this);
		// 设置定位模式为高精度模式
		locationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		locationOption.setOnceLocation(true);
		// 设置定位参数
		locationclient.setLocationOption(locationOption);
		// 启动定位
		locationclient.startLocation();
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (null != location) {
			// An error code of 0 means success; any other code leaves the previous coordinates and
			// address untouched and asks the user to tap the location text to retry.
			if (location.getErrorCode() == 0) {
				address = location.getPoiName();
				mLocationText.setText(address);
				currentLat = location.getLatitude();
				currentLng = location.getLongitude();
				// The coordinates are already stored, so only the address label is left for the
				// reverse-geocode callback to fill.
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

	/**
	 * 实现逆地理编码
	 */
	private void getAddressByLatlng(LatLng mLatLng) {
		LatLonPoint latlonPoint = new LatLonPoint(mLatLng.latitude,
				mLatLng.longitude);
		// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		RegeocodeQuery query = new RegeocodeQuery(latlonPoint, 500,
				GeocodeSearch.AMAP);
		geocodeSearch.getFromLocationAsyn(query);
	}

	private Uri outputFileUri;

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int resultCode) {
		// resultCode is not checked; a missing address or an empty POI list leaves the label and
		// address as they were.
		if (result == null || result.getRegeocodeAddress() == null) {
			return;
		}
		List<PoiItem> pois = result.getRegeocodeAddress().getPois();
		if (pois == null || pois.isEmpty()) {
			return;
		}
		address = pois.get(0).getTitle();
		mLocationText.setText(address);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int resultCode) {
	}

	@Override
	public void onDestroy() {
		// Destroys the location client so no further fixes reach this finishing activity.
		if (locationclient != null) {
			locationclient.onDestroy();
			locationclient = null;
		}
		super.onDestroy();
	}

	@Override
	protected void addParamObject(JSONObject jsonObject)
			throws JSONException {
		// Fills the addUserWorkLog request from fields set in onClick and onLocationChanged;
		// logType "1" matches what the list and detail screens send.
		jsonObject.put("userId",
				((MainApplication) getApplication()).getGlobalField()
						.getUserId());
		jsonObject.put("logType", "1");
		jsonObject.put("workContent", content);
		jsonObject.put("id", id);
		jsonObject.put("tlat", currentLat);
		jsonObject.put("tlng", currentLng);
		jsonObject.put("addr", address);
	}

	@Override
	protected void initAllLayout(JSONObject json, Call call)
			throws Exception {
		// Status "0" means success and closes the screen; on failure the screen stays open with
		// its text and photos so the user can commit again.
		if (json.optString("status").equals("0")) {
			PromptUtils.instance.displayToastString(WorkRecordActivity.this,
					false, "提交记录成功！");
			back();
		} else {
			PromptUtils.instance.displayToastString(WorkRecordActivity.this,
					false, "提交记录失败！");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any other result, such as a cancelled capture, adds nothing.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CAMERA) {
			String globalTempRoot = Level1Bean.SD_ROOTPATH
					+ "Smart_River_Chief_System/Temp/";
			// A millisecond timestamp names each saved copy so that separate captures get separate
			// files.
			String destPath = globalTempRoot + System.currentTimeMillis() + ".png";
			File tempfolder = new File(globalTempRoot);
			if (!tempfolder.exists()) {
				tempfolder.mkdir();
			}
			File destFile = new File(destPath);
			// Decodes the temporary capture through BitmapUtils.getImage with bounds 2000 and
			// 1000; if this returns null, no image is added.
			Bitmap bitmap = BitmapUtils.getImage(outputFileUri.getPath(), 2000.0F, 1000.0F);
			if (bitmap != null) {
				BitmapOperateUtil.saveBitmapFile(bitmap, destFile);
				createImageEntity(destPath);
			}
		}
	}

	private void createImageEntity(String url) {
		// The current millisecond time serves as the local image id; the flags mark the entry as a
		// new local photo that has not been uploaded.
		String imgId = String.valueOf(Calendar.getInstance()
				.getTimeInMillis());
		ImageEntity mImageEntity = new ImageEntity();
		mImageEntity.setEditMode(true);
		mImageEntity.setImgId(imgId);
		mImageEntity.setFromRemote(false);
		mImageEntity.setLocalPath(url);
		mImageEntity.setHasUploaded(false);
		mImageEntities.add(mImageEntity);
		mImageAdapter.notifyDataSetChanged();
	}

	private void upLoad() {
		List<File> files = new ArrayList<File>();
		List<String> fileKeys = new ArrayList<String>();
		// Keys follow list order starting at 1, so three photos go up as file1, file2 and file3.
		for (int i = 0; i < mImageEntities.size(); i++) {
			String path = mImageEntities.get(i).getLocalPath();
			files.add(new File(path));
			fileKeys.add("file" + (i + 1));
		}

		JSONObject fileInfo = new JSONObject();
		try {
			fileInfo.put("eventId", id);
			// eventId links the uploaded files to the log, because it equals the id later sent
			// with addUserWorkLog.
			fileInfo.put("cover", "N");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		RequestManager.getInstance(this).upLoadFile(
				getString(R.string.service_file_url), files, fileKeys,
				fileInfo, new RequestManager.ReqCallBack<Object>() {
					@Override
					public void onReqSuccess(Object result, Call call) {
						// The loading dialog is closed before the log request is started.
						dismissLoadingDialog();
						JSONObject json;
						try {
							json = new JSONObject((String) result);
							// A non-zero status, or a body that is not valid JSON, is reported as
							// an upload failure, and the log is not sent.
							if (json.optInt("status") == 0) {
								queryData("", "addUserWorkLog", 1);
							} else {
								PromptUtils.instance.displayToastString(
										WorkRecordActivity.this, false,
										"文件上传失败！");
							}
						} catch (JSONException e) {
							PromptUtils.instance.displayToastString(
									WorkRecordActivity.this, false, "文件上传失败！");
						}
					}

					@Override
					public void onReqFailed(int code, String errorMsg) {
						dismissLoadingDialog();
						PromptUtils.instance.displayToastString(
								WorkRecordActivity.this, false, "文件上传失败！");
					}
				});
	}

}
