// Stand-in for the AMap SDK's CameraUpdateFactory: camera changes to a point, a zoom, a whole
// CameraPosition, or a fit of LatLngBounds into the map with padding in pixels.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return changeLatLng(target);
    }

    /** Moves to the point and keeps the zoom. */
    public static CameraUpdate changeLatLng(final LatLng target) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return new CameraPosition(target, current.zoom, current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return new CameraPosition(target, zoom, current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return new CameraPosition(current.target, zoom, current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return newLatLngBoundsRect(bounds, padding, padding, padding, padding);
    }

    /** The largest zoom at which the bounds fit inside the map less the four paddings. */
    public static CameraUpdate newLatLngBoundsRect(final LatLngBounds bounds, final int paddingLeft,
            final int paddingRight, final int paddingTop, final int paddingBottom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float density) {
                if (width <= 0 || height <= 0) {
                    return null;
                }
                double west = Mercator.x(bounds.southwest.longitude);
                double east = Mercator.x(bounds.northeast.longitude);
                double north = Mercator.y(bounds.northeast.latitude);
                double south = Mercator.y(bounds.southwest.latitude);
                double roomX = Math.max(1, width - paddingLeft - paddingRight);
                double roomY = Math.max(1, height - paddingTop - paddingBottom);
                double worldAtZoomZero = Mercator.worldSize(0, density);
                // A span of 0 gives an infinite scale, so a single point ends at the largest zoom.
                double scale = Math.min(roomX / ((east - west) * worldAtZoomZero),
                        roomY / ((south - north) * worldAtZoomZero));
                float zoom = AMap.clampZoom((float) (Math.log(scale) / Math.log(2)));
                // The middle of the bounds goes to the middle of the padded area.
                double world = Mercator.worldSize(zoom, density);
                double centreX = (west + east) / 2 - (paddingLeft - paddingRight) / 2.0 / world;
                double centreY = (north + south) / 2 - (paddingTop - paddingBottom) / 2.0 / world;
                LatLng target = new LatLng(Mercator.latitude(centreY), Mercator.longitude(centreX));
                return new CameraPosition(target, zoom, current.tilt, current.bearing);
            }
        };
    }
}
