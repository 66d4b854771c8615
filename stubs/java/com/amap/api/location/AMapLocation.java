// Stand-in for the AMap SDK's AMapLocation: an Android Location plus the outcome of the request
// (error code 0 on success) and the place found for it by android.location.Geocoder: the POI name
// is the Address's feature name, the city its locality, and the area code the "adcode" string in
// its extras (Android's Address has no field for it). Each is empty when not known.
package com.amap.api.location;

import android.location.Address;
import android.location.Location;
import android.os.Bundle;

public class AMapLocation extends Location {
    private final int errorCode;
    private final String poiName;
    private final String city;
    private final String adCode;

    /** A fix, with the place from the address when there is one. */
    AMapLocation(Location fix, Address address) {
        super(fix);
        errorCode = 0;
        if (address == null) {
            poiName = "";
            city = "";
            adCode = "";
        } else {
            Bundle extras = address.getExtras();
            poiName = orEmpty(address.getFeatureName());
            city = orEmpty(address.getLocality());
            adCode = extras == null ? "" : orEmpty(extras.getString("adcode"));
        }
    }

    /** A failed request. */
    AMapLocation(int errorCode) {
        super("");
        this.errorCode = errorCode;
        poiName = "";
        city = "";
        adCode = "";
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getPoiName() {
        return poiName;
    }

    public String getCity() {
        return city;
    }

    public String getAdCode() {
        return adCode;
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
