// Stand-in for the AMap location SDK's AMapLocationClient: keeps its listener and option and whether it is started. There is no
// positioning device, so no fix ever arrives by itself: a test delivers one by calling the listener's onLocationChanged.
package com.amap.api.location;

import android.content.Context;

public class AMapLocationClient {
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;
    private boolean destroyed;

    public AMapLocationClient(Context context) {
        // Nothing to set up: no positioning service is used.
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

    /** Marks the client started; nothing else happens, as no fix can be had. Does nothing after onDestroy. */
    public void startLocation() {
        if (!destroyed) {
            started = true;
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
