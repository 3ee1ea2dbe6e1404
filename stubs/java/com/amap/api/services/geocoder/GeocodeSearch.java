// Stand-in for the AMap search SDK's GeocodeSearch. No server can be had, so getFromLocationAsyn answers on the main thread with error
// code 1806 and a result whose address parts are all "" (callers read it unchecked and place their marker without a title).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GeocodeSearch {
    /** Coordinate type of positions already in AMap's own coordinates (the app also writes "autonavi"). */
    public static final String AMAP = "autonavi";

    private static final int NO_SERVER = 1806;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        // Nothing to set up: no server is used.
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        final OnGeocodeSearchListener target = listener;
        final RegeocodeResult result = new RegeocodeResult(query, new RegeocodeAddress());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onRegeocodeSearched(result, NO_SERVER);
                }
            }
        });
    }
}
