// Stand-in for the AMap search SDK's GeocodeSearch: getFromLocationAsyn asks AMap's reverse-geocoding address (the stand-in
// server names the nearest "place") and answers on the main thread with code 1000; when the service cannot be reached, with
// code 1806 and an address whose parts are all "" (callers read it unchecked).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GeocodeSearch {
    /** Coordinate type of positions already in AMap's own coordinates (the app also writes "autonavi"). */
    public static final String AMAP = "autonavi";

    private static final int NO_SERVER = 1806;
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final OnGeocodeSearchListener target = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final RegeocodeAddress address = new RegeocodeAddress();
                int code = NO_SERVER;
                try {
                    // The query's coordinate type is never sent, so every point is read as AMap
                    // coordinates, while the SDK also takes points marked as GPS.
                    Response response = CLIENT.newCall(new Request.Builder().url("http://restapi.amap.com/v3/geocode/regeo?location="
                            + query.getPoint().getLongitude() + "," + query.getPoint().getLatitude()
                            + "&radius=" + (int) query.getRadius()).build()).execute();
                    JSONObject place = JSON.parseObject(response.body().string()).getJSONObject("regeocode");
                    response.close();
                    code = 1000;
                    if (place != null) {
                        address.setFormatAddress(text(place, "formatted_address"));
                        address.setProvince(text(place, "province"));
                        address.setCity(text(place, "city"));
                        address.setDistrict(text(place, "district"));
                        address.setTownship(text(place, "township"));
                        address.setBuilding(text(place, "building"));
                    }
                } catch (Exception e) {
                    // not reachable: the address stays empty
                }
                final int rCode = code;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (target != null) {
                            target.onRegeocodeSearched(new RegeocodeResult(query, address), rCode);
                        }
                    }
                });
            }
        }, "regeo").start();
    }

    private static String text(JSONObject o, String key) {
        String v = o.getString(key);
        return v == null ? "" : v;
    }
}
