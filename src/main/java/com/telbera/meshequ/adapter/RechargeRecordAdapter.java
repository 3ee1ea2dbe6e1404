package com.telbera.meshequ.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telbera.meshequ.bean.RechargeRecordBean;

import java.util.List;

/**
 * The recharge history: pay way, time, amount (+￥) and status of each recharge.
 */
public class RechargeRecordAdapter extends BaseAdapter {

    private final Context ctx;
    private final List<RechargeRecordBean> data;

    public RechargeRecordAdapter(Context ctx, List<RechargeRecordBean> data) {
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
        RechargeRecordBean item = data.get(position);
        String way = RecordRow.orEmpty(item.payType);
        String amount = RecordRow.orEmpty(item.amount);
        row.bind("充值" + (way.length() == 0 ? "" : "（" + way + "）"), item.addTime,
                amount.length() == 0 ? "" : "+￥" + amount, item.status);
        return row.root;
    }
}
