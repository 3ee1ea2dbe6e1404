// Stand-in for the AMap 3D map SDK's LocationSource: the app's position provider, activated by AMap.setMyLocationEnabled(true).
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
