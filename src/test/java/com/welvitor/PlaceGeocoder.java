package com.welvitor;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Test geocoder behind the geocoder stand-in: names every point PLACE in district 330106 but the
 * one at sea (SEA_LAT), for which it finds no place, and knows where the city 杭州市 is. Use with @Config(shadows = PlaceGeocoder.class).
 */
@Implements(Geocoder.class)
public class PlaceGeocoder {

    public static final String PLACE = "龙井路桥";
    public static final double CITY_LAT = 30.2741, CITY_LNG = 120.1551;
    public static final double SEA_LAT = 29.5;

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lng, int max) {
        if (lat == SEA_LAT) {
            return Collections.emptyList();
        }
        Address address = new Address(Locale.CHINA);
        address.setLatitude(lat);
        address.setLongitude(lng);
        address.setFeatureName(PLACE);
        Bundle extras = new Bundle();
        extras.putString("adcode", "330106");
        address.setExtras(extras);
        return Collections.singletonList(address);
    }

    @Implementation
    protected void getFromLocation(double lat, double lng, int max, Geocoder.GeocodeListener listener) {
        listener.onGeocode(getFromLocation(lat, lng, max));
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
}
