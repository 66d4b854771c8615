/*
 * Records a river patrol on an AMap map. A background LocationService broadcasts fixes; the
 * receiver appends each point farther than 2 m from the last one to the current RecordEntity and
 * the polyline, and adds to the running distance. A Chronometer drives the timing: every
 * intervalTime seconds it closes the current segment, uploads it through queryData with the
 * "single" visit type, and opens a new segment with the next sequence number. Responses return
 * through initAllLayout, which saves each segment to the local database. After the final segment
 * it either uploads the whole track as "total" or deletes the local copy. currentState (0 idle, 1
 * running, 2 paused) gates the buttons, the back key and point recording, and an unfinished patrol
 * passed in the bundle is restored and resumed.
 */
package com.welvitor.ui.patrol;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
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
import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.fusion.GlobalField;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.complaint.PatrolQuestionActivity;
import com.welvitor.ui.patrol.database.DbAdapter;
import com.welvitor.ui.patrol.entity.RecordEntity;
import com.welvitor.ui.patrol.service.LocationService;
import com.welvitor.ui.patrol.util.Util;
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

/**
 * Acts as its own click and long-click listener; a long press on the start button is the only way
 * shown to end a patrol.
 */
public class PatrolTrajectoryActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener
{
    /**
     * Only startWork, onClick and stopWork assign it, and the location receiver stores points only
     * while it is 1.
     */
    private int currentState = 0;           //当前状态（0：静止 1：正在巡护 2：暂停）
    private AMap aMap;                      //地图对象
    private MapView mapView;                //地图控件
    private ImageView mBackImage, mStartImage, mFeedBackImage, mLockImage;   //返回按钮、暂停按钮（开始、继续）、反馈按钮、锁屏
    private TextView mHistoryText, mTipText, mLengthText,
            mQuestionText, mRiverNameText;  //历史按钮、提示文字、运动距离、反馈条数、河流名称
    private PolylineOptions mPolyOptions;   //巡护轨迹
    private Polyline mPolyline;             //地图上的轨迹线
    private LinearLayout mBottomLayout;     //底部布局
    private Chronometer mTimer;             //计时器
    /**
     * Slot 0 holds the latest single-segment request and slot 1 the full-track request; each new
     * request overwrites its slot.
     */
    private Call[] calls = new Call[2];
    /**
     * Maps each pending segment request to the entity it sent, so initAllLayout can tell segment
     * responses from the full-track response and flag the right entity even when segment uploads
     * overlap.
     */
    private Map<Call, RecordEntity> singleCalls = new HashMap<>();  //单段上传请求及其数据实体
    /**
     * Index 0 is the per-segment visit type and index 1 the full-track type; addParamObject
     * branches on which one the request carries.
     */
    private String[] visitTypes = {"single", "total"};
    /**
     * Sequence number for the next entity created; it is incremented each time a segment is
     * closed, so segments are numbered 1, 2, 3 in order.
     */
    private int currentSequence = 1;        //记录序号
    private String id, startDate;           //唯一ID、开始时间
    /**
     * Seconds already elapsed before the chronometer starts; nonzero only when a patrol is
     * restored from the database.
     */
    private int runningTime = 0;            //运动时长
    /**
     * SystemClock.elapsedRealtime value in milliseconds taken at pause, used on resume to shift
     * the chronometer base.
     */
    private long pauseTime;                 //暂停时刻
    private RecordEntity currentEntity;     //当前正在记录的数据实体
    /**
     * Segment being sent; addParamObject reads it, so it must be set before each queryData call.
     */
    private RecordEntity uploadEntity;      //需要上传的数据实体
    private double mDistance = 0.0;         //运动距离
    /**
     * Only the first feedback tap shows the tip dialog; later taps go straight to the question
     * screen.
     */
    private boolean isFirst = true;         //是否第一次点击反馈
    private int questionCount = 0;          //反馈条数
    /**
     * Segment upload period in seconds; it must be positive because the tick handler takes the
     * elapsed seconds modulo this value, and zero would throw ArithmeticException.
     */
    private int intervalTime;               //轨迹上传频率
    private DbAdapter DbHelper;             //数据库对象
    private boolean isLock = false;         //是否已锁屏
    /**
     * Every stored segment of the record, concatenated in order by addParamObject for the
     * full-track upload.
     */
    private List<RecordEntity> allDataArray = new ArrayList<>();
    private boolean hasUnclosedPatrol = false;          //是否存在未完成巡护记录
    /**
     * Points of a restored patrol, parsed from the concatenated line strings of its stored
     * segments.
     */
    private List<LatLng> unclosedDataArray = new ArrayList<>(); //未完成数据
    private double currentLat, currentLng;  //当前位置
    public static final String RECEIVER_ACTION = "location_in_background";
    private String address;                 //地址

    /**
     * Receives fixes with the extras lat, lng and address; the camera follows every valid fix,
     * whatever the state.
     */
    private BroadcastReceiver locationChangeBroadcastReceiver = new BroadcastReceiver()
    {
        /**
         * 广播接收回调
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(RECEIVER_ACTION))
            {
                // currentLat and currentLng are assigned before validation, so forward() may pass
                // values this receiver then dropped.
                currentLat = intent.getDoubleExtra("lat", 0);
                currentLng = intent.getDoubleExtra("lng", 0);
                address = intent.getStringExtra("address");
                // A zero coordinate or an empty address counts as no fix and is dropped before the
                // camera moves or any point is stored.
                if (currentLat == 0 || currentLng == 0 || TextUtils.isEmpty(address))
                {
                    return;
                }
                LatLng latLng = new LatLng(currentLat, currentLng);
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 19f));
                if (currentState == 1)
                {
                    List<LatLng> mListPoints = mPolyOptions.getPoints();
                    // The first fix of a run has nothing to measure against, so it is stored
                    // without adding distance and then marked: a start marker for a new patrol, or
                    // a grey dotted connector for a restored one.
                    if (mListPoints.size() == 0)
                    {
                        currentEntity.addPoint(latLng);
                        mPolyOptions.add(latLng);
                        if (hasUnclosedPatrol)
                        {
                            PolylineOptions polylineOptions = new PolylineOptions();
                            polylineOptions.width(40);
                            polylineOptions.setDottedLine(true);
                            polylineOptions.color(Color.GRAY);
                            // Joins the last saved point of the restored track to this new first
                            // fix, so the gap between sessions shows as a dotted line.
                            polylineOptions.add(unclosedDataArray.get(unclosedDataArray.size() - 1), latLng);
                            aMap.addPolyline(polylineOptions);
                        }
                        else
                        {
                            addMarker(latLng, R.drawable.patrol_start_point);
                        }
                    }
                    else if (AMapUtils.calculateLineDistance(latLng, mListPoints.get(mListPoints.size() - 1)) > 2.0f)
                    {
                        currentEntity.addPoint(latLng);
                        mPolyOptions.add(latLng);
                        redrawLine();
                        // Distance accrues only when the list holds at least two points, from its
                        // last two entries; the running total is copied into the entity, so each
                        // segment carries the cumulative distance, not its own length.
                        if (mListPoints.size() > 1)
                        {
                            float segmentDistance = AMapUtils.calculateLineDistance(mListPoints.get(mListPoints.size() - 1), mListPoints.get(mListPoints.size() - 2));
                            mDistance += segmentDistance;
                            currentEntity.setDistance(mDistance);
                        }
                        mLengthText.setText(getShowLength());
                    }
                }
            }
        }
    };

    @Override
    protected void addParamObject(JSONObject jsonObject) throws JSONException
    {
        jsonObject.put("userId", uploadEntity.getUserId());
        jsonObject.put("subRiverId", uploadEntity.getRiverId());
        jsonObject.put("id", uploadEntity.getRecordId());
        jsonObject.put("length", uploadEntity.getDistance());
        jsonObject.put("startTime", uploadEntity.getStartDate());
        jsonObject.put("endTime", uploadEntity.getEndDate());
        jsonObject.put("duration", uploadEntity.getDuration());
        if (jsonObject.optString("visitType").equals(visitTypes[0]))
        {
            jsonObject.put("tempIndex", uploadEntity.getRecordSequence());
            jsonObject.put("isOver", uploadEntity.isEnd() ? "1" : "0");
            if (TextUtils.isEmpty(uploadEntity.getLine()))
            {
                jsonObject.put("content", "");
            }
            else
            {
                jsonObject.put("content", uploadEntity.getLine());
            }
        }
        else
        {
            StringBuilder lines = new StringBuilder("");
            if (allDataArray != null && allDataArray.size() > 0)
            {
                for (int i = 0; i < allDataArray.size(); i++)
                {
                    lines.append(allDataArray.get(i).getLine());
                }
            }
            jsonObject.put("content", lines.toString());
        }
    }

    @Override
    protected void initAllLayout(JSONObject result, Call call) throws Exception
    {
        String resultCode = result.optString("status");
        if (singleCalls.containsKey(call))
        {
            // Removing the call keeps singleCalls limited to requests still waiting for a
            // response.
            RecordEntity entity = singleCalls.remove(call);
            if (resultCode.equals("0"))
            {
                entity.setUpload(true);
            }
            // The segment is saved whether or not it uploaded, and its upload flag records the
            // outcome, which queryUnloadRecord later checks.
            saveRecord(entity);
            // After the final segment, any stored segment still flagged as not uploaded triggers a
            // full-track upload of all segments; if none remain, the local records are deleted.
            if (entity.isEnd())
            {
                List<RecordEntity> dataList = DbHelper.queryUnloadRecord(uploadEntity.getRecordId());
                if (dataList != null && dataList.size() != 0)   //还有未上传数据，则全上传
                {
                    allDataArray = DbHelper.queryRecordByRecordId(uploadEntity.getRecordId());
                    calls[1] = queryData(visitTypes[1], "addRiverTrajectory", 1);
                }
                else
                {
                    DbHelper.delete(uploadEntity.getRecordId());
                }
            }
        }
        else
        {
            // Otherwise the response belongs to the full-track upload; local records are deleted
            // only on success, so a failure leaves them in the database.
            if (resultCode.equals("0"))
            {
                PromptUtils.instance.displayToastString(this, false, "全部上传成功！");
                DbHelper.delete(uploadEntity.getRecordId());
            }
            else
            {
                PromptUtils.instance.displayToastString(this, false, "全部上传失败！");
            }
        }
    }

    @Override
    public boolean onLongClick(View v)
    {
        // Ends a running or paused patrol; returning true consumes the long press, so the start
        // button's click handler does not also fire.
        if (currentState == 1 || currentState == 2)
        {
            stopWork();//若巡护则结束巡护
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code forward() uses for the question screen; each OK result counts
        // one feedback item.
        if (resultCode == RESULT_OK && requestCode == 1001)
        {
            questionCount++;
            mQuestionText.setText(questionCount + "条");
        }
    }

    @Override
    protected void getBundles(Bundle bundle)
    {
        // Runs before the null check, so a fresh patrol still gets its upload period and an open
        // database.
        intervalTime = ((MainApplication) getApplication()).getGlobalField().getTrajectoryFrequency();//设置上传频率
        DbHelper = new DbAdapter(this);
        DbHelper.open();
        if (bundle == null) return;
        id = bundle.getString("recordId", "");
        // Continues numbering after the last stored segment; with no sequence extra, numbering
        // starts at 1.
        currentSequence = bundle.getInt("sequence", 0) + 1;
        List<RecordEntity> dataList = DbHelper.queryRecordByRecordId(id);
        // Stored segments mean an unfinished patrol: the last one holds the cumulative distance,
        // duration and shared start date, and all their line strings are joined and parsed into
        // the points to redraw.
        if (dataList != null && dataList.size() > 0)
        {
            RecordEntity lastEntity = dataList.get(dataList.size() - 1);
            mDistance = lastEntity.getDistance();
            // The stored duration is a formatted time string, converted back to seconds so
            // startWork can offset the chronometer.
            runningTime = (int) DateUtil.getInstance().formatTurnSecond(lastEntity.getDuration());
            startDate = lastEntity.getStartDate();
            hasUnclosedPatrol = true;
            StringBuilder tempLocations = new StringBuilder("");
            for (int i = 0; i < dataList.size(); i++)
                tempLocations.append(dataList.get(i).getLine());
            unclosedDataArray = Util.parseLocations(tempLocations.toString());
        }
    }

    @Override
    protected void initView(FrameLayout container)
    {
        mTitleLayout.setVisibility(View.GONE);
        View layout = View.inflate(this, R.layout.activity_patrol_trajectory, null);
        container.addView(layout);
        initParam();
        IntentFilter filter = new IntentFilter();
        filter.addAction(RECEIVER_ACTION);
        // From API 33 the receiver is registered as not exported, so only broadcasts from inside
        // the app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            this.registerReceiver(locationChangeBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            this.registerReceiver(locationChangeBroadcastReceiver, filter);
        }
    }

    @Override
    protected void getSystemState(Bundle savedInstanceState)
    {
        super.getSystemState(savedInstanceState);
        // MapView needs onCreate forwarded before getMap and the other lifecycle calls.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.animateCamera(CameraUpdateFactory.zoomTo(16f));
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(true);
        MyLocationStyle myLocationStyle = new MyLocationStyle();            // 设置蓝点定位样式
        myLocationStyle.myLocationType(2);                                  // 定位类型
        // Fully transparent stroke and fill hide the accuracy circle around the location dot.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));                // 设置定位蓝点精度圆圈,背景的颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        aMap.setMyLocationStyle(myLocationStyle);
        // A restored patrol gets a start marker at its first saved point and its whole saved
        // track, then resumes without a tap.
        if (hasUnclosedPatrol && unclosedDataArray != null && unclosedDataArray.size() > 0)
        {
            addMarker(unclosedDataArray.get(0), R.drawable.patrol_start_point);
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.width(40);
            polylineOptions.setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.grasp_trace_line));
            polylineOptions.addAll(unclosedDataArray);
            aMap.addPolyline(polylineOptions);
            startWork();
        }
    }

    private void initParam()
    {
        mBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        mBackImage = (ImageView) findViewById(R.id.back_image);
        mBackImage.setOnClickListener(this);
        mHistoryText = (TextView) findViewById(R.id.history_text);
        mHistoryText.setOnClickListener(this);
        mTipText = (TextView) findViewById(R.id.tip_text);
        mTimer = (Chronometer) findViewById(R.id.timer);
        mLengthText = (TextView) findViewById(R.id.length_text);
        mQuestionText = (TextView) findViewById(R.id.question_text);
        mRiverNameText = (TextView) findViewById(R.id.river_name_text);
        GlobalField globalField = ((MainApplication) getApplication()).getGlobalField();
        mRiverNameText.setText("当前河道：" + globalField.getRiverName());
        mStartImage = (ImageView) findViewById(R.id.start_image);
        mStartImage.setOnClickListener(this);
        mStartImage.setOnLongClickListener(this);
        mLockImage = (ImageView) findViewById(R.id.lock_image);
        mLockImage.setOnClickListener(this);
        mFeedBackImage = (ImageView) findViewById(R.id.feed_back_image);
        mFeedBackImage.setOnClickListener(this);
        mapView = (MapView) findViewById(R.id.map_view);

        // Every tick formats the time and, at each upload boundary, rotates the segment being
        // recorded.
        mTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener()
        {
            @Override
            public void onChronometerTick(Chronometer chronometer)
            {
                // Elapsed time comes from the base rather than from counting ticks, so pause
                // shifts stay correct; e.g. 3725 s shows 01:02:05.
                long time = SystemClock.elapsedRealtime() - chronometer.getBase();
                int second = (int) time / 1000;
                chronometer.setText(String.format(Locale.CHINA, "%02d:%02d:%02d", second / 3600, second / 60 % 60, second % 60));
                // Every intervalTime seconds (e.g. 60 gives 60, 120, 180 s) the segment is closed
                // with its duration and end time, moved to uploadEntity, replaced by a fresh
                // entity with the next sequence, and sent; the pair goes into singleCalls for the
                // response handler.
                if (second > 0 && second % intervalTime == 0)
                {//上传轨迹
                    currentEntity.setDuration(mTimer.getText().toString());
                    currentEntity.setEndDate(DateUtil.getInstance().getFormatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                    uploadEntity = currentEntity;
                    currentSequence++;
                    // The new entity starts empty, while mPolyOptions keeps every point, so the 2
                    // m check still measures against the last drawn point.
                    currentEntity = createRecordEntity();
                    calls[0] = queryData(visitTypes[0], "addRiverTrajectoryTemp", 1);
                    singleCalls.put(calls[0], uploadEntity);
                }
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        if (v.equals(mBackImage))
        {
            // Back leaves only when no patrol is active.
            if (currentState == 0)
            {
                back();
            }
        }
        else if (v.equals(mFeedBackImage))
        {
            if (isFirst)
            {
                getPatrolTipDialog().show();
                isFirst = false;
            }
            else
            {
                forward();
            }
        }
        else if (v.equals(mHistoryText))
        {
            forward(this, null, PatrolRecordListActivity.class, false, ANIM_TYPE.LEFT);
        }
        else if (v.equals(mStartImage))
        {
            if (currentState == 0)
            {   //开始巡护
                runningTime = 0;
                mDistance = 0;
                currentSequence = 1;
                startDate = DateUtil.getInstance().getToday("yyyy-MM-dd HH:mm:ss");
                id = "";
                questionCount = 0;
                aMap.clear(true);
                hasUnclosedPatrol = false;
                startWork();
            }
            else if (currentState == 1)
            {   //暂停巡护
                mStartImage.setImageResource(R.drawable.patrol_continue_button);
                mTipText.setText(R.string.patrol_stop_tip);
                mTimer.stop();
                pauseTime = SystemClock.elapsedRealtime();
                stopLocationService();
                currentState = 2;
            }
            else if (currentState == 2)
            {   //继续开始
                mStartImage.setImageResource(R.drawable.patrol_pause_button);
                mTipText.setText(R.string.patrol_stop_tip);
                // Moving the base forward by the paused span keeps the pause out of the displayed
                // time; e.g. a 30 s pause adds 30000 ms.
                mTimer.setBase(mTimer.getBase() + SystemClock.elapsedRealtime() - pauseTime);
                mTimer.start();
                startLocationService();
                currentState = 1;
            }
        }
        else if (v.equals(mFeedBackImage))
        {
            getPatrolTipDialog().show();
        }
        else if (v.equals(mLockImage))
        {
            // Locking disables start, long press, feedback and history; back and lock stay active,
            // so the lock button alone unlocks.
            if (isLock)
            {   //解锁
                mLockImage.setImageResource(R.drawable.patrol_unlock_button);
                mStartImage.setClickable(true);
                mStartImage.setLongClickable(true);
                mFeedBackImage.setClickable(true);
                mHistoryText.setClickable(true);
                isLock = false;
            }
            else
            {   //锁屏
                mLockImage.setImageResource(R.drawable.patrol_lock_button);
                mStartImage.setClickable(false);
                mStartImage.setLongClickable(false);
                mFeedBackImage.setClickable(false);
                mHistoryText.setClickable(false);
                isLock = true;
            }
        }
    }

    private void initPolyline()
    {
        // mPolyline is nulled so redrawLine adds a new map line on the next fix instead of
        // updating one the map already cleared.
        mPolyOptions = new PolylineOptions();
        mPolyOptions.width(40);
        mPolyOptions.color(Color.GRAY);
        mPolyOptions.setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.grasp_trace_line));
        mPolyline = null;
    }

    private void redrawLine()
    {
        // A line needs two points: the first time the list reaches two, it is added to the map,
        // and later calls only replace its points.
        if (mPolyOptions.getPoints().size() > 1)
        {
            if (null != mPolyline)
            {
                mPolyline.setPoints(mPolyOptions.getPoints());
            }
            else
            {
                mPolyline = aMap.addPolyline(mPolyOptions);
            }
        }
    }

    private Marker addMarker(LatLng latLng, int resId)
    {
        // Centred on the point through the 0.5, 0.5 anchor and not draggable.
        MarkerOptions markerOption = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(resId)).position(latLng)
                .anchor(0.5f, 0.5f).draggable(false);
        return aMap.addMarker(markerOption);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // MapView needs the activity lifecycle forwarded by hand, here and in onPause and
        // onDestroy.
        mapView.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Destroying the activity also ends location tracking, even mid-patrol, and the database
        // is closed last.
        unregisterReceiver(locationChangeBroadcastReceiver);
        stopLocationService();
        mapView.onDestroy();
        if (DbHelper != null) DbHelper.close();
    }

    private Dialog getPatrolTipDialog()
    {
        final Dialog dialog = new Dialog(this, R.style.no_bg_dialog_style);
        dialog.setContentView(R.layout.dialog_patrol_tip);
        Window diaWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = diaWindow.getAttributes();//获取屏幕宽、高用
        // Dialog width is four fifths of the device width; e.g. 1080 px gives 864.
        lp.width = Utils.getDeviceWidth(this) * 4 / 5;
        diaWindow.setAttributes(lp);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel_text);
        TextView confirm = (TextView) dialog.findViewById(R.id.confirm_text);
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (dialog.isShowing()) dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (dialog.isShowing()) dialog.dismiss();
                forward();
            }
        });
        return dialog;
    }

    private void forward()
    {
        Bundle bundle = new Bundle();
        // Passes the record id and latest fix to the question screen under request code 1001,
        // which onActivityResult counts.
        bundle.putString("id", id);
        bundle.putDouble("lat", currentLat);
        bundle.putDouble("lng", currentLng);
        bundle.putString("address", address);
        forwardForResult(this, bundle, PatrolQuestionActivity.class, 1001, false, ANIM_TYPE.LEFT);
    }

    private String getOrderIdByUUId()
    {
        // Builds a 16-character numeric id: a leading digit from 1 to 8 from a Random seeded with
        // 10, then the UUID hash made non-negative and zero-padded to 15 digits; e.g. a hash of
        // -123456789 becomes 000000123456789 after the digit.
        Random rand = new Random(10);
        int randomIndex = rand.nextInt(8) + 1;
        int hashCodeV = UUID.randomUUID().toString().hashCode();
        if (hashCodeV < 0)
        {           // 有可能是负数
            hashCodeV = -hashCodeV;
        }
        return randomIndex + String.format(Locale.CHINA, "%015d", hashCodeV);
    }

    @Override
    public void onBackPressed()
    {
        // The back key is ignored while a patrol is running or paused.
        if (currentState == 0) back();
    }

    private void startLocationService()
    {
        Intent intent = new Intent(PatrolTrajectoryActivity.this, LocationService.class);
        getApplicationContext().startService(intent);
    }

    private void stopLocationService()
    {
        // Tracking is stopped by broadcasting Util's close intent rather than calling stopService.
        sendBroadcast(Util.getCloseBroadcastIntent());
    }

    /**
     * 开始巡护
     */
    private void startWork()
    {
        // initPolyline and the state change come before the service starts delivering fixes, and
        // id is set before createRecordEntity copies it.
        mStartImage.setImageResource(R.drawable.patrol_pause_button);
        mLockImage.setVisibility(View.VISIBLE);
        mTipText.setText(R.string.patrol_stop_tip);
        mRiverNameText.setVisibility(View.GONE);
        initPolyline();
        currentState = 1;
        if (TextUtils.isEmpty(id)) id = getOrderIdByUUId();
        mLengthText.setText(getShowLength());
        startLocationService();
        if (currentEntity != null) currentEntity = null;
        currentEntity = createRecordEntity();
        uploadEntity = null;

        // runningTime seconds restore the elapsed time; e.g. 90 shows 00:01:30, and the next
        // upload falls on the next multiple of intervalTime.
        mTimer.setBase(SystemClock.elapsedRealtime() - runningTime * 1000);
        mTimer.start();
    }

    /**
     * 结束巡护
     */
    private void stopWork()
    {
        // State goes to 0 first, so the receiver stops recording while the final segment is closed
        // and flagged as the end.
        currentState = 0;
        currentEntity.setDuration(mTimer.getText().toString());
        currentEntity.setEndDate(DateUtil.getInstance().getFormatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        currentEntity.setEnd(true);
        uploadEntity = currentEntity;
        currentSequence++;
        // An end marker is added only when at least two points were drawn.
        if (mPolyOptions.getPoints().size() > 1)
            addMarker(mPolyOptions.getPoints().get(mPolyOptions.getPoints().size() - 1), R.drawable.patrol_end_point);
        mTimer.stop();
        stopLocationService();
        mRiverNameText.setVisibility(View.VISIBLE);
        mStartImage.setImageResource(R.drawable.patrol_start_button);
        mLockImage.setImageResource(R.drawable.patrol_unlock_button);
        mLockImage.setVisibility(View.GONE);
        isLock = false;
        // Warns when nothing moved, but the final segment is still sent below.
        if (mDistance == 0 || mPolyOptions.getPoints().size() == 0)
        {
            PromptUtils.instance.displayToastString(this, false, "本次巡河未发现位置变化！");
        }
        mTimer.setBase(SystemClock.elapsedRealtime() - runningTime * 1000);
        aMap.clear(true);
        // The final segment is sent before the summary dialog; its response triggers either the
        // full upload or the deletion in initAllLayout.
        calls[0] = queryData(visitTypes[0], "addRiverTrajectoryTemp", 1);
        singleCalls.put(calls[0], uploadEntity);
        mBottomLayout.setVisibility(View.GONE);
        getFinishDialog().show();
    }

    private void saveRecord(RecordEntity entity)
    {
        // Entities with no points are skipped, so the database holds only segments that contain
        // track data; rows are keyed by the activity's id.
        if (entity != null && entity.getLinePoints() != null && entity.getLinePoints().size() > 0)
        {
            DbHelper.createRecord(entity.getUserId(), entity.getRiverId(), id, entity.getRecordSequence(),
                    entity.getStartDate(), entity.getEndDate(), entity.getLine(), entity.isEnd(), entity.isUpload(),
                    entity.getDistance(), entity.getDuration());
        }
    }

    private RecordEntity createRecordEntity()
    {
        // Copies the current user, river, sequence, id and start date, so id and startDate must be
        // set first; every segment of a patrol shares the patrol start date.
        RecordEntity entity = new RecordEntity();
        GlobalField data = ((MainApplication) getApplication()).getGlobalField();
        entity.setUserId(data.getUserId());
        entity.setRiverId(data.getRiverId());
        entity.setRecordSequence(currentSequence);
        entity.setRecordId(id);
        entity.setStartDate(startDate);
        return entity;
    }

    private String getShowLength()
    {
        // Metres are shown as kilometres with three decimals; e.g. 1500 gives "1.500km".
        String length = "0.000km";
        if (mDistance != 0)
        {
            length = new DecimalFormat("0.000").format(mDistance / 1000) + "km";
        }
        return length;
    }

    private Dialog getFinishDialog()
    {
        // Full-screen, non-cancelable summary; uploadEntity must already be the final segment,
        // which stopWork sets before showing it.
        final Dialog dialog = new Dialog(this, R.style.prompt_loading_style);
        dialog.setContentView(R.layout.dialog_patrol_finish);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window diaWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = diaWindow.getAttributes();//获取屏幕宽、高用
        lp.width = Utils.getDeviceWidth(this);
        lp.height = Utils.getDeviceHeight(this);
        lp.alpha = 0.9f;
        diaWindow.setAttributes(lp);
        ImageView backImage = (ImageView) dialog.findViewById(R.id.back_image);
        TextView timeText = (TextView) dialog.findViewById(R.id.time_text);
        TextView lengthText = (TextView) dialog.findViewById(R.id.length_text);
        TextView questionText = (TextView) dialog.findViewById(R.id.question_text);
        TextView historyText = (TextView) dialog.findViewById(R.id.history_text);
        timeText.setText(uploadEntity.getDuration());
        lengthText.setText(getShowLength());
        questionText.setText(questionCount + "条");

        // Every exit path dismisses the dialog, and this listener finishes the activity, so the
        // screen never returns to the map.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                finish();
            }
        });
        backImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (dialog.isShowing()) dialog.dismiss();
            }
        });
        historyText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (dialog.isShowing()) dialog.dismiss();
                // History opens after the dismissal has already called finish on this activity.
                forward(PatrolTrajectoryActivity.this, null, PatrolRecordListActivity.class, true, ANIM_TYPE.LEFT);
            }
        });
        return dialog;
    }
}
