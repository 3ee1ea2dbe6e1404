/*
 * Runnable that resolves a touch position to a POI through the controller, then either posts that
 * POI to the controller's handler or falls back to the controller's ordinary tap handling for the
 * same event.
 */
package com.amap.api.col.touch;

import android.os.Message;
import android.view.MotionEvent;

import com.amap.api.maps.model.Poi;

final class PoiLookupTask implements Runnable {
    final MapGestureController controller;
    final MotionEvent event;

    PoiLookupTask(MapGestureController controller, MotionEvent event) {
        this.controller = controller;
        this.event = event;
    }

    @Override
    public final void run() {
        try {
            Message message = Message.obtain();
            Poi poi = MapGestureController.findPoiAt(this.controller, (int)this.event.getX(), (int)this.event.getY());
            // Without a POI layer, a found POI is ignored and the event is treated as a plain tap.
            if (this.controller.poiLayer != null) {
                if (poi != null) {
                    message.what = 20;
                    message.obj = poi;
                    this.controller.handler.sendMessage(message);
                } else {
                    MapGestureController.handleTapEvent(this.controller, this.event);
                }
            } else {
                MapGestureController.handleTapEvent(this.controller, this.event);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
