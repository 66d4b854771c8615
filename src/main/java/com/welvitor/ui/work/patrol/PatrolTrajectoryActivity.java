/*
 * Records a patrol route on an AMap map and uploads it in numbered segments. Location fixes arrive
 * as broadcasts from LocationService. While recording, each fix extends a polyline and adds to the
 * running distance on the current RecordEntity. Every intervalTime seconds the chronometer tick
 * closes that segment and sends it as a "single" upload, tracked in singleCalls. A long press on
 * the start button ends the patrol, marks the last segment as the end and uploads it;
 * initAllLayout then saves each answered segment locally and either deletes the local record or
 * sends one "total" upload holding every segment's line.
 */
package com.welvitor.ui.work.patrol;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Chronometer;
import android.widget.Chronometer.OnChronometerTickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.welvitor.R;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.work.complaint.QuestionAddActivity;
import com.welvitor.ui.work.patrol.database.DbAdapter;
import com.welvitor.ui.work.patrol.entity.RecordEntity;
import com.welvitor.ui.work.patrol.service.LocationService;
import com.welvitor.ui.work.patrol.util.Util;
import com.welvitor.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PatrolTrajectoryActivity extends BaseActivity implements
		OnClickListener, OnLongClickListener {

	private ImageView mStartImage;
	private ImageView mLockImage;
	private TextView mTipText;
	private ImageView mFeedBackImage;
	private Chronometer mTimer;
	private TextView mLengthText;
	private TextView mQuestionText;

	private MapView mapView;
	private String address;

	private AMap aMap;

	private Polyline mPolyline;
	private PolylineOptions mPolyOptions;

	private LinearLayout mBottomLayout;
	private TextView mRiverNameText;

	private double currentLat;
	private double currentLng;

	private String startDate;
	private DbAdapter DbHelper;
	private String id;

	private RecordEntity currentEntity;
	private RecordEntity uploadEntity;

	/**
	 * Patrol state: 0 idle, 1 recording, 2 paused; clicks, long presses, back navigation and
	 * location handling all branch on it.
	 */
	private int currentState = 0;
	/**
	 * Patrol length in meters, summed from AMapUtils line distances; kept across segments and
	 * copied into each new RecordEntity.
	 */
	private double mDistance = 0;
	/**
	 * Makes the first feedback click show the tip dialog; later clicks open the question screen
	 * directly.
	 */
	private boolean isFirst = true;
	private int questionCount = 0;

	private boolean isLock = false;

	/**
	 * Sequence number given to the next RecordEntity; raised by one each time a segment is closed.
	 */
	private int currentSequence = 1;

	/**
	 * Seconds already recorded before startWork, used to back-date the chronometer base when a
	 * patrol is resumed.
	 */
	private int runningTime = 0;
	/**
	 * elapsedRealtime at the moment of pausing, used to shift the chronometer base on continue.
	 */
	private long pauseTime;

	/**
	 * Segment length in seconds; each tick whose elapsed time is a multiple of it closes a
	 * segment.
	 */
	private int intervalTime;

	private String[] visitTypes = { "single", "total" };
	/**
	 * Slot 0 holds the latest single-segment call and slot 1 the total call.
	 */
	private Call[] calls = new Call[2];
	/**
	 * Pending single-segment calls keyed to the entity they carry, so a response can be matched
	 * back to its segment and removed.
	 */
	private Map<Call, RecordEntity> singleCalls = new HashMap<Call, RecordEntity>();
	/**
	 * Every stored segment of the ending record, whose lines are joined into the content of the
	 * total upload.
	 */
	private List<RecordEntity> allDataArray = new ArrayList<RecordEntity>();

	/**
	 * True when the activity resumes a patrol from stored segments; the first new fix is then
	 * joined to the saved track by a dotted line instead of getting a start marker.
	 */
	private boolean hasUnclosedPatrol = false;
	private List<LatLng> unclosedDataArray = new ArrayList<LatLng>();
	public static final String RECEIVER_ACTION = "location_in_background";

	/**
	 * Restores an unfinished patrol when a bundle is given. The record's stored segments are read
	 * in list order: the last one supplies distance, elapsed seconds and start date, and all their
	 * lines are joined and parsed into the points to redraw. The sequence continues one past the
	 * value passed in, so a sequence of 3 makes the next segment 4. Without stored segments only
	 * the id and sequence are taken.
	 */
	@Override
	protected void getBundles(Bundle bundle) {
		intervalTime = gf.getTrajectoryFrequency();
		DbHelper = new DbAdapter(this);
		DbHelper.open();
		if (bundle != null) {
			id = bundle.getString("recordId", "");
			currentSequence = bundle.getInt("sequence", 0) + 1;
			List<RecordEntity> list = DbHelper.queryRecordByRecordId(id);
			if (list != null && list.size() > 0) {
				RecordEntity lastEntity = list.get(list.size() - 1);
				mDistance = lastEntity.getDistance();
				runningTime = (int) DateUtil.getInstance().formatTurnSecond(
						lastEntity.getDuration());
				startDate = lastEntity.getStartDate();
				hasUnclosedPatrol = true;
				StringBuilder builder = new StringBuilder("");
				for (int i = 0; i < list.size(); i++) {
					builder.append(list.get(i).getLine());
				}
				unclosedDataArray = Util.parseLocations(builder.toString());
			}
		}
	}

	@Override
	protected void initView(FrameLayout container) {
		mTitleTv.setText("巡河轨迹");
		// Toolbar navigation only leaves while idle, so a recording or paused patrol can't be left
		// this way.
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentState == 0) {
					back();
				}
			}
		});
		View.inflate(this, R.layout.activity_patrol_trajectory, container);
		initParam();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(RECEIVER_ACTION);
		registerReceiver(locationChangeBroadcastReceiver, intentFilter);
	}

	/**
	 * Sets up the map with zoom, location-button, rotate and tilt controls turned off, and a
	 * location icon with no visible accuracy circle.
	 */
	@Override
	protected void getSystemState(Bundle savedInstanceState) {
		super.getSystemState(savedInstanceState);
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		aMap.animateCamera(CameraUpdateFactory.zoomTo(16));
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.getUiSettings().setRotateGesturesEnabled(false); // 地图旋转手势
		aMap.getUiSettings().setTiltGesturesEnabled(false); // 地图倾斜手势
		aMap.setMyLocationEnabled(true);
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationType(2);
		// Fully transparent stroke and fill hide the accuracy circle around the location icon.
		myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
		myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
		aMap.setMyLocationStyle(myLocationStyle);
		// For a resumed patrol, the first saved point gets the start marker and the saved track is
		// drawn; startWork then restarts recording at once with the restored runningTime, without
		// a click.
		if (hasUnclosedPatrol && unclosedDataArray != null
				&& unclosedDataArray.size() > 0) {
			addMarker(unclosedDataArray.get(0), R.drawable.patrol_start_point);
			PolylineOptions options = new PolylineOptions();
			options.width(40);
			 options.setCustomTexture(BitmapDescriptorFactory.fromResource(R .drawable.grasp_trace_line));
			options.addAll(unclosedDataArray);
			aMap.addPolyline(options);
			startWork();
		}
	}

	private void initParam() {
		mBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		mTipText = (TextView) findViewById(R.id.tip_text);
		mTimer = (Chronometer) findViewById(R.id.timer);
		mLengthText = (TextView) findViewById(R.id.length_text);
		mQuestionText = (TextView) findViewById(R.id.question_text);
		mRiverNameText = (TextView) findViewById(R.id.river_name_text);
		mRiverNameText.setText("当前河道：" + gf.getRiverName());
		mStartImage = (ImageView) findViewById(R.id.start_image);
		mStartImage.setOnClickListener(this);
		mStartImage.setOnLongClickListener(this);
		mLockImage = (ImageView) findViewById(R.id.lock_image);
		mLockImage.setOnClickListener(this);
		mFeedBackImage = (ImageView) findViewById(R.id.feed_back_image);
		mFeedBackImage.setOnClickListener(this);
		mapView = (MapView) findViewById(R.id.map_view);
		mTimer.setOnChronometerTickListener(new OnChronometerTickListener() {
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				// Whole seconds since the base, shown as hh:mm:ss; for example, 3725 s gives
				// 01:02:05.
				int time = (int) (SystemClock.elapsedRealtime() - chronometer
						.getBase()) / 1000;
				chronometer.setText(String.format(Locale.CHINA, "%02d:%02d:%02d", time / 3600, time / 60 % 60, time % 60));
				// When elapsed time is a positive multiple of intervalTime (for example, 120 s
				// with an interval of 60), the current segment gets its duration and end time and
				// is handed to uploadEntity. A fresh entity with the next sequence takes its
				// place, and the closed one is sent as a single upload.
				if (time > 0 && time % intervalTime == 0) {
					currentEntity.setDuration(mTimer.getText().toString());
					currentEntity.setEndDate(DateUtil.getInstance()
							.getFormatDate(System.currentTimeMillis(),
									"yyyy-MM-dd HH:mm:ss"));
					// uploadEntity must be set before queryData, since addParamObject reads its
					// fields to build the request.
					uploadEntity = currentEntity;
					currentSequence++;
					currentEntity = createRecordEntity();
					calls[0] = queryData(visitTypes[0], "addRiverTrajectoryTemp", 1);
					singleCalls.put(calls[0], uploadEntity);
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_patrol_history, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Opening patrol history from the menu is ignored while the screen is locked.
		if (!isLock) {
			forward(this, null, PatrolRecordListActivity.class, false,
					ANIM_TYPE.LEFT);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mFeedBackImage)) {
			if (isLock) {
				return;
			}
			if (isFirst) {
				Dialog dialog = getPatrolTipDialog();
				dialog.show();
				isFirst = false;
			} else {
				forward();
			}
		} else if (v.equals(mStartImage)) {
			if (isLock) {
				return;
			}
			// Starting from idle resets counters and the start date, clears the id so startWork
			// generates a new one, and wipes the map before recording begins.
			if (currentState == 0) {
				runningTime = 0;
				mDistance = 0;
				currentSequence = 1;
				startDate = DateUtil.getInstance().getToday(
						"yyyy-MM-dd HH:mm:ss");
				id = "";
				questionCount = 0;
				aMap.clear(true);
				hasUnclosedPatrol = false;
				startWork();
			} else if (currentState == 1) {
				// Pause stops the chronometer, notes pauseTime and stops the location service;
				// fixes are then ignored, since state is no longer 1.
				mStartImage.setImageResource(R.drawable.patrol_continue_button);
				mTipText.setText(R.string.patrol_stop_tip);
				mTimer.stop();
				pauseTime = SystemClock.elapsedRealtime();
				stopLocationService();
				currentState = 2;
			} else if (currentState == 2) {
				mStartImage.setImageResource(R.drawable.patrol_pause_button);
				mTipText.setText(R.string.patrol_stop_tip);
				// Continue moves the base forward by the paused span so the pause isn't counted:
				// with base 1000 ms, paused at 5000 and resumed at 8000, the new base is 4000 and
				// the display resumes at 4 s.
				mTimer.setBase(mTimer.getBase() + SystemClock.elapsedRealtime() - pauseTime);
				mTimer.start();
				startLocationService();
				currentState = 1;
			}
		} else if (v.equals(mFeedBackImage)) {
			getPatrolTipDialog().show();
		} else if (v.equals(mLockImage)) {
			// Lock toggle; while locked, the start button, feedback, menu and long press are
			// ignored.
			if (isLock) {
				mLockImage.setImageResource(R.drawable.patrol_unlock_button);
				isLock = false;
			} else {
				mLockImage.setImageResource(R.drawable.patrol_lock_button);
				isLock = true;
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (!isLock) {
			if (currentState == 1 || currentState == 2) {
				stopWork();
			}
		}
		return true;
	}

	/**
	 * Fresh options with no points for the new session; clearing mPolyline makes redrawLine add a
	 * new polyline once two points exist.
	 */
	private void initPolyline() {
		mPolyOptions = new PolylineOptions();
		mPolyOptions.width(40);
		mPolyOptions.color(Color.GRAY);
		mPolyOptions.setCustomTexture(BitmapDescriptorFactory
				.fromResource(R.drawable.grasp_trace_line));
		mPolyline = null;
	}

	/**
	 * Builds the upload body from uploadEntity. The visitType in paramObject decides the form.
	 * "single" adds the segment's sequence as tempIndex, isOver "1" only for the end segment, and
	 * its own line (an empty string when it has none). Any other type sends the lines of all
	 * segments in allDataArray, joined in list order.
	 */
	@Override
	protected void addParamObject(JSONObject paramObject) throws JSONException {
		paramObject.put("userId", uploadEntity.getUserId());
		paramObject.put("subRiverId", uploadEntity.getRiverId());
		paramObject.put("id", uploadEntity.getRecordId());
		paramObject.put("length", uploadEntity.getDistance());
		paramObject.put("startTime", uploadEntity.getStartDate());
		paramObject.put("endTime", uploadEntity.getEndDate());
		paramObject.put("duration", uploadEntity.getDuration());

		if (paramObject.optString("visitType").equals(visitTypes[0])) {
			paramObject.put("tempIndex", uploadEntity.getRecordSequence());
			paramObject.put("isOver", uploadEntity.isEnd() ? "1" : "0");
			if (TextUtils.isEmpty(uploadEntity.getLine())) {
				paramObject.put("content", "");
			} else {
				paramObject.put("content", uploadEntity.getLine());
			}
		} else {
			StringBuilder builder = new StringBuilder("");
			if (allDataArray != null && allDataArray.size() > 0) {
				for (int i = 0; i < allDataArray.size(); i++) {
					builder.append(allDataArray.get(i).getLine());
				}
			}
			paramObject.put("content", builder.toString());
		}
	}

	/**
	 * Response handler. A call found in singleCalls is a segment upload: it is removed, flagged as
	 * uploaded when status is "0", and passed to saveRecord. When that segment ends the patrol and
	 * no unuploaded rows are left, the local record is deleted; otherwise all stored segments are
	 * loaded and sent together as a total upload. A total response with status "0" deletes the
	 * local record; any other status keeps it and shows a failure toast.
	 */
	@Override
	protected void initAllLayout(JSONObject json, Call call) throws Exception {
		String result = json.optString("status");
		if (singleCalls.containsKey(call)) {
			RecordEntity entity = singleCalls.remove(call);
			if (result.equals("0")) {
				entity.setUpload(true);
			}
			saveRecord(entity);
			if (entity.isEnd()) {
				List<RecordEntity> array = DbHelper.queryUnloadRecord(entity.getRecordId());
				if (array == null || array.size() == 0) {
					DbHelper.delete(entity.getRecordId());
				} else {
					allDataArray = DbHelper.queryRecordByRecordId(entity.getRecordId());
					calls[1] = queryData(visitTypes[1], "addRiverTrajectory", 1);
				}
			}
		} else {
			if (result.equals("0")) {
				PromptUtils.instance.displayToastString(this, false,  "全部上传成功！");
				DbHelper.delete(uploadEntity.getRecordId());
			} else {
				PromptUtils.instance.displayToastString(this, false,  "全部上传失败！");
			}
		}
	}

	/**
	 * Draws nothing until at least two points exist; the first drawing call adds the polyline to
	 * the map, and later calls replace its point list.
	 */
	private void redrawLine() {
		if (mPolyOptions.getPoints().size() > 1) {
			if (mPolyline != null) {
				mPolyline.setPoints(mPolyOptions.getPoints());
			} else {
				mPolyline = aMap.addPolyline(mPolyOptions);
			}
		}
	}

	/**
	 * The parameter named color is used as a drawable resource id for the marker icon, which is
	 * centered on the point.
	 */
	private Marker addMarker(LatLng latlng, int color) {
		MarkerOptions markerOptions = new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromResource(color))
				.position(latlng).anchor(0.5f, 0.5f).draggable(false);
		return aMap.addMarker(markerOptions);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * Sends the close broadcast to the location service and, after the map view is destroyed,
	 * closes the database.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLocationService();
		mapView.onDestroy();
		if (DbHelper != null) {
			DbHelper.close();
		}
	}

	/**
	 * Tip dialog at four fifths of the screen width; confirm dismisses it and opens the question
	 * screen, while cancel only dismisses.
	 */
	private Dialog getPatrolTipDialog() {
		final Dialog dialog = new Dialog(this, R.style.no_bg_dialog_style);
		dialog.setContentView(R.layout.dialog_patrol_tip);
		Window window = dialog.getWindow();
		LayoutParams params = window.getAttributes();
		params.width = Utils.getDeviceWidth(this) * 4 / 5;
		window.setAttributes(params);
		TextView cancelText = (TextView) dialog.findViewById(R.id.cancel_text);
		TextView confirmText = (TextView) dialog
				.findViewById(R.id.confirm_text);
		cancelText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		confirmText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				forward();
			}
		});
		return dialog;
	}

	/**
	 * Opens QuestionAddActivity with request code 1001, passing the record id and the last fix's
	 * coordinates and address; onActivityResult counts the question on return.
	 */
	private void forward() {
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putDouble("lat", currentLat);
		bundle.putDouble("lng", currentLng);
		bundle.putString("address", address);
		forwardForResult(this, bundle, QuestionAddActivity.class, 1001, false,
				ANIM_TYPE.LEFT);
	}

	/**
	 * Builds a record id from a digit between 1 and 8, taken from a seeded Random, followed by the
	 * absolute UUID string hash padded to 15 digits; a hash of 12345 gives that digit followed by
	 * 000000000012345.
	 */
	private String getOrderIdByUUId() {
		int machineId = new Random(10).nextInt(8) + 1;
		int hashCodeV = UUID.randomUUID().toString().hashCode();
		if (hashCodeV < 0) {
			hashCodeV = -hashCodeV;
		}
		return machineId + String.format(Locale.CHINA, "%015d", hashCodeV);
	}

	/**
	 * Back press only leaves while idle.
	 */
	@Override
	public void onBackPressed() {
		if (currentState == 0) {
			back();
		}
	}

	private void startLocationService() {
		Intent intent = new Intent(this, LocationService.class);
		getApplicationContext().startService(intent);
	}

	/**
	 * The location service is stopped through a broadcast built by Util rather than by
	 * stopService.
	 */
	private void stopLocationService() {
		sendBroadcast(Util.getCloseBroadcastIntent());
	}

	/**
	 * Switches the UI to recording, resets the polyline, creates an id only when none exists (so a
	 * resumed patrol keeps its own), starts location and opens a new segment. The chronometer base
	 * is set runningTime seconds in the past, so a patrol resumed at 600 s shows 00:10:00 straight
	 * away.
	 */
	private void startWork() {
		mStartImage.setImageResource(R.drawable.patrol_pause_button);
		mLockImage.setVisibility(View.VISIBLE);
		mTipText.setText(R.string.patrol_stop_tip);
		mRiverNameText.setVisibility(View.GONE);
		initPolyline();
		currentState = 1;
		if (TextUtils.isEmpty(id)) {
			id = getOrderIdByUUId();
		}
		mLengthText.setText(getShowLength());
		startLocationService();
		if (currentEntity != null) {
			currentEntity = null;
		}
		currentEntity = createRecordEntity();
		uploadEntity = null;
		mTimer.setBase(SystemClock.elapsedRealtime() - runningTime * 1000);
		mTimer.start();
	}

	/**
	 * Ends the patrol: the current segment gets its duration, end time and end flag and becomes
	 * uploadEntity. With some distance and drawn points it is uploaded and the finish dialog is
	 * shown; dismissing that dialog closes the activity. With no distance or no points, a toast is
	 * shown and nothing is uploaded. The map is cleared in both cases.
	 */
	private void stopWork() {
		currentState = 0;
		currentEntity.setDuration(mTimer.getText().toString());
		currentEntity.setEndDate(DateUtil.getInstance().getFormatDate(
				System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
		currentEntity.setEnd(true);
		uploadEntity = currentEntity;
		currentSequence++;
		// The end marker goes on the last drawn point, only when a line of at least two points
		// exists.
		if (mPolyOptions.getPoints().size() > 1) {
			addMarker(mPolyOptions.getPoints().get(
					mPolyOptions.getPoints().size() - 1),
					R.drawable.patrol_end_point);
		}
		mTimer.stop();
		stopLocationService();
		mRiverNameText.setVisibility(View.VISIBLE);
		mStartImage.setImageResource(R.drawable.patrol_start_button);
		mLockImage.setImageResource(R.drawable.patrol_unlock_button);
		mLockImage.setVisibility(View.GONE);
		isLock = false;
		if (mDistance == 0 || mPolyOptions.getPoints().size() == 0) {
			mTipText.setText(R.string.patrol_start_tip);
			PromptUtils.instance.displayToastString(this, false,  "本次巡河未发现位置变化！");
		} else {
			calls[0] = queryData(visitTypes[0], "addRiverTrajectoryTemp", 1);
			singleCalls.put(calls[0], uploadEntity);
			mBottomLayout.setVisibility(View.GONE);
			getFinishDialog().show();
		}
		mTimer.setBase(SystemClock.elapsedRealtime() - runningTime * 1000);
		aMap.clear(true);
	}

	/**
	 * Handles each location broadcast. Fixes with zero latitude, zero longitude or no address are
	 * dropped before any use; the others move the camera to zoom 19 and, only while recording,
	 * feed the track.
	 */
	private BroadcastReceiver locationChangeBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(RECEIVER_ACTION)) {
				currentLat = intent.getDoubleExtra("lat", 0.0d);
				currentLng = intent.getDoubleExtra("lng", 0.0d);
				address = intent.getStringExtra("address");
				if (currentLat == 0.0d || currentLng == 0.0d
						|| TextUtils.isEmpty(address)) {
					return;
				}
				LatLng latlng = new LatLng(currentLat, currentLng);
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng,
						19f));

				if (currentState == 1) {
					List<LatLng> linePoints = mPolyOptions.getPoints();
					// The first point of a segment adds no distance. A resumed patrol joins it to
					// the last saved point with a dotted gray line; a new patrol gives it a start
					// marker.
					if (linePoints.size() == 0) {
						currentEntity.addPoint(latlng);
						mPolyOptions.add(latlng);
						if (hasUnclosedPatrol) {
							PolylineOptions options = new PolylineOptions();
							options.width(40);
							options.setDottedLine(true);
							options.color(Color.GRAY);
							options.add(unclosedDataArray.get(unclosedDataArray
									.size() - 1));
							options.add(latlng);
							aMap.addPolyline(options);
						} else {
							addMarker(latlng, R.drawable.patrol_start_point);
						}
					} else {
						float distance = AMapUtils.calculateLineDistance(
								latlng, linePoints.get(linePoints.size() - 1));
						// Fixes within 2 m of the previous point are ignored, so small drift adds
						// neither points nor length.
						if (distance > 2) {
							currentEntity.addPoint(latlng);
							mPolyOptions.add(latlng);
							redrawLine();
							// mDistance grows by the gap between the two newest entries of
							// linePoints and is copied to the segment, so each segment carries the
							// total length so far.
							if (linePoints.size() > 1) {
								float showDistance = AMapUtils
										.calculateLineDistance(
												linePoints.get(linePoints
														.size() - 1),
												linePoints.get(linePoints.size() - 2));
								mDistance += showDistance;
								currentEntity.setDistance(mDistance);
							}
							mLengthText.setText(getShowLength());
						}
					}
				}
			}
		}
	};

	/**
	 * Only segments with at least one point are stored; rows go under the activity's current id
	 * rather than the entity's own record id.
	 */
	private void saveRecord(RecordEntity entity) {
		if (entity != null && entity.getLinePoints() != null
				&& entity.getLinePoints().size() > 0) {
			DbHelper.createRecord(entity.getUserId(), entity.getRiverId(), id,
					entity.getRecordSequence(), entity.getStartDate(),
					entity.getEndDate(), entity.getLine(), entity.isEnd(),
					entity.isUpload(), entity.getDistance(),
					entity.getDuration());
		}
	}

	/**
	 * New segment stamped with the current sequence, id, start date and running distance, so every
	 * segment carries the cumulative length.
	 */
	private RecordEntity createRecordEntity() {
		RecordEntity entity = new RecordEntity();
		entity.setUserId(gf.getUserId());
		entity.setRiverId(gf.getRiverId());
		entity.setRecordSequence(currentSequence);
		entity.setRecordId(id);
		entity.setStartDate(startDate);
		entity.setDistance(mDistance);
		return entity;
	}

	/**
	 * Meters are shown as kilometers with three decimals; for example, 1500 gives 1.500km.
	 */
	private String getShowLength() {
		String show = "";
		if (mDistance == 0) {
			show = "0.000km";
		} else {
			DecimalFormat format = new DecimalFormat("0.000");
			show = format.format(mDistance / 1000) + "km";
		}
		return show;
	}

	/**
	 * Full-screen, non-cancelable summary showing the last segment's duration, the length and the
	 * question count. Any dismissal finishes the activity; the history link also opens the record
	 * list.
	 */
	private Dialog getFinishDialog() {
		final Dialog dialog = new Dialog(this, R.style.prompt_loading_style);
		dialog.setContentView(R.layout.dialog_patrol_finish);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		LayoutParams params = window.getAttributes();
		params.width = Utils.getDeviceWidth(this);
		params.height = Utils.getDeviceHeight(this);
		params.alpha = 0.9f;
		window.setAttributes(params);

		ImageView backImage = (ImageView) dialog.findViewById(R.id.back_image);
		TextView timeText = (TextView) dialog.findViewById(R.id.time_text);
		TextView lengthText = (TextView) dialog.findViewById(R.id.length_text);
		TextView questionText = (TextView) dialog
				.findViewById(R.id.question_text);
		TextView historyText = (TextView) dialog
				.findViewById(R.id.history_text);
		timeText.setText(uploadEntity.getDuration());
		lengthText.setText(getShowLength());
		questionText.setText(String.valueOf(questionCount) + "条");
		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		backImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		historyText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				forward(PatrolTrajectoryActivity.this, null,
						PatrolRecordListActivity.class, true, ANIM_TYPE.LEFT);
			}
		});
		return dialog;
	}

	/**
	 * The question count rises only for request 1001 with RESULT_OK and non-null data, and only
	 * while a patrol is recording or paused.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1001) {
				if (data == null) {
					return;
				}
				if (currentState != 0) {
					questionCount++;
					mQuestionText.setText(questionCount + "条");
				}
			}
		}
	}
}
