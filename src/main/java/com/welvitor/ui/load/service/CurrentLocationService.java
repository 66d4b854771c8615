package com.welvitor.ui.load.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.welvitor.R;
import com.welvitor.level1.util.RequestManager;
import com.welvitor.ui.work.patrol.util.Util;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the server told where the user is during working hours: started at clock-in (CardFragment)
 * and when the work tab finds today's clock-in still open (WorkFragment), with the user's
 * "userId", "userCode", "token" and "locationFrequency" (seconds) as extras. Every
 * locationFrequency seconds it takes one location fix and sends it as addUserLocation. It stops
 * on the close broadcast (Util.getCloseBroadcastIntent, sent at clock-out) or when stopped.
 */
public class CurrentLocationService extends Service implements AMapLocationListener {

    /**
     * Used when the stored frequency is missing (0).
     */
    private static final int DEFAULT_FREQUENCY = 300;

    private String userId;
    private String userCode;
    private String token;
    private int locationFrequency = DEFAULT_FREQUENCY;

    private AMapLocationClient mClient;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable locateTask = new Runnable() {
        @Override
        public void run() {
            mClient.startLocation();
            handler.postDelayed(this, locationFrequency * 1000L);
        }
    };

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopSelf();
        }
    };

    private final RequestManager.ReqCallBack<Object> reportCallBack = new RequestManager.ReqCallBack<Object>() {
        @Override
        public void onReqSuccess(Object result, Call call) {
        }

        @Override
        public void onReqFailed(int errorCode, String errorMsg) {
            // The next fix is sent at the next interval anyway.
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mClient = new AMapLocationClient(getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(true);
        option.setNeedAddress(true);
        mClient.setLocationOption(option);
        mClient.setLocationListener(this);

        IntentFilter filter = new IntentFilter(Util.getCloseBroadcastIntent().getAction());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(closeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            userId = extras.getString("userId");
            userCode = extras.getString("userCode");
            token = extras.getString("token");
            int frequency = extras.getInt("locationFrequency", 0);
            locationFrequency = frequency > 0 ? frequency : DEFAULT_FREQUENCY;
        }
        // A new start (clock-in again, the work tab reopened) begins a new round at once with the
        // latest session and frequency.
        handler.removeCallbacks(locateTask);
        handler.post(locateTask);
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Failed fixes carry no position and are not sent.
        if (location == null || location.getErrorCode() != 0) {
            return;
        }
        JSONObject params = new JSONObject();
        JSONObject headers = new JSONObject();
        try {
            params.put("userId", userId);
            params.put("tLat", location.getLatitude());
            params.put("tLng", location.getLongitude());
            params.put("addr", location.getPoiName());
            headers.put("token", token);
            headers.put("userCode", userCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestManager manager = RequestManager.getInstance(this);
        manager.setOtherHeaderObject(headers);
        manager.requestAsyn(getString(R.string.servicePath) + getString(R.string.serviceUrl)
                + "addUserLocation", RequestManager.TYPE_POST_JSON, params, reportCallBack);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(locateTask);
        mClient.stopLocation();
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
