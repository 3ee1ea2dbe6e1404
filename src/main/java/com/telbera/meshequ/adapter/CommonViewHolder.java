/*
 * Saves repeated inflation and findViewById calls for CommonAdapter rows. The first get() for a
 * row inflates it and tags it with the holder, and later get() calls on that recycled view return
 * the same holder with its position updated. Child views are found once per id and then served
 * from a SparseArray.
 */
package com.telbera.meshequ.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * View holder for CommonAdapter rows: it inflates the row once, keeps it as the convert view's tag
 * and caches the child views looked up by id.
 */
public class CommonViewHolder {

    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;
    private int mPosition;

    private CommonViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        mPosition = position;
        // Inflating with parent but attachToRoot false applies the parent's layout params to the
        // row without adding it, because the list adds the returned view itself.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /** The holder of convertView, or a new row when there is none to reuse. */
    public static CommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // The instanceof test also rejects a null tag or a view tagged by other code, and in
        // either case a new row is inflated instead.
        if (convertView != null && convertView.getTag() instanceof CommonViewHolder) {
            CommonViewHolder holder = (CommonViewHolder) convertView.getTag();
            // The holder outlives the positions it shows, so mPosition must be refreshed on each
            // reuse.
            holder.mPosition = position;
            return holder;
        }
        return new CommonViewHolder(context, parent, layoutId, position);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // A missing id is stored as null, and mViews.get returns null for it again, so that
            // lookup is repeated on every call.
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * Returns this so several setText calls can be chained inside convert.
     */
    public CommonViewHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public int getPosition() {
        return mPosition;
    }
}
