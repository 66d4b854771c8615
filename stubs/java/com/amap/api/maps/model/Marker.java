// Stand-in for the AMap SDK's Marker: a point on the map with an icon, a z-index, an optional
// title and an object the app attaches. The map that adds it (AMap) subclasses it to draw it and
// to show its info window; the protected members are that link and nothing else uses them.
package com.amap.api.maps.model;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public abstract class Marker {
    private final LatLng position;
    private final float anchorU;
    private final float anchorV;
    private final String title;
    private BitmapDescriptor icon;
    private float zIndex;
    private Object object;
    private boolean removed;

    protected Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        if (!removed) {
            onAppearanceChanged();
        }
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        if (!removed) {
            onAppearanceChanged();
        }
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public void showInfoWindow() {
        if (!removed) {
            onShowInfoWindow();
        }
    }

    public void hideInfoWindow() {
        if (!removed) {
            onHideInfoWindow();
        }
    }

    public boolean isInfoWindowShown() {
        return !removed && infoWindowShown();
    }

    public void remove() {
        if (!removed) {
            removed = true;
            onRemove();
        }
    }

    /** The icon, or null when the marker was given none. */
    protected final Drawable iconDrawable(Resources resources) {
        return icon == null ? null : icon.toDrawable(resources);
    }

    protected final float anchorU() {
        return anchorU;
    }

    protected final float anchorV() {
        return anchorV;
    }

    protected final String title() {
        return title;
    }

    protected final float zIndex() {
        return zIndex;
    }

    protected abstract void onAppearanceChanged();

    protected abstract void onShowInfoWindow();

    protected abstract void onHideInfoWindow();

    protected abstract boolean infoWindowShown();

    protected abstract void onRemove();
}
