/*
 * Shows one walking path handed in by the caller: a header with its duration and length, then a
 * numbered list of its steps. onCreateView fills the header and gives the path's steps to the
 * inner StepAdapter, which turns each step into one text row. With no path, only a notice is shown
 * and the list is left without an adapter.
 */
package com.seldania.chat.map;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.seldania.chat.util.map.CMAMapUtil;
import com.telbera.meshequ.R;

import java.util.List;

/**
 * Details of one walking route: its duration and length, then its steps. The walking counterpart of
 * {@link CMDriveRouteDetailFragment}, on the same layout.
 */
public class CMWalkRouteDetailFragment extends Fragment {
    private Context ctx;
    /**
     * Null when the empty constructor was used; onCreateView then shows the no-route notice.
     */
    private WalkPath walk_path;
    private WalkRouteResult walk_result;

    public CMWalkRouteDetailFragment() {
    }

    public CMWalkRouteDetailFragment(Context ctx, WalkPath walk_path, WalkRouteResult walk_result) {
        this.ctx = ctx;
        this.walk_path = walk_path;
        this.walk_result = walk_result;
        // This instance, route and all, outlives a rotation; one made again through the empty
        // constructor would have none.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View main = inflater.inflate(R.layout.cm_fragment_route_detail, container, false);
        // StepAdapter builds its rows with ctx, so it must be set before the list asks for any.
        if (ctx == null) {
            ctx = inflater.getContext();
        }
        TextView title = (TextView) main.findViewById(R.id.firstline);
        TextView desc = (TextView) main.findViewById(R.id.secondline);
        ListView list = (ListView) main.findViewById(R.id.bus_segment_list);
        if (walk_path == null) {
            title.setText("没有步行路线");
            desc.setVisibility(View.GONE);
            return main;
        }
        title.setText(CMAMapUtil.getFriendlyTime((int) walk_path.getDuration())
                + "(" + CMAMapUtil.getFriendlyLength((int) walk_path.getDistance()) + ")");
        desc.setText("步行");
        desc.setVisibility(View.VISIBLE);
        list.setAdapter(new StepAdapter(walk_path.getSteps()));
        return main;
    }

    private class StepAdapter extends BaseAdapter {
        /**
         * May be null; getCount then reports 0, so getItem and getView are never asked for a row.
         */
        private final List<WalkStep> steps;

        StepAdapter(List<WalkStep> steps) {
            this.steps = steps;
        }

        @Override
        public int getCount() {
            return steps == null ? 0 : steps.size();
        }

        @Override
        public Object getItem(int position) {
            return steps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused only when it is a TextView, the only kind of row this
            // adapter makes.
            TextView row = convertView instanceof TextView ? (TextView) convertView
                    : CMDriveSegmentListAdapter.newRow(ctx);
            WalkStep step = steps.get(position);
            // Rows count from 1: the step at position 0 reads "1. " followed by its instruction
            // and its length cut to whole meters.
            row.setText((position + 1) + ". " + step.getInstruction()
                    + "（" + CMAMapUtil.getFriendlyLength((int) step.getDistance()) + "）");
            return row;
        }
    }
}
