/*
 * Runnable that, when run, calls the controller's static resetGesture with the controller passed
 * at construction.
 */
package com.amap.api.col.touch;

final class ResetGestureTask implements Runnable {
    final MapGestureController controller;

    ResetGestureTask(MapGestureController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        MapGestureController.resetGesture(this.controller);
    }
}
