// Stand-in for the AMap location SDK's AMapLocationClient: on startLocation it reports the device's last known position from
// Android's location service, with its place asked of AMap's reverse-geocoding address, to its listener on the main thread
// (nothing when the device knows no position or the permission is missing).
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AMapLocationClient {
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;
    private boolean destroyed;
    private final Context context;

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public AMapLocationListener getLocationListener() {
        return listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public AMapLocationClientOption getLocationOption() {
        return option;
    }

    /** Starts the client and reports the device's position, if it knows one. Does nothing after onDestroy. */
    public void startLocation() {
        if (destroyed) {
            return;
        }
        // The real client keeps reporting fixes at the option's interval until stopLocation,
        // unless the option asks for a single fix; this stub reports at most once per call and
        // ignores the option.
        started = true;
        final AMapLocation fix = deviceLocation();
        // The real client still calls the listener when it gets no position, with a non-zero error
        // code; this stub calls nothing here or when the permission is missing.
        if (fix == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                addPlace(fix);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (started && listener != null) {
                            listener.onLocationChanged(fix);
                        }
                    }
                });
            }
        }, "location").start();
    }

    /** Asks AMap's reverse geocoding for the place of the fix; without an answer the fix has no place. */
    private static void addPlace(AMapLocation fix) {
        try {
            Response response = new OkHttpClient().newCall(new Request.Builder().url(
                    "http://restapi.amap.com/v3/geocode/regeo?location=" + fix.getLongitude() + "," + fix.getLatitude()).build()).execute();
            JSONObject place = new JSONObject(response.body().string()).optJSONObject("regeocode");
            response.close();
            if (place != null) {
                fix.setCity(place.optString("city"));
                fix.setDistrict(place.optString("district"));
                fix.setAddress(place.optString("formatted_address"));
            }
        } catch (Exception e) {
            // no place known
        }
    }

    private AMapLocation deviceLocation() {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last == null) {
                last = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (last == null) {
                return null;
            }
            return new AMapLocation(last);
        } catch (SecurityException e) {
            return null;
        }
    }

    public void stopLocation() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** Stops the client for good and drops its listener. */
    public void onDestroy() {
        started = false;
        destroyed = true;
        listener = null;
    }
}
