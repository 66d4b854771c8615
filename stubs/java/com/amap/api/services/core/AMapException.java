// Stand-in for the AMap search SDK's AMapException: only the result code of a successful search,
// the code that GeocodeSearch's stand-in hands its listener on success.
package com.amap.api.services.core;

public class AMapException {
    public static final int CODE_AMAP_SUCCESS = 1000;
}
