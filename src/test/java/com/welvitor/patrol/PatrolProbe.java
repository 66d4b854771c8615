package com.welvitor.patrol;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ImageView;

import com.amap.api.maps.MapView;
import com.welvitor.MainApplication;
import com.welvitor.fusion.GlobalField;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Session, fed location fixes, started services and map reading shared by the patrol tests. */
final class PatrolProbe {

    private static long fixTime = System.currentTimeMillis();

    private PatrolProbe() {
    }

    /** Signed in as U002 李四 of 河道巡查队, patrolling 白马河 (R002). */
    static GlobalField signIn() {
        GlobalField gf = MainApplication.getInstance().getGlobalField();
        gf.setUserId("U002");
        gf.setUserName("李四");
        gf.setUserCode("lisi");
        gf.setOrgId("O002");
        gf.setRiverId("R002");
        gf.setRiverName("白马河");
        gf.setCityName("杭州市");
        return gf;
    }

    static LocationManager locationOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return manager;
    }

    static void feed(LocationManager manager, double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // the location client asks for a fix at most every 2 s: each fed fix is 5 s after the last
        fixTime += 5000;
        fix.setTime(fixTime);
        fix.setElapsedRealtimeNanos(fixTime * 1000000L);
        shadowOf(manager).simulateLocation(fix);
    }

    /** Runs the service the app last started with startService, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Service> T runStartedService(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("not started: " + type.getName());
        }
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    /** The icons of the map's markers, in the order they were added. */
    static List<Integer> markerIcons(MapView map) {
        List<Integer> icons = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i) instanceof ImageView) {
                ImageView marker = (ImageView) map.getChildAt(i);
                if (marker.getDrawable() != null) {
                    icons.add(shadowOf(marker.getDrawable()).getCreatedFromResId());
                }
            }
        }
        return icons;
    }
}
