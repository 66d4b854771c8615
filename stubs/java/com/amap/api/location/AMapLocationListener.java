// Stand-in for the AMap SDK's AMapLocationListener: receives each location (or failure) that an
// AMapLocationClient hands on.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
