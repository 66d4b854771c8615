// Stand-in for the AMap search SDK's RegeocodeQuery: a point to describe, and the radius in metres
// within which named places count. The stand-in has one coordinate system, so the type of the
// coordinates is accepted and not used.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private final LatLonPoint point;
    private final float radius;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
    }

    LatLonPoint point() {
        return point;
    }

    float radius() {
        return radius;
    }
}
