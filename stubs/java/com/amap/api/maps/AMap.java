// Stand-in for the AMap 3D map SDK's AMap (no map is drawn): keeps markers, camera, zoom limits, UI settings, listeners and the
// location source; camera moves and taps on its MapView call the app's listeners back on the main thread. The places around
// the camera are shown as labels on the MapView (PoiLabels); a tap on one goes to the POI click listener.
package com.amap.api.maps;

import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.col.touch.MapGestureController;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Poi;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public static final int LOCATION_TYPE_LOCATE = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnPOIClickListener {
        void onPOIClick(Poi poi);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    /** Where a new map looks: the centre of Beijing at zoom 10. */
    private static final CameraPosition START = new CameraPosition(new LatLng(39.9042, 116.4074), 10, 0, 0);
    /** Marker icons made from a resource have no known size; taps within this box around the anchor hit them. */
    private static final int DEFAULT_ICON_PX = 48;
    private static final String STATE_KEY = "com.amap.api.maps.camera";

    private final Projection projection;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Handler poiHandler;
    private final MapGestureController gestures;
    private final PoiLabels poiLabels;
    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = START;
    private float minZoom = 3;
    private float maxZoom = 20;
    private boolean indoorMapShown;

    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private boolean sourceActive;
    private MyLocationStyle myLocationStyle;
    private int myLocationType = LOCATION_TYPE_LOCATE;
    private float myLocationRotateAngle;
    private Location myLocation;

    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;
    private OnCameraChangeListener onCameraChangeListener;
    private OnPOIClickListener onPOIClickListener;
    private OnMapTouchListener onMapTouchListener;

    /** What the map hands to the location source: each position becomes the map's own position. */
    private final LocationSource.OnLocationChangedListener locationChangedListener =
            new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Only stored: the real map also draws this position and, in
                    // LOCATION_TYPE_LOCATE, moves the camera to it, while here nothing is drawn
                    // and the camera stays put.
                    myLocation = location;
                }
            };

    AMap(View view) {
        this.projection = new Projection(this, view);
        poiHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MapGestureController.MSG_POI_CLICK && onPOIClickListener != null) {
                    onPOIClickListener.onPOIClick((Poi) msg.obj);
                }
                return true;
            }
        });
        gestures = new MapGestureController(view.getContext(), poiHandler, new MapGestureController.TapListener() {
            @Override
            public void onTap(MotionEvent event) {
                handleTap(event.getX(), event.getY());
            }
        });
        poiLabels = new PoiLabels((android.view.ViewGroup) view, projection);
        gestures.setPoiLayer(poiLabels);
    }

    public Projection getProjection() {
        return projection;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // ---- markers

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    /** The markers now on the map, in the order they were added. */
    public List<Marker> getMapScreenMarkers() {
        // The real map returns only the markers inside the current view; this stub returns every
        // marker, on screen or not.
        return new ArrayList<Marker>(markers);
    }

    // ---- camera

    public void moveCamera(CameraUpdate update) {
        changeCamera(update);
    }

    /** Moves at once; the change is reported like a move's. */
    public void animateCamera(CameraUpdate update) {
        changeCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setMinZoomLevel(float zoom) {
        minZoom = zoom;
        setCamera(camera);
    }

    public void setMaxZoomLevel(float zoom) {
        maxZoom = zoom;
        setCamera(camera);
    }

    public float getMinZoomLevel() {
        return minZoom;
    }

    public float getMaxZoomLevel() {
        return maxZoom;
    }

    public void showIndoorMap(boolean show) {
        indoorMapShown = show;
    }

    public boolean isIndoorMapShown() {
        return indoorMapShown;
    }

    private void changeCamera(CameraUpdate update) {
        setCamera(update.apply(camera));
        final CameraPosition position = camera;
        poiLabels.place();
        poiLabels.load(position.target);
        // Reported after the caller's code has run, as a drawn map reports after the next frame.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onCameraChangeListener != null) {
                    // The real map calls onCameraChange again and again while the camera moves;
                    // here it comes once, with the final position, right before
                    // onCameraChangeFinish.
                    onCameraChangeListener.onCameraChange(position);
                    onCameraChangeListener.onCameraChangeFinish(position);
                }
            }
        });
    }

    private void setCamera(CameraPosition position) {
        float zoom = Math.max(minZoom, Math.min(maxZoom, position.zoom));
        camera = new CameraPosition(position.target, zoom, position.tilt, position.bearing);
    }

    // ---- my location

    public void setLocationSource(LocationSource source) {
        if (sourceActive && locationSource != null) {
            sourceActive = false;
            locationSource.deactivate();
        }
        locationSource = source;
        updateLocationSource();
    }

    /** true activates the location source (it then calls back with positions); false deactivates it. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateLocationSource();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    private void updateLocationSource() {
        if (locationSource == null) return;
        if (myLocationEnabled && !sourceActive) {
            sourceActive = true;
            locationSource.activate(locationChangedListener);
        } else if (!myLocationEnabled && sourceActive) {
            sourceActive = false;
            locationSource.deactivate();
        }
    }

    /** The last position the location source reported, or null. */
    public Location getMyLocation() {
        return myLocation;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    public int getMyLocationType() {
        return myLocationType;
    }

    public void setMyLocationRotateAngle(float angle) {
        myLocationRotateAngle = angle;
    }

    public float getMyLocationRotateAngle() {
        return myLocationRotateAngle;
    }

    // ---- listeners

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnPOIClickListener(OnPOIClickListener listener) {
        onPOIClickListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        onMapTouchListener = listener;
    }

    // ---- touch, called by the map views

    boolean onTouchEvent(MotionEvent event) {
        if (onMapTouchListener != null) {
            onMapTouchListener.onTouch(event);
        }
        return gestures.onTouchEvent(event);
    }

    /** A tap on the top-most marker under it goes to the marker listener (unhandled: its info window opens); else to the map listener. */
    private void handleTap(float x, float y) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (hits(marker, x, y)) {
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
                return;
            }
        }
        for (Marker marker : new ArrayList<Marker>(markers)) {
            marker.hideInfoWindow();
        }
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    private boolean hits(Marker marker, float x, float y) {
        if (marker.getPosition() == null) return false;
        BitmapDescriptor icon = marker.getIcon();
        int w = icon != null && icon.getWidth() > 0 ? icon.getWidth() : DEFAULT_ICON_PX;
        int h = icon != null && icon.getHeight() > 0 ? icon.getHeight() : DEFAULT_ICON_PX;
        Point p = projection.toScreenLocation(marker.getPosition());
        float left = p.x - marker.getAnchorU() * w;
        float top = p.y - marker.getAnchorV() * h;
        return x >= left && x <= left + w && y >= top && y <= top + h;
    }

    // ---- lifecycle, called by the map views

    void saveState(Bundle outState) {
        if (outState != null) {
            outState.putDoubleArray(STATE_KEY, new double[]{camera.target.latitude, camera.target.longitude, camera.zoom});
        }
    }

    void restoreState(Bundle savedState) {
        double[] saved = savedState == null ? null : savedState.getDoubleArray(STATE_KEY);
        if (saved != null && saved.length == 3) {
            setCamera(new CameraPosition(new LatLng(saved[0], saved[1]), (float) saved[2], 0, 0));
        }
    }

    /** Stops the location source and drops the callbacks not yet delivered. */
    void destroy() {
        if (sourceActive && locationSource != null) {
            sourceActive = false;
            locationSource.deactivate();
        }
        mainHandler.removeCallbacksAndMessages(null);
        poiHandler.removeCallbacksAndMessages(null);
        poiLabels.destroy();
    }
}
