package com.telbera.meshequ.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telbera.meshequ.bean.WithdrawRecordBean;

import java.util.List;

/**
 * The withdrawal history: target account, time, amount (-￥) and status of each withdrawal.
 */
public class WithdrawRecordAdapter extends BaseAdapter {

    private final Context ctx;
    private final List<WithdrawRecordBean> data;

    public WithdrawRecordAdapter(Context ctx, List<WithdrawRecordBean> data) {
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
        WithdrawRecordBean item = data.get(position);
        String to = "bankCard".equals(item.withdrawType) ? "银行卡" : "第三方支付";
        String title = ("提现到" + to + " " + RecordRow.orEmpty(item.account)).trim();
        String amount = RecordRow.orEmpty(item.amount);
        row.bind(title, item.addTime, amount.length() == 0 ? "" : "-￥" + amount, item.status);
        return row.root;
    }
}
