// Part of the AMap 3D map SDK stand-in: the map's points of interest. After each camera move the map asks AMap's place
// service (the stand-in server answers from its "place" records) for the places around its centre and shows each name as a
// label at its position; a tap on a label is a tap on that POI.
package com.amap.api.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.col.touch.MapGestureController;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

final class PoiLabels implements MapGestureController.PoiLayer {
    /** Places this far from the centre (metres) are drawn. */
    private static final int RADIUS = 2000;
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final ViewGroup view;
    private final Projection projection;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<TextView> labels = new ArrayList<TextView>();
    private boolean destroyed;

    PoiLabels(ViewGroup view, Projection projection) {
        this.view = view;
        this.projection = projection;
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                place();
            }
        });
    }

    /** Loads the places around the centre in the background and shows them when they come. */
    void load(final LatLng center) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Poi> found = new ArrayList<Poi>();
                try {
                    Response response = CLIENT.newCall(new Request.Builder().url("http://restapi.amap.com/v3/place/around?location="
                            + center.longitude + "," + center.latitude + "&radius=" + RADIUS).build()).execute();
                    JSONArray pois = JSON.parseObject(response.body().string()).getJSONArray("pois");
                    response.close();
                    for (int i = 0; pois != null && i < pois.size(); i++) {
                        JSONObject p = pois.getJSONObject(i);
                        found.add(new Poi(p.getString("title"), new LatLng(p.getDoubleValue("latitude"), p.getDoubleValue("longitude")), p.getString("id")));
                    }
                } catch (Exception e) {
                    return; // no place service: the map shows no places
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        show(found);
                    }
                });
            }
        }, "map places").start();
    }

    private void show(List<Poi> pois) {
        if (destroyed) return;
        for (TextView label : labels) {
            view.removeView(label);
        }
        labels.clear();
        for (Poi poi : pois) {
            TextView label = new TextView(view.getContext());
            label.setText(poi.getName());
            label.setTag(poi);
            view.addView(label, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            labels.add(label);
        }
        place();
    }

    /** Centres each label on its place under the current camera. */
    void place() {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (TextView label : labels) {
            label.measure(unspecified, unspecified);
            Point p = projection.toScreenLocation(((Poi) label.getTag()).getCoordinate());
            label.setTranslationX(p.x - label.getMeasuredWidth() / 2f);
            label.setTranslationY(p.y - label.getMeasuredHeight() / 2f);
        }
    }

    @Override
    public Poi poiAt(int x, int y) {
        for (int i = labels.size() - 1; i >= 0; i--) {
            TextView label = labels.get(i);
            float left = label.getTranslationX();
            float top = label.getTranslationY();
            if (x >= left && x <= left + label.getMeasuredWidth() && y >= top && y <= top + label.getMeasuredHeight()) {
                return (Poi) label.getTag();
            }
        }
        return null;
    }

    void destroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
