package com.telbera.meshequ.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telbera.meshequ.bean.MeCashRecordBean;

import java.util.List;

/**
 * The me-coin log: each entry's title (or content), time, amount of me-coins and status.
 */
public class MeCashRecordAdapter extends BaseAdapter {

    private final Context ctx;
    private final List<MeCashRecordBean> data;

    public MeCashRecordAdapter(Context ctx, List<MeCashRecordBean> data) {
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
        RecordRow row = RecordRow.of(ctx, convertView);
        MeCashRecordBean item = data.get(position);
        String title = !TextUtils.isEmpty(RecordRow.orEmpty(item.title)) ? item.title : item.content;
        String amount = RecordRow.orEmpty(item.amount);
        row.bind(title, item.addTime, amount.length() == 0 ? "" : amount + " ME币", item.status);
        return row.root;
    }
}
