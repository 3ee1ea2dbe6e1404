// Stand-in for the Baidu map SDK's Projection: converts between positions and points of the MapView under the current centre and zoom.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    private static final double MAX_LAT = 85.05112878;
    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng position) {
        double size = worldSize();
        double dx = (x(position.longitude) - x(map.center.longitude)) * size;
        double dy = (y(position.latitude) - y(map.center.latitude)) * size;
        return new Point((int) Math.round(map.view.getWidth() / 2.0 + dx), (int) Math.round(map.view.getHeight() / 2.0 + dy));
    }

    public LatLng fromScreenLocation(Point point) {
        double size = worldSize();
        double wx = x(map.center.longitude) + (point.x - map.view.getWidth() / 2.0) / size;
        double wy = y(map.center.latitude) + (point.y - map.view.getHeight() / 2.0) / size;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
        return new LatLng(lat, wx * 360.0 - 180.0);
    }

    /** Web Mercator: the world is 256 * 2^zoom pixels wide. */
    private double worldSize() {
        return 256.0 * Math.pow(2, map.zoom);
    }

    private static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    private static double y(double latitude) {
        double s = Math.sin(Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, latitude))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
}
