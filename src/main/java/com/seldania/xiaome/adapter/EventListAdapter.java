/*
 * Backs a list of event groups. Each group shows a time, a description and a nested MyListView of
 * its events, rendered by EventListItemAdapter.
 */
package com.seldania.xiaome.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldania.xiaome.bean.EventListBean;
import com.telbera.meshequ.R;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.List;

public class EventListAdapter extends BaseAdapter {
    private List<EventListBean> data;
    private Context ctx;
    private CommitProgress cp;

    /**
     * When data is null, ctx is not set either and getCount returns 0.
     */
    public EventListAdapter(Context ctx, List<EventListBean> data) {
        if (data != null) {
            this.ctx = ctx;
            this.data = data;
        }
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        Holder mHolder = null;
        if (view == null) {
            view = View.inflate(ctx, R.layout.cm_item_event_list, null);
            mHolder = new Holder();
            mHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            mHolder.tv_desc = (TextView) view.findViewById(R.id.tv_desc);
            mHolder.listview_data_layout = (MyListView) view.findViewById(R.id.listview_data_layout);
            view.setTag(mHolder);
        } else {
            mHolder = (Holder) view.getTag();
        }

        // Concatenating with "" makes the value a String; a null field shows as the text "null".
        mHolder.tv_time.setText("" + data.get(pos).time);
        mHolder.tv_desc.setText("" + data.get(pos).desc);
        // A new item adapter is built on every bind, so a recycled row always shows the events of
        // the group now at this position. A null eventList gives an empty nested list, since
        // EventListItemAdapter then counts 0.
        EventListItemAdapter mEventListItemAdapter = new EventListItemAdapter(ctx, data.get(pos).eventList);
        mHolder.listview_data_layout.setAdapter(mEventListItemAdapter);
        return view;
    }

    class Holder {
        public TextView tv_time;
        public TextView tv_desc;
        public MyListView listview_data_layout;
    }

}
