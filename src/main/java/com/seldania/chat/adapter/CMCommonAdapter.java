/*
 * Generic list adapter that binds each row through CMCommonViewHolder. getView reuses or inflates
 * the holder for layoutId, then hands it and the item to the subclass's convert().
 */
package com.seldania.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a list of items and one row layout; subclasses fill each row in convert().
 */
public abstract class CMCommonAdapter<T> extends BaseAdapter {
    protected final Context mContext;
    /**
     * Protected and not final, so subclasses may replace the list; a null list shows zero rows.
     */
    protected List<T> mDatas;
    private final int layoutId;

    public CMCommonAdapter(Context context, List<T> datas, int layoutId) {
        this.mContext = context;
        this.mDatas = datas;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        // Expects position to be below getCount(); with a null list the count is zero, so no row
        // asks for an item.
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CMCommonViewHolder holder = CMCommonViewHolder.get(mContext, convertView, parent, layoutId);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    public abstract void convert(CMCommonViewHolder helper, T item, int position);
}
