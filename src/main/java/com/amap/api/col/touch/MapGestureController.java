package com.amap.api.col.touch;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.amap.api.maps.model.Poi;

/**
 * Turns the touch events of a map view into taps. A tap (finger down and up again without moving
 * past the touch slop, one finger only) is looked up by a PoiLookupTask posted to the handler: a POI
 * of the poi layer under the finger is sent to the handler as message MSG_POI_CLICK with the Poi in
 * obj; no poi layer, or no POI there, hands the tap to the tap listener. Every gesture ends with a
 * ResetGestureTask that clears the tracking state.
 */
public final class MapGestureController {

    /** The handler message that carries a tapped POI (message.obj is the Poi). */
    public static final int MSG_POI_CLICK = 20;

    /** Finds the POI drawn at a view point, or returns null. */
    public interface PoiLayer {
        Poi poiAt(int x, int y);
    }

    /** Receives the taps that hit no POI. */
    public interface TapListener {
        void onTap(MotionEvent event);
    }

    /** May be null: the map then draws no POIs and every tap goes to the tap listener. */
    PoiLayer poiLayer;
    final Handler handler;
    private final TapListener tapListener;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean tracking;

    public MapGestureController(Context context, Handler handler, TapListener tapListener) {
        this.handler = handler;
        this.tapListener = tapListener;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPoiLayer(PoiLayer poiLayer) {
        this.poiLayer = poiLayer;
    }

    /** Feeds one touch event of the map view; always consumes it. */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                tracking = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking && !withinSlop(event)) {
                    tracking = false;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                tracking = false;
                break;
            case MotionEvent.ACTION_UP:
                if (tracking && withinSlop(event)) {
                    // The framework recycles the event after dispatch, so the task gets a copy.
                    handler.post(new PoiLookupTask(this, MotionEvent.obtain(event)));
                }
                handler.post(new ResetGestureTask(this));
                break;
            case MotionEvent.ACTION_CANCEL:
                handler.post(new ResetGestureTask(this));
                break;
            default:
                break;
        }
        return true;
    }

    private boolean withinSlop(MotionEvent event) {
        return Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop;
    }

    static Poi findPoiAt(MapGestureController controller, int x, int y) {
        PoiLayer layer = controller.poiLayer;
        return layer == null ? null : layer.poiAt(x, y);
    }

    static void handleTapEvent(MapGestureController controller, MotionEvent event) {
        if (controller.tapListener != null) {
            controller.tapListener.onTap(event);
        }
    }

    static void resetGesture(MapGestureController controller) {
        controller.tracking = false;
    }
}
