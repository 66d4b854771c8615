/*
 * Centres an AMap view on a place found by geocoding. moveCityPoint starts an asynchronous geocode
 * search for the given name. When a successful result arrives, it animates the supplied map to the
 * first match at zoom level 13.
 */
package com.welvitor.utils;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;

public class MapUtil {

    public static void moveCityPoint(Context context, String adCode, AMap aMap) {

        // An empty or null adCode falls back to a fixed city name; whichever value is chosen
        // becomes the search text.
        String cityName = TextUtils.isEmpty(adCode) ? "北京市" : adCode;
        GeocodeSearch geocoderSearch = new GeocodeSearch(context);
        geocoderSearch
                .setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                    @Override
                    public void onRegeocodeSearched(RegeocodeResult regeocodeResult,
                                                    int rCode) {

                    }

                    @Override
                    public void onGeocodeSearched(GeocodeResult result,
                                                  int rCode) {
                        // On any other result code, or an empty result list, the callback does
                        // nothing and the map keeps its current view.
                        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                            if (result != null && result.getGeocodeAddressList() != null
                                    && result.getGeocodeAddressList().size() > 0) {
                                // Only the first match is used when the search returns several.
                                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                                double latitude = address.getLatLonPoint().getLatitude();
                                double longitude = address.getLatLonPoint().getLongitude();
                                CameraUpdate mCameraUpdate = CameraUpdateFactory
                                        .newLatLngZoom(
                                                new LatLng(latitude, longitude),
                                                13);
                                aMap.animateCamera(mCameraUpdate);
                            }
                        }
                    }
                });
        // name表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode
        GeocodeQuery query = new GeocodeQuery(cityName.trim(),
                "29");
        // Returns at once; the camera moves later in onGeocodeSearched, which holds the aMap
        // reference until then.
        geocoderSearch.getFromLocationNameAsyn(query);

    }
}
