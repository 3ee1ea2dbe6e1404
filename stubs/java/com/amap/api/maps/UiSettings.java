// Stand-in for the AMap 3D map SDK's UiSettings: keeps the map's control and gesture switches and the logo position.
package com.amap.api.maps;

/**
 * Zoom controls, tilt gestures and rotate gestures start enabled, the other switches start
 * disabled, and the logo position starts at 0. Each setter only stores its value for the getters.
 */
public final class UiSettings {
    private boolean zoomControlsEnabled = true;
    private boolean tiltGesturesEnabled = true;
    private boolean rotateGesturesEnabled = true;
    private boolean myLocationButtonEnabled;
    private boolean compassEnabled;
    private boolean indoorSwitchEnabled;
    private int logoPosition;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }

    public boolean isTiltGesturesEnabled() {
        return tiltGesturesEnabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGesturesEnabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public void setIndoorSwitchEnabled(boolean enabled) {
        indoorSwitchEnabled = enabled;
    }

    public boolean isIndoorSwitchEnabled() {
        return indoorSwitchEnabled;
    }

    public void setLogoPosition(int position) {
        logoPosition = position;
    }

    public int getLogoPosition() {
        return logoPosition;
    }
}
