// Stand-in for the Baidu map SDK's OnGetGeoCoderResultListener: receives address-to-position and position-to-address results.
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
