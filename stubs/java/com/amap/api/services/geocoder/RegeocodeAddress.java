// Stand-in for the AMap search SDK's RegeocodeAddress: what a reverse geocode found at a point:
// the named places within the query's radius, nearest first as the Geocoder gave them, and the
// area code (the "adcode" string in the first Address's extras, else empty).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.List;

public class RegeocodeAddress {
    private final List<PoiItem> pois;
    private final String adCode;

    RegeocodeAddress(List<PoiItem> pois, String adCode) {
        this.pois = pois;
        this.adCode = adCode;
    }

    public List<PoiItem> getPois() {
        return pois;
    }

    public String getAdCode() {
        return adCode;
    }
}
