// Stand-in for the AMap SDK's CameraUpdate: a change of the map's camera made by
// CameraUpdateFactory, worked out against the camera and the map's size when it is applied.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /**
     * The camera after this update, or null when the update needs the map's size and the map has
     * not been laid out yet.
     */
    abstract CameraPosition apply(CameraPosition current, int width, int height, float density);
}
