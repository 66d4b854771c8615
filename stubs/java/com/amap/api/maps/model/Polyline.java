// Stand-in for the AMap SDK's Polyline: a line through points on the map, copied from its
// PolylineOptions when added. The map that adds it (AMap) subclasses it to draw it; the protected
// members are that link and nothing else uses them.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public abstract class Polyline {
    private final float width;
    private final int color;
    private final boolean dottedLine;
    private List<LatLng> points;

    protected Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.points);
        width = options.width;
        color = options.color;
        dottedLine = options.dottedLine;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        onPointsChanged();
    }

    protected final float width() {
        return width;
    }

    protected final int color() {
        return color;
    }

    protected final boolean dottedLine() {
        return dottedLine;
    }

    protected abstract void onPointsChanged();
}
