/*
 * Row holder carried on the row view's tag. get() returns the holder stored on a recycled view, or
 * inflates layoutId and tags the new view, and getView caches each child lookup by id.
 */
package com.seldania.chat.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Row holder of {@link CMCommonAdapter}: the row view and its child views by id, looked up once.
 */
public class CMCommonViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    private CMCommonViewHolder(Context context, ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // get() finds this holder again through the tag when the list recycles the view.
        convertView.setTag(this);
    }

    public static CMCommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        // A recycled view whose tag holds something else is not reused; a new row is inflated
        // instead.
        if (convertView != null && convertView.getTag() instanceof CMCommonViewHolder) {
            return (CMCommonViewHolder) convertView.getTag();
        }
        return new CMCommonViewHolder(context, parent, layoutId);
    }

    public View getConvertView() {
        return convertView;
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        // An id that finds no child is searched again on each call, because the stored null reads
        // back as absent.
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }
}
