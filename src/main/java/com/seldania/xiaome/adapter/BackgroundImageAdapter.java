/*
 * Backs a list of background images chosen in CreateBackgroundActivity, plus one extra trailing
 * cell that opens the activity's picture chooser. Selection is a single index, currentSelect. Each
 * checkbox click rewrites it and then redraws every row, so only that row shows as checked.
 */
package com.seldania.xiaome.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seldania.xiaome.bean.BackgroundImageBean;
import com.seldania.xiaome.ui.create.CreateBackgroundActivity;
import com.telbera.meshequ.R;
import com.telbera.meshequ.util.MyFunc;

import java.util.List;

public class BackgroundImageAdapter extends BaseAdapter {
    private List<BackgroundImageBean> datas;
    private CreateBackgroundActivity aty;
    /**
     * Index of the selected image, or -1 when none is selected; it is public, so code outside the
     * adapter can read or reset it.
     */
    public int currentSelect = -1;

    /**
     * When datas is null, neither field is set and the adapter reports no cells.
     */
    public BackgroundImageAdapter(CreateBackgroundActivity aty, List<BackgroundImageBean> datas) {
        if (datas != null) {
            this.aty = aty;
            this.datas = datas;
        }
    }

    @Override
    public int getCount() {
        // The count is one more than the number of images, so the last position is the add cell;
        // three images give four cells, with position 3 as the add cell.
        return datas == null ? 0 : datas.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return datas == null ? null : datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        Holder mHolder = null;
        if (view == null) {
            view = View.inflate(aty, R.layout.cm_item_background_image, null);
            mHolder = new Holder();
            mHolder.null_data_layout = (LinearLayout) view.findViewById(R.id.null_data_layout);
            mHolder.content_layout = (FrameLayout) view.findViewById(R.id.content_layout);
            mHolder.iv_image = (ImageView) view.findViewById(R.id.iv_image);
            mHolder.cb_select = (CheckBox) view.findViewById(R.id.cb_select);
            view.setTag(mHolder);
        } else {
            mHolder = (Holder) view.getTag();
        }
        final CheckBox cb_select_temp = mHolder.cb_select;
        ImageView iv_image_temp = mHolder.iv_image;

        // Both layouts' visibility is set on every bind because a recycled view may have been
        // either kind of cell.
        if (pos == datas.size()) {
            mHolder.null_data_layout.setVisibility(View.VISIBLE);
            mHolder.content_layout.setVisibility(View.GONE);
        } else {
            mHolder.null_data_layout.setVisibility(View.GONE);
            mHolder.content_layout.setVisibility(View.VISIBLE);
            MyFunc.displayImage("http://203.0.113.1:8080/" + datas.get(pos).galleryUserPath, mHolder.iv_image, R.drawable.cm_default_loading_rectangle_img);
            if (currentSelect == pos) {
                mHolder.cb_select.setChecked(true);
            } else {
                mHolder.cb_select.setChecked(false);
            }
            cb_select_temp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox has already toggled when this runs, so checking selects this
                    // row and unchecking leaves nothing selected.
                    currentSelect = -1;
                    if (cb_select_temp.isChecked()) {
                        currentSelect = pos;
                    }
                    BackgroundImageAdapter.this.notifyDataSetChanged();
                }
            });
        }


        // This listener is set on every row, but the layout is visible only in the add cell.
        mHolder.null_data_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aty.openChoosePicDialog();
            }
        });
        return view;
    }

    class Holder {
        public FrameLayout content_layout;
        public ImageView iv_image;
        public CheckBox cb_select;
        public LinearLayout null_data_layout;
    }

}
