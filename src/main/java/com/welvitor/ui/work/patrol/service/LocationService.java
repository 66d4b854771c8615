package com.welvitor.ui.work.patrol.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.welvitor.ui.work.patrol.PatrolTrajectoryActivity;
import com.welvitor.ui.work.patrol.util.Util;

/**
 * Locates continuously while a patrol runs and hands every fix to the patrol screen as a
 * PatrolTrajectoryActivity.RECEIVER_ACTION broadcast with "lat", "lng" and "address" (the place
 * name of the fix). The screen records the points; the service keeps locating while the screen
 * is in the background. It runs from startService until the close broadcast
 * (Util.getCloseBroadcastIntent) or until it is stopped.
 */
public class LocationService extends Service implements AMapLocationListener {

    private AMapLocationClient mClient;

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Util.getCloseBroadcastIntent().getAction());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(closeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start while locating keeps the running client.
        if (mClient == null) {
            mClient = new AMapLocationClient(getApplicationContext());
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            option.setOnceLocation(false);
            option.setNeedAddress(true);
            mClient.setLocationOption(option);
            mClient.setLocationListener(this);
            mClient.startLocation();
        }
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Failed requests carry no position and are not passed on.
        if (location == null || location.getErrorCode() != 0) {
            return;
        }
        Intent intent = new Intent(PatrolTrajectoryActivity.RECEIVER_ACTION);
        intent.setPackage(getPackageName());
        intent.putExtra("lat", location.getLatitude());
        intent.putExtra("lng", location.getLongitude());
        intent.putExtra("address", location.getPoiName());
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        if (mClient != null) {
            mClient.stopLocation();
            mClient.onDestroy();
            mClient = null;
        }
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
