// Part of the AMap 3D map SDK stand-in: Web Mercator sums shared by the camera updates and the map's screen projection.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

final class MapMath {
    /** Side of the whole world in pixels at zoom 0. */
    static final double TILE = 256.0;
    private static final double MAX_LAT = 85.05112878;

    private MapMath() {
    }

    /** World pixels per world unit at this zoom. */
    static double worldSize(float zoom) {
        return TILE * Math.pow(2, zoom);
    }

    /** Longitude to world x in [0, 1]. */
    static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude to world y in [0, 1], north at 0. */
    static double y(double latitude) {
        double s = Math.sin(Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, latitude))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    static LatLng toLatLng(double x, double y) {
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(lat, x * 360.0 - 180.0);
    }

    static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
