// Stand-in for the AMap SDK's AMapLocationClientOption: how an AMapLocationClient asks for
// locations. Hight_Accuracy uses the GPS and network providers, Battery_Saving the network
// provider only. By default the client keeps locating (every 2 s), looks up the address, and
// starts with the last known fix when there is one.
package com.amap.api.location;

public class AMapLocationClientOption {
    static final long INTERVAL_MS = 2000;

    public enum AMapLocationMode {
        Battery_Saving,
        Hight_Accuracy
    }

    AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    boolean onceLocation;
    boolean needAddress = true;
    boolean locationCacheEnable = true;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        locationMode = mode;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        onceLocation = once;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean need) {
        needAddress = need;
        return this;
    }

    public AMapLocationClientOption setLocationCacheEnable(boolean enable) {
        locationCacheEnable = enable;
        return this;
    }
}
