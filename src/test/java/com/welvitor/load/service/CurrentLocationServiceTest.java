package com.welvitor.load.service;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.welvitor.PlaceGeocoder;
import com.welvitor.R;
import com.welvitor.StubServer;
import com.welvitor.level1.util.RequestManager;
import com.welvitor.ui.load.service.CurrentLocationService;
import com.welvitor.ui.work.patrol.util.Util;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import okhttp3.Call;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaceGeocoder.class)
public class CurrentLocationServiceTest {

    @ClassRule
    public static StubServer server = new StubServer();

    @Test
    public void locatesFromClockInUntilTheCloseBroadcast() throws Exception {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(manager);
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // as CardFragment starts it at clock-in
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CurrentLocationService.class)
                .putExtra("userId", "U001").putExtra("userCode", "zhangsan")
                .putExtra("token", "").putExtra("locationFrequency", 300);
        ServiceController<CurrentLocationService> controller =
                Robolectric.buildService(CurrentLocationService.class, intent).create().startCommand(0, 1);
        StubServer.waitFor(() -> !shadow.getLocationUpdateListeners().isEmpty());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.27);
        fix.setLongitude(120.15);
        shadow.simulateLocation(fix);
        StubServer.waitFor(() -> shadow.getLocationUpdateListeners().isEmpty());
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        // the server keeps the report: the user's location track of the day
        StubServer.waitFor(() -> track("U001").endsWith("120.15,30.27"));

        RuntimeEnvironment.getApplication().sendBroadcast(Util.getCloseBroadcastIntent());
        StubServer.waitFor(() -> true);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    /** The location track the server holds for userId, as LocationDetailActivity asks for it. */
    private static String track(String userId) throws Exception {
        final String[] reply = new String[1];
        Context app = RuntimeEnvironment.getApplication();
        RequestManager.getInstance(app).requestAsyn(app.getString(R.string.servicePath)
                        + app.getString(R.string.serviceUrl) + "userLocationTrajectory",
                RequestManager.TYPE_POST_JSON, new JSONObject().put("userId", userId),
                new RequestManager.ReqCallBack<Object>() {
                    @Override
                    public void onReqSuccess(Object result, Call call) {
                        reply[0] = (String) result;
                    }

                    @Override
                    public void onReqFailed(int errorCode, String errorMsg) {
                        reply[0] = "{}";
                    }
                });
        StubServer.waitFor(() -> reply[0] != null);
        JSONObject datas = new JSONObject(reply[0]).optJSONObject("datas");
        return datas == null ? "" : datas.optString("locationTrajectory");
    }
}
