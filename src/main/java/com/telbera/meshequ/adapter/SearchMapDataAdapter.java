package com.telbera.meshequ.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;

import java.util.List;

/**
 * Places found by the map search: each row shows the place name and, under it, its address
 * (city, district and street).
 */
public class SearchMapDataAdapter extends BaseAdapter {

    private final Context ctx;
    private final List<PoiItem> data;

    public SearchMapDataAdapter(Context ctx, List<PoiItem> data) {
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
        TextView[] holder;
        if (convertView == null || !(convertView.getTag() instanceof TextView[])) {
            LinearLayout row = new LinearLayout(ctx);
            row.setOrientation(LinearLayout.VERTICAL);
            int pad = (int) (12 * ctx.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            TextView name = new TextView(ctx);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            name.setTextColor(Color.parseColor("#FF333333"));
            TextView address = new TextView(ctx);
            address.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            address.setTextColor(Color.parseColor("#FF999999"));
            row.addView(name);
            row.addView(address);
            holder = new TextView[]{name, address};
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (TextView[]) convertView.getTag();
        }
        PoiItem item = data.get(position);
        holder[0].setText(item.getTitle() == null ? "" : item.getTitle());
        StringBuilder address = new StringBuilder();
        if (!TextUtils.isEmpty(item.getCityName())) {
            address.append(item.getCityName());
        }
        if (!TextUtils.isEmpty(item.getAdName())) {
            address.append(item.getAdName());
        }
        if (!TextUtils.isEmpty(item.getSnippet())) {
            address.append(item.getSnippet());
        }
        holder[1].setText(address.toString());
        holder[1].setVisibility(address.length() == 0 ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
