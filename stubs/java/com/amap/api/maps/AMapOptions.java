// Stand-in for the AMap 3D map SDK's AMapOptions: only the logo position constant the app uses (the app also writes 2 as a literal).
package com.amap.api.maps;

public final class AMapOptions {
    public static final int LOGO_POSITION_BOTTOM_RIGHT = 2;

    /**
     * Private here, but apps create AMap's AMapOptions with new to configure a map view.
     */
    private AMapOptions() {
    }
}
