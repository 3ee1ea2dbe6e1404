// Stand-in for the AMap 3D map SDK's Projection: converts between positions and points of the map view under the current camera.
package com.amap.api.maps;

import android.graphics.Point;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
    private final AMap map;
    private final View view;

    Projection(AMap map, View view) {
        this.map = map;
        this.view = view;
    }

    /**
     * Ignores the camera's tilt and bearing here, as fromScreenLocation does too, while AMap's
     * Projection takes both into account.
     */
    public Point toScreenLocation(LatLng position) {
        CameraPosition camera = map.getCameraPosition();
        double size = MapMath.worldSize(camera.zoom);
        double dx = (MapMath.x(position.longitude) - MapMath.x(camera.target.longitude)) * size;
        double dy = (MapMath.y(position.latitude) - MapMath.y(camera.target.latitude)) * size;
        return new Point((int) Math.round(view.getWidth() / 2.0 + dx), (int) Math.round(view.getHeight() / 2.0 + dy));
    }

    public LatLng fromScreenLocation(Point point) {
        CameraPosition camera = map.getCameraPosition();
        double size = MapMath.worldSize(camera.zoom);
        double wx = MapMath.x(camera.target.longitude) + (point.x - view.getWidth() / 2.0) / size;
        double wy = MapMath.y(camera.target.latitude) + (point.y - view.getHeight() / 2.0) / size;
        return MapMath.toLatLng(wx, wy);
    }
}
