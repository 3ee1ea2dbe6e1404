/*
 * Plans driving and walking routes from the position stored in preferences to a destination, and
 * lists them for the user to pick. start() either routes straight to the given place, or first
 * runs a one-result POI search whose callback, onPoiSearched, turns the top hit into the place and
 * then routes. searchRoutes starts a drive search and a walk search together. Each callback
 * appends its paths through addRoute, which keeps routeIntents and the adapter's labels at the
 * same indexes, and searchDone counts down pendingSearches to show the final status. A tap
 * broadcasts the intent stored for that row.
 */
package com.seldania.chat.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.seldania.chat.bean.CMRobotNavBean;
import com.seldania.chat.util.map.CMAMapUtil;
import com.seldania.chat.util.robot.lib.CMRobotServiceType;
import com.telbera.meshequ.util.PrefereUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Route planning from the current position to a place: driving and walking routes are searched and listed;
 * choosing one opens its details (MAIN_SHOW_CONTENT_DETAIL_ACTION, type 3 driving or 4 walking). Without a
 * place, the keyword is first looked up in the city (near the current position when isNear) and the first
 * hit is the destination.
 */
public class CMRouteFragment extends Fragment implements RouteSearch.OnRouteSearchListener,
        PoiSearch.OnPoiSearchListener {
    /**
     * Falls back to the inflater's context in onCreateView when the empty constructor was used.
     */
    private Context ctx;
    private String city;
    private String keyword;
    private String poiType;
    private boolean isNear;
    /**
     * The destination; null until it is given or until onPoiSearched fills it from the first
     * search hit.
     */
    private CMRobotNavBean place;

    private TextView tvTarget;
    private TextView tvStatus;
    private ArrayAdapter<String> routeAdapter;
    /**
     * One detail intent per list row, in the same order as routeAdapter's labels, so a row's
     * position picks its intent.
     */
    private final List<Intent> routeIntents = new ArrayList<>();
    /**
     * Searches still awaited from the latest searchRoutes call; searchRoutes sets it to 2 and
     * searchDone counts it down.
     */
    private int pendingSearches;

    public CMRouteFragment() {
    }

    public CMRouteFragment(Context ctx, String city, String keyword, String poiType, boolean isNear,
                           CMRobotNavBean place) {
        this.ctx = ctx;
        this.city = city;
        this.keyword = keyword;
        this.poiType = poiType;
        this.isNear = isNear;
        this.place = place;
        // This instance, route and all, outlives a rotation; one made again through the empty
        // constructor would have none.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (ctx == null) {
            ctx = inflater.getContext();
        }
        LinearLayout main = new LinearLayout(ctx);
        main.setOrientation(LinearLayout.VERTICAL);
        // Plain text rows are built with CMDriveSegmentListAdapter.newRow.
        tvTarget = CMDriveSegmentListAdapter.newRow(ctx);
        tvStatus = CMDriveSegmentListAdapter.newRow(ctx);
        ListView routeList = new ListView(ctx);
        routeAdapter = new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_1, new ArrayList<String>());
        routeList.setAdapter(routeAdapter);
        routeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes routeIntents directly, which holds only because addRoute
                // adds to both lists together.
                ctx.sendBroadcast(routeIntents.get(position));
            }
        });
        main.addView(tvTarget);
        main.addView(tvStatus);
        main.addView(routeList, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // start() runs on every view creation, so with the retained instance the routes are
        // searched again after each rotation.
        start();
        return main;
    }

    private void start() {
        // A stored 0,0 means no position yet, and searchRoutes refuses to route from it.
        double lat = PrefereUtil.getDouble(PrefereUtil.LATITUDE, 0d);
        double lon = PrefereUtil.getDouble(PrefereUtil.LONGITUDE, 0d);
        // A known place skips the POI lookup entirely.
        if (place != null) {
            searchRoutes(new LatLonPoint(lat, lon), place);
            return;
        }
        if (TextUtils.isEmpty(keyword)) {
            tvTarget.setText("终点：未知");
            tvStatus.setText("没有目的地，无法规划路线");
            return;
        }
        tvTarget.setText("终点：" + keyword);
        tvStatus.setText("正在查找目的地...");
        // A null type and an empty city both become empty strings in the query.
        PoiSearch.Query query = new PoiSearch.Query(keyword, poiType == null ? "" : poiType,
                TextUtils.isEmpty(city) ? "" : city);
        // Only the first hit is used, so the query asks for one result on page 0.
        query.setPageSize(1);
        query.setPageNum(0);
        // Results are kept inside the given city.
        query.setCityLimit(true);
        PoiSearch search = new PoiSearch(ctx, query);
        if (isNear) {
            // A nearby search is limited to a 1000 m circle around the current position.
            search.setBound(new PoiSearch.SearchBound(new LatLonPoint(lat, lon), 1000));
        }
        search.setOnPoiSearchListener(this);
        search.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // The answer may arrive after the fragment has left its activity; then the views are left
        // alone.
        if (!isAdded()) {
            return;
        }
        List<PoiItem> pois = result == null ? null : result.getPois();
        // 1000 is the success code checked here and in both route callbacks.
        if (rCode != 1000 || pois == null || pois.isEmpty()) {
            tvStatus.setText("没有找到" + keyword);
            return;
        }
        PoiItem poi = pois.get(0);
        CMRobotNavBean target = new CMRobotNavBean();
        target.setTitle(poi.getTitle());
        target.setContent(poi.getSnippet());
        target.setLat(poi.getLatLonPoint().getLatitude());
        target.setLon(poi.getLatLonPoint().getLongitude());
        // Stored so that a later start(), such as after a rotation, routes to this hit without
        // searching again.
        place = target;
        searchRoutes(new LatLonPoint(PrefereUtil.getDouble(PrefereUtil.LATITUDE, 0d),
                PrefereUtil.getDouble(PrefereUtil.LONGITUDE, 0d)), target);
    }

    @Override
    public void onPoiItemSearched(PoiItem item, int rCode) {
    }

    private void searchRoutes(LatLonPoint from, CMRobotNavBean to) {
        tvTarget.setText("终点：" + to.getTitle());
        // Both coordinates at 0 is how the 0d defaults in start() show up when no position was
        // stored.
        if (from.getLatitude() == 0 && from.getLongitude() == 0) {
            tvStatus.setText("没有获取到你当前位置信息");
            return;
        }
        tvStatus.setText("正在规划路线...");
        // Clearing rows from an earlier search here keeps rows and intents aligned from index 0.
        routeIntents.clear();
        routeAdapter.clear();
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(from, new LatLonPoint(to.getLat(), to.getLon()));
        RouteSearch routeSearch = new RouteSearch(ctx);
        routeSearch.setRouteSearchListener(this);
        // Set before either search starts, because each answer decrements it.
        pendingSearches = 2;
        // Single default driving strategy, with null pass-by points and avoid areas and an empty
        // avoid road.
        routeSearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(fromAndTo,
                RouteSearch.DRIVING_SINGLE_DEFAULT, null, null, ""));
        routeSearch.calculateWalkRouteAsyn(new RouteSearch.WalkRouteQuery(fromAndTo));
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
        if (!isAdded()) {
            return;
        }
        // A failed or empty answer adds no rows but still counts as done below.
        if (rCode == 1000 && result != null && result.getPaths() != null) {
            for (DrivePath path : result.getPaths()) {
                Intent intent = new Intent(CMRobotServiceType.MAIN_SHOW_CONTENT_DETAIL_ACTION);
                intent.putExtra("type", 3);
                intent.putExtra("drive_path", path);
                // The whole result travels with the path, under drive_result.
                intent.putExtra("drive_result", result);
                addRoute("驾车 " + describe(path.getDuration(), path.getDistance()), intent);
            }
        }
        // Called on every outcome that reaches here, so the status leaves "planning" once both
        // searches have answered.
        searchDone();
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
        if (!isAdded()) {
            return;
        }
        if (rCode == 1000 && result != null && result.getPaths() != null) {
            for (WalkPath path : result.getPaths()) {
                Intent intent = new Intent(CMRobotServiceType.MAIN_SHOW_CONTENT_DETAIL_ACTION);
                intent.putExtra("type", 4);
                intent.putExtra("walk_path", path);
                // Mirrors the driving branch, with type 4 and the walk_ extras.
                intent.putExtra("walk_result", result);
                addRoute("步行 " + describe(path.getDuration(), path.getDistance()), intent);
            }
        }
        searchDone();
    }

    /**
     * Seconds and meters are cut to int before formatting; for example, 90 s and 1234.7 m are
     * passed on as 90 and 1234.
     */
    private static String describe(long seconds, float meters) {
        return CMAMapUtil.getFriendlyTime((int) seconds) + "(" + CMAMapUtil.getFriendlyLength((int) meters) + ")";
    }

    private void addRoute(String label, Intent intent) {
        routeIntents.add(intent);
        routeAdapter.add(label);
    }

    private void searchDone() {
        pendingSearches--;
        // The status changes only after the second answer. For example, the drive answer brings 2
        // paths and the counter goes from 2 to 1, so the status stays; the walk answer then brings
        // it to 0 and "请选择路线" is shown.
        if (pendingSearches <= 0) {
            tvStatus.setText(routeIntents.isEmpty() ? "没有找到路线" : "请选择路线");
        }
    }
}
