// Stand-in for the AMap search SDK's PoiSearch: asks AMap's place-search address over HTTP and answers on the
// main thread; when the search service cannot be reached, an empty PoiResult (or null) with code 1806.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PoiSearch {
    /** The error code every search reports: the server cannot be reached. */
    private static final int NO_SERVER = 1806;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String queryString;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;
        private boolean cityLimit;
        private boolean requireSubPois;

        public Query(String queryString, String category, String city) {
            this.queryString = queryString;
            this.category = category;
            this.city = city;
        }

        public String getQueryString() {
            return queryString;
        }

        public String getCategory() {
            return category;
        }

        public String getCity() {
            return city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }

        public boolean getCityLimit() {
            return cityLimit;
        }

        public void requireSubPois(boolean require) {
            this.requireSubPois = require;
        }

        public boolean isRequireSubPois() {
            return requireSubPois;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int range;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.range = radiusInMeters;
        }

        public LatLonPoint getCenter() {
            return center;
        }

        public int getRange() {
            return range;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public Query getQuery() {
        return query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public SearchBound getBound() {
        return bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    private static final String PLACE_API = "http://restapi.amap.com/v3/place/";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public void searchPOIAsyn() {
        // The query's requireSubPois setting is never sent, so no sub-POIs are asked for, unlike
        // the SDK, which returns them when it is set.
        HttpUrl.Builder url = HttpUrl.parse(PLACE_API + "text").newBuilder()
                .addQueryParameter("keywords", query.getQueryString())
                .addQueryParameter("types", query.getCategory())
                .addQueryParameter("city", query.getCity())
                .addQueryParameter("citylimit", String.valueOf(query.getCityLimit()))
                .addQueryParameter("page_size", String.valueOf(query.getPageSize()))
                .addQueryParameter("page_num", String.valueOf(query.getPageNum()));
        if (bound != null) {
            url.addQueryParameter("location", bound.getCenter().getLongitude() + "," + bound.getCenter().getLatitude())
                    .addQueryParameter("radius", String.valueOf(bound.getRange()));
        }
        search(url.build(), false);
    }

    public void searchPOIIdAsyn(String poiId) {
        search(HttpUrl.parse(PLACE_API + "detail").newBuilder().addQueryParameter("id", poiId).build(), true);
    }

    private void search(final HttpUrl url, final boolean byId) {
        final OnPoiSearchListener target = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<PoiItem> items = null;
                try {
                    Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute();
                    if (response.isSuccessful()) {
                        items = parse(JSON.parseObject(response.body().string()).getJSONArray("pois"));
                    }
                    response.close();
                } catch (Exception e) {
                    items = null;
                }
                final List<PoiItem> found = items;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (target == null) {
                            return;
                        }
                        int code = found == null ? NO_SERVER : 1000;
                        if (byId) {
                            target.onPoiItemSearched(found == null || found.isEmpty() ? null : found.get(0), code);
                        } else {
                            target.onPoiSearched(new PoiResult(query,
                                    found == null ? Collections.<PoiItem>emptyList() : found), code);
                        }
                    }
                });
            }
        }, "poi search").start();
    }

    /** Reads places: id, title, snippet, latitude, longitude, cityName, adName, typeDes, distance, photo, rating, openTime. */
    private static List<PoiItem> parse(JSONArray pois) {
        List<PoiItem> items = new ArrayList<PoiItem>();
        for (int i = 0; pois != null && i < pois.size(); i++) {
            JSONObject p = pois.getJSONObject(i);
            PoiItem item = new PoiItem(p.getString("id"),
                    new LatLonPoint(p.getDoubleValue("latitude"), p.getDoubleValue("longitude")),
                    p.getString("title"), p.getString("snippet"));
            item.setCityName(p.getString("cityName"));
            item.setAdName(p.getString("adName"));
            item.setTypeDes(p.getString("typeDes"));
            item.setDistance(p.getIntValue("distance"));
            if (p.getString("photo") != null) {
                item.setPhotos(Collections.singletonList(new Photo("", p.getString("photo"))));
            }
            if (p.containsKey("rating") || p.containsKey("openTime")) {
                item.setPoiExtension(new PoiItemExtension(p.getString("openTime"), p.getString("rating")));
            }
            items.add(item);
        }
        return items;
    }
}
