package com.telbera.meshequ.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telbera.meshequ.bean.RechargeRecordBean;

import java.util.List;

/**
 * The recharge history: what each recharge bought and its pay way, time and amount (+￥).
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
        String what = "zhibobi".equals(item.purpose) ? "购买me币" : "余额充值";
        String way = "alipay".equals(item.payType) ? "支付宝" : "weichat".equals(item.payType) ? "微信支付" : "";
        String amount = RecordRow.orEmpty(item.rechargeAmount);
        row.bind(what + (way.length() == 0 ? "" : "（" + way + "）"), item.addTime,
                amount.length() == 0 ? "" : "+￥" + amount, null);
        return row.root;
    }
}
