// Stand-in for the AMap search SDK's RouteSearch: each calculate...Asyn asks AMap's direction address (the stand-in server
// works the route out from its "place" records, and a drive's taxi fare from its distance) and answers on the main thread with code 1000; when the service cannot be
// reached, with a result without paths and code 1806 ("http or socket connection failed").
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RouteSearch {
    public static final int DRIVING_SINGLE_DEFAULT = 0;

    private static final int NO_SERVER = 1806;

    public interface OnRouteSearchListener {
        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;
        private final int mode;
        private final List<LatLonPoint> passedBy;
        private final List<List<LatLonPoint>> avoidPolygons;
        private final String avoidRoad;

        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedBy,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
            this.passedBy = passedBy;
            this.avoidPolygons = avoidPolygons;
            this.avoidRoad = avoidRoad;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }

        public int getMode() {
            return mode;
        }

        public List<LatLonPoint> getPassedByPoints() {
            return passedBy;
        }

        public List<List<LatLonPoint>> getAvoidpolygons() {
            return avoidPolygons;
        }

        public String getAvoidRoad() {
            return avoidRoad;
        }
    }

    public static class WalkRouteQuery {
        private final FromAndTo fromAndTo;

        public WalkRouteQuery(FromAndTo fromAndTo) {
            this.fromAndTo = fromAndTo;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
        // Nothing to set up: no server is used.
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        final OnRouteSearchListener target = listener;
        // Only origin and destination are sent: the query's mode, passing points, avoid polygons
        // and avoid road are ignored, while the SDK routes by all of them.
        ask("driving", query.getFromAndTo(), new Answer() {
            @Override
            public void answer(JSONObject route, int code) {
                JSONArray paths = route == null ? null : route.getJSONArray("paths");
                DriveRouteResult result = new DriveRouteResult();
                result.setTaxiCost(route == null ? 0 : route.getFloatValue("taxi_cost"));
                for (int i = 0; paths != null && i < paths.size(); i++) {
                    JSONObject p = paths.getJSONObject(i);
                    DrivePath path = new DrivePath();
                    path.setDistance(p.getFloatValue("distance"));
                    path.setDuration(p.getLongValue("duration"));
                    List<DriveStep> steps = new ArrayList<DriveStep>();
                    JSONArray s = p.getJSONArray("steps");
                    for (int j = 0; s != null && j < s.size(); j++) {
                        DriveStep step = new DriveStep();
                        step.setInstruction(s.getJSONObject(j).getString("instruction"));
                        step.setDistance(s.getJSONObject(j).getFloatValue("distance"));
                        steps.add(step);
                    }
                    path.setSteps(steps);
                    result.getPaths().add(path);
                }
                if (target != null) {
                    target.onDriveRouteSearched(result, code);
                }
            }
        });
    }

    public void calculateWalkRouteAsyn(WalkRouteQuery query) {
        final OnRouteSearchListener target = listener;
        ask("walking", query.getFromAndTo(), new Answer() {
            @Override
            public void answer(JSONObject route, int code) {
                JSONArray paths = route == null ? null : route.getJSONArray("paths");
                WalkRouteResult result = new WalkRouteResult();
                for (int i = 0; paths != null && i < paths.size(); i++) {
                    JSONObject p = paths.getJSONObject(i);
                    WalkPath path = new WalkPath();
                    path.setDistance(p.getFloatValue("distance"));
                    path.setDuration(p.getLongValue("duration"));
                    List<WalkStep> steps = new ArrayList<WalkStep>();
                    JSONArray s = p.getJSONArray("steps");
                    for (int j = 0; s != null && j < s.size(); j++) {
                        WalkStep step = new WalkStep();
                        step.setInstruction(s.getJSONObject(j).getString("instruction"));
                        step.setDistance(s.getJSONObject(j).getFloatValue("distance"));
                        steps.add(step);
                    }
                    path.setSteps(steps);
                    result.getPaths().add(path);
                }
                if (target != null) {
                    target.onWalkRouteSearched(result, code);
                }
            }
        });
    }

    private interface Answer {
        void answer(JSONObject route, int code);
    }

    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** Asks the direction service in the background; the answer (the route and code) comes on the main thread. */
    private void ask(final String mode, final FromAndTo fromAndTo, final Answer answer) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject route = null;
                int code = NO_SERVER;
                try {
                    Response response = CLIENT.newCall(new Request.Builder().url("http://restapi.amap.com/v3/direction/" + mode
                            + "?origin=" + fromAndTo.getFrom().getLongitude() + "," + fromAndTo.getFrom().getLatitude()
                            + "&destination=" + fromAndTo.getTo().getLongitude() + "," + fromAndTo.getTo().getLatitude()).build()).execute();
                    route = JSON.parseObject(response.body().string()).getJSONObject("route");
                    response.close();
                    code = 1000;
                } catch (Exception e) {
                    // not reachable: no paths
                }
                final JSONObject found = route;
                final int rCode = code;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        answer.answer(found, rCode);
                    }
                });
            }
        }, "route search").start();
    }
}
