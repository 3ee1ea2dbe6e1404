/*
 * Shows one driving route in detail: a title line with the route's travel time and length, a line
 * with the estimated taxi fare, and a list of the route's steps fed to CMDriveSegmentListAdapter.
 * The route and its search result come in through the three-argument constructor and are only read
 * when the view is built. onCreateView inflates the layout, logs each step's traffic segments,
 * then fills the views.
 */
package com.seldania.chat.map;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.TMC;
import com.seldania.chat.util.map.CMAMapUtil;
import com.telbera.meshequ.R;

import java.util.List;

public class CMDriveRouteDetailFragment extends Fragment {

    private View main;

    private Context ctx;

    private CMDriveSegmentListAdapter mCMDriveSegmentListAdapter;
    private ListView mDriveSegmentList;
    private TextView mTitleDriveRoute, mDesDriveRoute;

    /**
     * 驾车结果
     */
    private DrivePath drive_path;

    private DriveRouteResult drive_result;

    public CMDriveRouteDetailFragment() {
    }

    public CMDriveRouteDetailFragment(Context ctx, DrivePath drive_path, DriveRouteResult drive_result) {
        this.ctx = ctx;
        this.drive_path = drive_path;
        this.drive_result = drive_result;
        // This instance, route and all, outlives a rotation; one made again through the empty
        // constructor would have none.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        main = inflater.inflate(R.layout.cm_fragment_route_detail, container, false);
        initData();
        initView();
        return main;
    }

    private void initView() {
        mTitleDriveRoute = (TextView) main.findViewById(R.id.firstline);
        mDesDriveRoute = (TextView) main.findViewById(R.id.secondline);
        // Duration and distance are cast to int before formatting, so any fractional part is
        // dropped.
        String dur = CMAMapUtil.getFriendlyTime((int) drive_path.getDuration());
        String dis = CMAMapUtil.getFriendlyLength((int) drive_path.getDistance());
        mTitleDriveRoute.setText(dur + "(" + dis + ")");

        // The cast truncates, so a fare of 23.8 is shown as 23.
        int taxiCost = (int) drive_result.getTaxiCost();
        mDesDriveRoute.setText("打车约" + taxiCost + "元");
        mDesDriveRoute.setVisibility(View.VISIBLE);

        configureListView();
    }

    private void configureListView() {
        mDriveSegmentList = (ListView) main.findViewById(R.id.bus_segment_list);
        // Each step of the path becomes one row of the list.
        mCMDriveSegmentListAdapter = new CMDriveSegmentListAdapter(ctx, drive_path.getSteps());
        mDriveSegmentList.setAdapter(mCMDriveSegmentListAdapter);
    }


    private void initData() {

        // Logging only: for each traffic segment of each step, writes its point count, status,
        // distance and points under the tag MY. A step whose TMC list is empty adds nothing.
        for (int i = 0; i < drive_path.getSteps().size(); i++) {
            DriveStep step = drive_path.getSteps().get(i);
            List<TMC> tmclist = step.getTMCs();
            for (int j = 0; j < tmclist.size(); j++) {
                String s = "" + tmclist.get(j).getPolyline().size();
                Log.i("MY", s + tmclist.get(j).getStatus() +
                        tmclist.get(j).getDistance() + tmclist.get(j).getPolyline().toString());
            }
        }
    }
}
