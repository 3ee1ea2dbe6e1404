/*
 * Fills one log row per MeCashRecordBean, handing its content, add time and a formatted amount to
 * RecordRow. RecordRow.of is given the convertView for reuse, and its root view is returned to the
 * list.
 */
package com.telbera.meshequ.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telbera.meshequ.bean.MeCashRecordBean;

import java.util.List;

/**
 * The me-coin log: what each entry was, its time and the me-coins it added or took.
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
        // The amount goes through orEmpty before the length test.
        String amount = RecordRow.orEmpty(item.amount);
        // The unit is added only to a non-empty amount, so "5" becomes "5 me币" while a missing
        // amount leaves the field blank rather than showing the unit alone.
        row.bind(item.content, item.addTime, amount.length() == 0 ? "" : amount + " me币", null);
        return row.root;
    }
}
