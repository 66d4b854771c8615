package com.welvitor.ui.work.patrol.util;

import android.content.Intent;
import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers shared by the patrol screen, its location service and the check-in page.
 */
public class Util {

    /**
     * Action of the broadcast that stops the running location services (the patrol's
     * LocationService and the check-in's CurrentLocationService).
     */
    public static final String CLOSE_BROADCAST_ACTION = "com.welvitor.location.close";

    /**
     * The broadcast that tells the location services to stop.
     */
    public static Intent getCloseBroadcastIntent() {
        return new Intent(CLOSE_BROADCAST_ACTION);
    }

    /**
     * Reads a track stored as "lng,lat" pairs, each ended by ";" (chunk lines joined without a
     * separator), e.g. "120.1,30.2;120.3,30.4;" gives LatLng(30.2, 120.1) and LatLng(30.4, 120.3).
     * Empty pairs, "null" and pairs that are not two numbers are skipped.
     */
    public static List<LatLng> parseLocations(String locations) {
        List<LatLng> points = new ArrayList<LatLng>();
        if (TextUtils.isEmpty(locations)) {
            return points;
        }
        for (String pair : locations.split(";")) {
            if (TextUtils.isEmpty(pair) || pair.equals("null")) {
                continue;
            }
            String[] lngLat = pair.split(",");
            if (lngLat.length != 2) {
                continue;
            }
            try {
                points.add(new LatLng(Double.parseDouble(lngLat[1].trim()),
                        Double.parseDouble(lngLat[0].trim())));
            } catch (NumberFormatException e) {
                // not a point
            }
        }
        return points;
    }
}
