package com.telbera.meshequ.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telbera.meshequ.R;

import java.util.List;

/**
 * The recent search words shown under the search box, one item_history cell each.
 */
public class SearchHistoryAdapter extends BaseAdapter {

    private final Context ctx;
    private final List<String> data;

    public SearchHistoryAdapter(Context ctx, List<String> data) {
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
        if (convertView == null) {
            convertView = View.inflate(ctx, R.layout.item_history, null);
        }
        TextView tv_history = (TextView) convertView.findViewById(R.id.tv_history);
        tv_history.setText(data.get(position));
        return convertView;
    }
}
