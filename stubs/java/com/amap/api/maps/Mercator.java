// Part of the AMap SDK stand-in (no SDK counterpart): the Web-Mercator arithmetic that the map
// stand-in uses to place points on screen and to fit its camera. x and y run from 0 to 1 across the
// whole world; at zoom z the world is 256 * 2^z dp wide.
package com.amap.api.maps;

final class Mercator {
    private static final double MAX_LATITUDE = 85.05112878;
    private static final double TILE_SIZE_DP = 256;

    private Mercator() {
    }

    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    static double y(double latitude) {
        double clamped = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double sin = Math.sin(Math.toRadians(clamped));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360 - 180;
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    /** The width of the whole world in pixels at this zoom. */
    static double worldSize(float zoom, float density) {
        return TILE_SIZE_DP * density * Math.pow(2, zoom);
    }
}
