/*
 * Builds each menu row as a code-made TextView rather than from a layout file. Style is set once
 * when a row is created, while text and icon are set on every bind, so recycled rows show their
 * current entry. A missing or non-Integer "image" gives a row with no icon.
 */
package com.telbera.meshequ.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of the bubble menu opened from the top-right "more" button. Each entry is a map whose
 * "name" is the row text; an Integer under "image" (a drawable id) is shown left of the text.
 */
public class PopWindowFunctionSelectAdapter extends BaseAdapter {

    private final Context ctx;
    private final List<HashMap<String, Object>> data;

    public PopWindowFunctionSelectAdapter(Context ctx, List<HashMap<String, Object>> data) {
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
        TextView tv;
        // Only a TextView made here can be reused; any other convertView is ignored and a new row
        // is built.
        if (convertView instanceof TextView) {
            tv = (TextView) convertView;
        } else {
            // Style is applied only to new rows, since a reused TextView already carries it.
            float d = ctx.getResources().getDisplayMetrics().density;
            tv = new TextView(ctx);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setTextColor(Color.parseColor("#FF333333"));
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setCompoundDrawablePadding((int) (6 * d));
            int pad = (int) (10 * d);
            // 10 dp of padding is 20 px at density 2, and the icon gap of 6 dp becomes 12 px.
            tv.setPadding(pad, pad, pad, pad);
        }
        HashMap<String, Object> item = data.get(position);
        Object name = item.get("name");
        // A missing name gives an empty row text instead of "null"; any other object is shown via
        // toString().
        tv.setText(name == null ? "" : name.toString());
        Object image = item.get("image");
        // 0 means no drawable, so a recycled row loses the icon of its previous entry when the
        // current one has none.
        tv.setCompoundDrawablesWithIntrinsicBounds(image instanceof Integer ? (Integer) image : 0, 0, 0, 0);
        return tv;
    }
}
