/*
 * Turns a list of FeatureBean into cells showing a picture above a title. It reads the list at
 * every call, so the size and content follow whatever the list holds when the view asks. Cells are
 * recycled: the first use inflates the item layout and stores a Holder in its tag, and later uses
 * only rebind the picture and title for the position.
 */
package com.telbera.meshequ.activity.robot;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.bean.FeatureBean;

import java.util.List;

/**
 * Style items of RobotFeatureActivity's horizontal list: the style's picture (srcDrawable) with its
 * title below. The list is held by reference, so the screen refills it and calls
 * notifyDataSetChanged.
 */
public class RobotFeatureAdapter extends BaseAdapter {

    /**
     * Used only to inflate cells. It stays null when a null list was given; getCount is then 0, so
     * the list view never asks for a cell.
     */
    private Context ctx;
    private List<FeatureBean> datas;

    /**
     * ctx and datas are kept only for a non-null list; otherwise getCount is 0.
     */
    public RobotFeatureAdapter(Context ctx, List<FeatureBean> datas) {
        if (datas != null) {
            this.ctx = ctx;
            this.datas = datas;
        }
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int pos) {
        // pos must be below getCount, since the list's get throws otherwise.
        return datas == null ? null : datas.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position doubles as the id, so ids are not stable across refills of the list.
        return pos;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        Holder mHolder;
        // A null view means there is no recycled cell. Otherwise the tag set here on inflation is
        // reused, so every view passed back must come from this adapter.
        if (view == null) {
            view = View.inflate(ctx, R.layout.item_robot_feature_func, null);
            mHolder = new Holder();
            mHolder.iv_feature_func = (ImageView) view.findViewById(R.id.iv_feature_func);
            mHolder.tv_feature_func = (TextView) view.findViewById(R.id.tv_feature_func);
            view.setTag(mHolder);
        } else {
            mHolder = (Holder) view.getTag();
        }
        FeatureBean dataItem = datas.get(pos);
        // An item without a picture (srcDrawable 0) shows an empty image.
        if (dataItem.srcDrawable != 0) {
            mHolder.iv_feature_func.setImageResource(dataItem.srcDrawable);
        } else {
            // Clearing matters for recycled cells, which would otherwise keep the previous item's
            // picture.
            mHolder.iv_feature_func.setImageDrawable(null);
        }
        // A null title shows as empty text, again so a recycled cell drops its old title.
        mHolder.tv_feature_func.setText(dataItem.title == null ? "" : dataItem.title);
        return view;
    }

    /**
     * Keeps the two child views so a recycled cell needs no findViewById.
     */
    class Holder {
        private ImageView iv_feature_func;
        private TextView tv_feature_func;
    }
}
