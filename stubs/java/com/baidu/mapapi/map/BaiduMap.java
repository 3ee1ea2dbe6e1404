// Stand-in for the Baidu map SDK's BaiduMap (no map is drawn): keeps overlays, centre, zoom limits, own-position data, the info
// window (shown as a child of the MapView) and listeners; taps on the MapView go to the marker or map click listener.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.graphics.Bitmap;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** Markers without an icon bitmap are hit within this box above their position. */
    private static final int DEFAULT_ICON_PX = 48;

    final MapView view;
    /** Where a new map looks: the centre of Beijing at zoom 12. */
    LatLng center = new LatLng(39.915, 116.404);
    float zoom = 12;
    private float minZoom = 4;
    private float maxZoom = 21;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final Projection projection = new Projection(this);
    private boolean myLocationEnabled;
    private MyLocationData locationData;
    private InfoWindow infoWindow;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay(overlays);
        overlays.add(overlay);
        return overlay;
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        overlays.clear();
        hideInfoWindow();
    }

    public Projection getProjection() {
        return projection;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    /** Arguments are the largest zoom first, then the smallest. */
    public void setMaxAndMinZoomLevel(float max, float min) {
        maxZoom = max;
        minZoom = min;
        zoom = Math.max(minZoom, Math.min(maxZoom, zoom));
        view.requestLayout();
    }

    public float getMaxZoomLevel() {
        return maxZoom;
    }

    public float getMinZoomLevel() {
        return minZoom;
    }

    /** Moves the centre at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        if (update != null && update.target != null) {
            center = update.target;
            view.requestLayout();
        }
    }

    /** Shows the window's view over the map above its position; it replaces a window already shown. */
    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        view.showInfoView(window);
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            view.removeView(infoWindow.view);
            infoWindow = null;
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /** A tap on the top-most marker under it goes to the marker listener; else to the map listener. */
    void handleTap(int x, int y) {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay overlay = overlays.get(i);
            if (overlay instanceof Marker && hits((Marker) overlay, x, y)) {
                if (onMarkerClickListener != null) {
                    onMarkerClickListener.onMarkerClick((Marker) overlay);
                }
                return;
            }
        }
        // onMapPoiClick is never called here, whereas the Baidu SDK calls it when a tap lands on a
        // point-of-interest label.
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
        }
    }

    private boolean hits(Marker marker, int x, int y) {
        Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
        int w = icon != null ? icon.getWidth() : DEFAULT_ICON_PX;
        int h = icon != null ? icon.getHeight() : DEFAULT_ICON_PX;
        Point p = projection.toScreenLocation(marker.getPosition());
        return x >= p.x - w / 2 && x <= p.x + w - w / 2 && y >= p.y - h && y <= p.y;
    }
}
