// Stand-in for the AMap SDK's UiSettings: switches the map's zoom buttons (shown by default) and
// its my-location button (hidden by default). The stand-in map has no rotate or tilt gesture, so
// those switches have nothing to turn on or off.
package com.amap.api.maps;

public final class UiSettings {
    private final AMap map;

    UiSettings(AMap map) {
        this.map = map;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        map.showZoomControls(enabled);
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        map.showMyLocationButton(enabled);
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }
}
