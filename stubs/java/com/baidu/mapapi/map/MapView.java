// Stand-in for the Baidu map SDK's MapView: a FrameLayout that owns one BaiduMap (no tiles are drawn). Its children are the map
// surface (0) and the logo (1), which the app removes; an info window's view is added over them. Taps go to the BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final int touchSlop;
    private InfoWindow infoWindow;
    private float downX;
    private float downY;
    private boolean tracking;

    public MapView(Context context) {
        this(context, new BaiduMapOptions());
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        addChildren(context);
    }

    /**
     * The options are ignored here, so no compass, zoom buttons or scale bar is ever added, while
     * the Baidu MapView shows or hides them as set.
     */
    public MapView(Context context, BaiduMapOptions options) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        addChildren(context);
    }

    private void addChildren(Context context) {
        View surface = new View(context);
        addView(surface, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View logo = new View(context);
        logo.setContentDescription("map logo");
        int size = (int) (24 * context.getResources().getDisplayMetrics().density);
        addView(logo, new LayoutParams(size * 3, size, Gravity.BOTTOM | Gravity.START));
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Empty here, as is onPause, whereas in the Baidu SDK these resume and pause the map's
     * drawing.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    /** Takes the info window off the map. */
    public void onDestroy() {
        map.hideInfoWindow();
    }

    void showInfoView(InfoWindow window) {
        infoWindow = window;
        addView(window.view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (infoWindow != null && child == infoWindow.view) {
            infoWindow = null;
        }
    }

    /** Places the info window's view centred above its position, raised by its yOffset. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (infoWindow != null && infoWindow.position != null) {
            View v = infoWindow.view;
            Point p = map.getProjection().toScreenLocation(infoWindow.position);
            int l = p.x - v.getMeasuredWidth() / 2;
            int t = p.y - v.getMeasuredHeight() - infoWindow.yOffset;
            v.layout(l, t, l + v.getMeasuredWidth(), t + v.getMeasuredHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                tracking = true;
                break;
            // A move only cancels the tap; unlike the Baidu MapView, a drag or pinch never pans or
            // zooms the map.
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    tracking = false;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
            case MotionEvent.ACTION_UP:
                if (tracking) {
                    tracking = false;
                    map.handleTap((int) event.getX(), (int) event.getY());
                }
                break;
            default:
                break;
        }
        return true;
    }
}
