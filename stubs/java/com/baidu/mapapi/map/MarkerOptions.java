// Stand-in for the Baidu map SDK's MarkerOptions: a fluent holder of a marker's position and icon for BaiduMap.addOverlay.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class MarkerOptions extends OverlayOptions {
    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    @Override
    Overlay createOverlay(List<Overlay> map) {
        if (position == null) throw new IllegalStateException("marker position not set");
        return new Marker(map, position, icon);
    }
}
