// Stand-in for the AMap SDK's AMapLocationClient: hands on fixes from Android's LocationManager
// (the providers the option's mode names, every 2 s, or once) to its listener on the main thread.
// With the address wanted, each fix is first looked up with android.location.Geocoder on a
// background thread. Failures reach the listener as an AMapLocation whose error code is
// ERROR_NO_PROVIDER (13: none of the providers exists and is enabled), ERROR_NO_PERMISSION (12:
// the LocationManager refused for lack of permission) or ERROR_NO_ADDRESS (14: the address was
// wanted and the geocoder found no place for the fix).
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private static final int ERROR_NO_PERMISSION = 12;
    private static final int ERROR_NO_PROVIDER = 13;
    private static final int ERROR_NO_ADDRESS = 14;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean requesting;
    // Counts startLocation and stopLocation calls; a fix still being looked up when either comes
    // is dropped.
    private int session;

    private final LocationListener fixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            onFix(fix);
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        stopLocation();
        session++;
        List<String> providers = usableProviders();
        if (providers.isEmpty()) {
            deliver(new AMapLocation(ERROR_NO_PROVIDER), session);
            return;
        }
        requesting = true;
        try {
            if (option.locationCacheEnable) {
                Location last = lastKnownFix(providers);
                if (last != null) {
                    onFix(last);
                    if (option.onceLocation) {
                        return;
                    }
                }
            }
            for (String provider : providers) {
                locationManager.requestLocationUpdates(provider,
                        AMapLocationClientOption.INTERVAL_MS, 0f, fixListener,
                        Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            stopUpdates();
            deliver(new AMapLocation(ERROR_NO_PERMISSION), session);
        }
    }

    public void stopLocation() {
        session++;
        stopUpdates();
    }

    /** Stops and lets the listener go; the client is not used again. */
    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void stopUpdates() {
        if (requesting) {
            requesting = false;
            locationManager.removeUpdates(fixListener);
        }
    }

    private List<String> usableProviders() {
        List<String> wanted = new ArrayList<>();
        if (option.locationMode == AMapLocationClientOption.AMapLocationMode.Hight_Accuracy) {
            wanted.add(LocationManager.GPS_PROVIDER);
        }
        wanted.add(LocationManager.NETWORK_PROVIDER);
        List<String> usable = new ArrayList<>();
        List<String> existing = locationManager.getAllProviders();
        for (String provider : wanted) {
            if (existing.contains(provider) && locationManager.isProviderEnabled(provider)) {
                usable.add(provider);
            }
        }
        return usable;
    }

    private Location lastKnownFix(List<String> providers) {
        Location newest = null;
        for (String provider : providers) {
            Location fix = locationManager.getLastKnownLocation(provider);
            if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                newest = fix;
            }
        }
        return newest;
    }

    private void onFix(final Location fix) {
        if (!requesting) {
            return;
        }
        if (option.onceLocation) {
            stopUpdates();
        }
        final int current = session;
        if (!option.needAddress) {
            deliver(new AMapLocation(fix, null), current);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Address address = lookUpAddress(fix);
                deliver(address == null ? new AMapLocation(ERROR_NO_ADDRESS)
                        : new AMapLocation(fix, address), current);
            }
        }, "AMapLocationClient-geocoder").start();
    }

    private Address lookUpAddress(Location fix) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> found = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private void deliver(final AMapLocation location, final int fromSession) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fromSession == session && listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }
}
