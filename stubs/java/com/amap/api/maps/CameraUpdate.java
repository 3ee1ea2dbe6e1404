// Stand-in for the AMap 3D map SDK's CameraUpdate: a camera move made by CameraUpdateFactory, worked out against the current camera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    /** The camera after this update; zoom limits are applied by the map. */
    CameraPosition apply(CameraPosition current) {
        if (bounds == null) {
            return new CameraPosition(target, zoom, current.tilt, current.bearing);
        }
        double west = MapMath.x(bounds.southwest.longitude);
        double east = MapMath.x(bounds.northeast.longitude);
        double north = MapMath.y(bounds.northeast.latitude);
        double south = MapMath.y(bounds.southwest.latitude);
        LatLng center = MapMath.toLatLng((west + east) / 2, (north + south) / 2);
        double availableW = Math.max(1, width - 2 * padding);
        double availableH = Math.max(1, height - 2 * padding);
        double z = Double.MAX_VALUE;
        if (east - west > 0) z = Math.min(z, MapMath.log2(availableW / (MapMath.TILE * (east - west))));
        if (south - north > 0) z = Math.min(z, MapMath.log2(availableH / (MapMath.TILE * (south - north))));
        // A single point keeps the largest zoom; the map lowers it to its max zoom level.
        float fit = z == Double.MAX_VALUE ? Float.MAX_VALUE : (float) z;
        return new CameraPosition(center, fit, current.tilt, current.bearing);
    }
}
