package com.welvitor.home;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.maps.MapView;
import com.welvitor.R;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/**
 * Reads what the map stand-in shows: its markers (image views, in the order they were added),
 * each one's icon and the open info window.
 */
final class MapProbe {
    /** The point the test geocoder gives for 杭州市. */
    static final double CITY_LAT = 30.2741, CITY_LNG = 120.1551;

    private MapProbe() {
    }

    static MapView map(Activity activity) {
        return activity.findViewById(R.id.map_view);
    }

    static List<ImageView> markers(MapView map) {
        List<ImageView> markers = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i) instanceof ImageView) {
                markers.add((ImageView) map.getChildAt(i));
            }
        }
        return markers;
    }

    static int icon(ImageView marker) {
        return shadowOf(marker.getDrawable()).getCreatedFromResId();
    }

    /** The info window (the map's child that holds a name_text), or null when none is open. */
    static View infoWindow(MapView map) {
        View view = map.findViewById(R.id.name_text);
        while (view != null && view.getParent() != map) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** A geocoder that knows the city and names every point 龙井路桥. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
            if (!"杭州市".equals(name)) {
                listener.onGeocode(Collections.emptyList());
                return;
            }
            Address address = new Address(Locale.CHINA);
            address.setLatitude(CITY_LAT);
            address.setLongitude(CITY_LNG);
            listener.onGeocode(Collections.singletonList(address));
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address address = new Address(Locale.CHINA);
            address.setLatitude(lat);
            address.setLongitude(lng);
            address.setFeatureName("龙井路桥");
            return Collections.singletonList(address);
        }
    }

    static void clickWindow(MapView map) {
        infoWindow(map).performClick();
    }
}
