package com.telbera.meshequ.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.bean.ReplayListHistoryBean;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyUrl;

import java.util.List;

/**
 * Grid cells of recorded live replays: the cover picture, the group (room) name and the time.
 */
public class ReplayListHistoryAdapter extends BaseAdapter {

    private final Context ctx;
    private final List<ReplayListHistoryBean> data;

    public ReplayListHistoryAdapter(Context ctx, List<ReplayListHistoryBean> data) {
        this.ctx = ctx;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null || !(convertView.getTag() instanceof Holder)) {
            holder = new Holder();
            LinearLayout cell = new LinearLayout(ctx);
            cell.setOrientation(LinearLayout.VERTICAL);
            int pad = (int) (4 * ctx.getResources().getDisplayMetrics().density);
            cell.setPadding(pad, pad, pad, pad);
            cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            holder.iv_logo = new ImageView(ctx);
            holder.iv_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(holder.iv_logo, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    MyConstant.squareOneHalfWidth * 3 / 4));
            holder.tv_name = new TextView(ctx);
            holder.tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            holder.tv_name.setTextColor(Color.parseColor("#FF333333"));
            holder.tv_name.setSingleLine(true);
            holder.tv_name.setEllipsize(TextUtils.TruncateAt.END);
            cell.addView(holder.tv_name);
            holder.tv_time = new TextView(ctx);
            holder.tv_time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            holder.tv_time.setTextColor(Color.parseColor("#FF999999"));
            cell.addView(holder.tv_time);
            cell.setTag(holder);
            convertView = cell;
        } else {
            holder = (Holder) convertView.getTag();
        }
        ReplayListHistoryBean item = data.get(position);
        MyFunc.displayImage(MyUrl.IP + RecordRow.orEmpty(item.logo), holder.iv_logo, R.drawable.default_replay_bg_img);
        holder.tv_name.setText(RecordRow.orEmpty(item.groupName));
        holder.tv_time.setText(RecordRow.formatTime(item.addTime));
        return convertView;
    }

    static class Holder {
        ImageView iv_logo;
        TextView tv_name;
        TextView tv_time;
    }
}
