/*
 * Shows events grouped under a time heading. Each row holds a MyListView bound to its own
 * MyEventItemAdapter over that group's eventList.
 */
package com.seldania.xiaome.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldania.xiaome.bean.MyEventBean;
import com.telbera.meshequ.R;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.List;

public class MyEventAdapter extends BaseAdapter {
    private List<MyEventBean> data;
    private Context ctx;
    private CommitProgress cp;

    /**
     * When data is null neither field is set, so getCount returns 0.
     */
    public MyEventAdapter(Context ctx, List<MyEventBean> data) {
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
    public View getView(final int pos, View view, ViewGroup arg2) {
        final Holder mHolder;
        if (view == null) {
            view = View.inflate(ctx, R.layout.cm_item_my_event, null);
            mHolder = new Holder();
            mHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            mHolder.listview_data_layout = (MyListView) view.findViewById(R.id.listview_data_layout);
            view.setTag(mHolder);
        } else {
            mHolder = (Holder) view.getTag();
        }

        // A null time shows as the text "null".
        mHolder.tv_time.setText("" + data.get(pos).time);
        // A fresh inner adapter is made on every bind, so a recycled row never keeps the previous
        // group's items, and checkbox states are rebuilt from the beans' flags each time. A null
        // eventList leaves the inner adapter empty, because its constructor then sets no fields.
        MyEventItemAdapter mMyEventItemAdapter = new MyEventItemAdapter(ctx, data.get(pos).eventList);
        mHolder.listview_data_layout.setAdapter(mMyEventItemAdapter);
        return view;
    }

    class Holder {
        public TextView tv_time;
        public MyListView listview_data_layout;
    }
}
