/*
 * Adapter that turns each DriveStep into one plain TextView row. newRow builds that padded row and
 * is shared with CMRouteFragment and the walking step list.
 */
package com.seldania.chat.map;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.route.DriveStep;
import com.seldania.chat.util.map.CMAMapUtil;

import java.util.List;

/**
 * Rows of a driving route's steps: the step's instruction and its length.
 */
public class CMDriveSegmentListAdapter extends BaseAdapter {
    private final Context ctx;
    private final List<DriveStep> steps;

    public CMDriveSegmentListAdapter(Context ctx, List<DriveStep> steps) {
        this.ctx = ctx;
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
        // Any recycled TextView is reused; otherwise a fresh padded row is made.
        TextView row = convertView instanceof TextView ? (TextView) convertView : newRow(ctx);
        DriveStep step = steps.get(position);
        // Rows are numbered from 1, so position 0 shows "1. " plus the instruction, and the step
        // length is cut to whole meters before it is formatted.
        row.setText((position + 1) + ". " + step.getInstruction()
                + "（" + CMAMapUtil.getFriendlyLength((int) step.getDistance()) + "）");
        return row;
    }

    static TextView newRow(Context ctx) {
        TextView row = new TextView(ctx);
        // 10 density-independent pixels on each side; on a screen with density 2.0 that is 20 px.
        int pad = (int) (10 * ctx.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        return row;
    }
}
