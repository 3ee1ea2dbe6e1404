package com.telbera.meshequ.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbera.meshequ.MyApplication;

import java.util.List;

/**
 * One page of the robot's function grid: the functions at page * pageSize up to the next page,
 * each shown as its icon over its name. Position 0 of the page is function page * pageSize.
 */
public class RobotMainFuncAdapter extends BaseAdapter {

    private final Context ctx;
    private final List<MyApplication.RobotFunc> data;
    private final int curIndex;
    private final int pageSize;

    public RobotMainFuncAdapter(Context ctx, List<MyApplication.RobotFunc> data, int curIndex, int pageSize) {
        this.ctx = ctx;
        this.data = data;
        this.curIndex = curIndex;
        this.pageSize = pageSize;
    }

    @Override
    public int getCount() {
        int total = data == null ? 0 : data.size();
        int left = total - curIndex * pageSize;
        return Math.max(0, Math.min(left, pageSize));
    }

    @Override
    public MyApplication.RobotFunc getItem(int position) {
        return data.get(position + curIndex * pageSize);
    }

    @Override
    public long getItemId(int position) {
        return position + curIndex * pageSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null || !(convertView.getTag() instanceof Holder)) {
            float d = ctx.getResources().getDisplayMetrics().density;
            LinearLayout cell = new LinearLayout(ctx);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            int pad = (int) (6 * d);
            cell.setPadding(pad, pad, pad, pad);
            holder = new Holder();
            holder.iv_icon = new ImageView(ctx);
            int size = (int) (40 * d);
            cell.addView(holder.iv_icon, new LinearLayout.LayoutParams(size, size));
            holder.tv_name = new TextView(ctx);
            holder.tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            holder.tv_name.setTextColor(Color.parseColor("#FF333333"));
            holder.tv_name.setGravity(Gravity.CENTER);
            cell.addView(holder.tv_name);
            cell.setTag(holder);
            convertView = cell;
        } else {
            holder = (Holder) convertView.getTag();
        }
        MyApplication.RobotFunc func = getItem(position);
        holder.iv_icon.setImageResource(func.getFuncImage());
        holder.tv_name.setText(func.getFuncName());
        return convertView;
    }

    static class Holder {
        ImageView iv_icon;
        TextView tv_name;
    }
}
