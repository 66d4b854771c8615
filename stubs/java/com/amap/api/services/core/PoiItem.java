// Stand-in for the AMap search SDK's PoiItem: a named place near a reverse-geocoded point, made by
// GeocodeSearch from an android.location.Address's feature name.
package com.amap.api.services.core;

public class PoiItem {
    private final String title;

    public PoiItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return title;
    }
}
