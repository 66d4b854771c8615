// Stand-in for the AMap SDK's MyLocationStyle: how the map shows the device's own location. The
// type says what the camera does with the fixes: 0 shows the dot only, LOCATION_TYPE_LOCATE (1)
// centres on the first fix, 2 and above keep centring on each fix. The map reads the type and the
// icon through the getters. This map draws no accuracy circle, so its colours are accepted and not
// used.
package com.amap.api.maps.model;

public final class MyLocationStyle {
    public static final int LOCATION_TYPE_LOCATE = 1;

    private int myLocationType = LOCATION_TYPE_LOCATE;
    private BitmapDescriptor myLocationIcon;

    public MyLocationStyle myLocationType(int type) {
        myLocationType = type;
        return this;
    }

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        myLocationIcon = icon;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        return this;
    }

    public int getMyLocationType() {
        return myLocationType;
    }

    public BitmapDescriptor getMyLocationIcon() {
        return myLocationIcon;
    }
}
