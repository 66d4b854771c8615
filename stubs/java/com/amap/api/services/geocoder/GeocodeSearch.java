// Stand-in for the AMap search SDK's GeocodeSearch: hands both searches on to
// android.location.Geocoder (its listener form) from a background thread and posts the answer to
// the listener on the main thread. The code is 1000 on success (an empty answer is a success too),
// 1800 when the device has no Geocoder, 1801 when the lookup fails; the result is null unless the
// code is 1000.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    private static final int CODE_SUCCESS = AMapException.CODE_AMAP_SUCCESS;
    private static final int CODE_NO_GEOCODER = 1800;
    private static final int CODE_LOOKUP_FAILED = 1801;
    private static final int MAX_RESULTS = 10;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        inBackground(new Runnable() {
            @Override
            public void run() {
                if (!Geocoder.isPresent()) {
                    answerRegeocode(null, CODE_NO_GEOCODER);
                    return;
                }
                try {
                    geocoder().getFromLocation(query.point().getLatitude(),
                            query.point().getLongitude(), MAX_RESULTS,
                            new Geocoder.GeocodeListener() {
                                @Override
                                public void onGeocode(List<Address> found) {
                                    answerRegeocode(new RegeocodeResult(describe(query, found)),
                                            CODE_SUCCESS);
                                }

                                @Override
                                public void onError(String message) {
                                    answerRegeocode(null, CODE_LOOKUP_FAILED);
                                }
                            });
                } catch (RuntimeException e) {
                    answerRegeocode(null, CODE_LOOKUP_FAILED);
                }
            }
        });
    }

    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        inBackground(new Runnable() {
            @Override
            public void run() {
                if (!Geocoder.isPresent()) {
                    answerGeocode(null, CODE_NO_GEOCODER);
                    return;
                }
                try {
                    geocoder().getFromLocationName(query.searchText(), MAX_RESULTS,
                            new Geocoder.GeocodeListener() {
                                @Override
                                public void onGeocode(List<Address> found) {
                                    answerGeocode(new GeocodeResult(places(found)), CODE_SUCCESS);
                                }

                                @Override
                                public void onError(String message) {
                                    answerGeocode(null, CODE_LOOKUP_FAILED);
                                }
                            });
                } catch (RuntimeException e) {
                    answerGeocode(null, CODE_LOOKUP_FAILED);
                }
            }
        });
    }

    private Geocoder geocoder() {
        return new Geocoder(context, Locale.getDefault());
    }

    private static void inBackground(Runnable lookup) {
        new Thread(lookup, "GeocodeSearch").start();
    }

    private void answerRegeocode(final RegeocodeResult result, final int rCode) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, rCode);
                }
            }
        });
    }

    private void answerGeocode(final GeocodeResult result, final int rCode) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGeocodeSearched(result, rCode);
                }
            }
        });
    }

    private static List<GeocodeAddress> places(List<Address> found) {
        List<GeocodeAddress> places = new ArrayList<>();
        if (found != null) {
            for (Address address : found) {
                if (address.hasLatitude() && address.hasLongitude()) {
                    places.add(new GeocodeAddress(
                            new LatLonPoint(address.getLatitude(), address.getLongitude())));
                }
            }
        }
        return places;
    }

    /** Addresses without a position count as near; the others only within the query's radius. */
    private static RegeocodeAddress describe(RegeocodeQuery query, List<Address> found) {
        List<PoiItem> pois = new ArrayList<>();
        String adCode = "";
        if (found != null && !found.isEmpty()) {
            Bundle extras = found.get(0).getExtras();
            if (extras != null && extras.getString("adcode") != null) {
                adCode = extras.getString("adcode");
            }
            float[] distance = new float[1];
            for (Address address : found) {
                String name = address.getFeatureName();
                if (name == null || name.isEmpty()) {
                    continue;
                }
                if (address.hasLatitude() && address.hasLongitude()) {
                    Location.distanceBetween(query.point().getLatitude(),
                            query.point().getLongitude(), address.getLatitude(),
                            address.getLongitude(), distance);
                    if (distance[0] > query.radius()) {
                        continue;
                    }
                }
                pois.add(new PoiItem(name));
            }
        }
        return new RegeocodeAddress(pois, adCode);
    }
}
