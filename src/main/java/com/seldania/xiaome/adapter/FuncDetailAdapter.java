/*
 * Backs a list of skills where at most one row is expanded at a time. Each row shows an icon
 * resource, the skill name and its greeting, plus a hidden block built from the comma-separated
 * question list. The expanded row's index lives in currentSelect. A row click updates it and calls
 * notifyDataSetChanged, so every visible row is rebound and shows or hides its block by comparing
 * its position with that index.
 */
package com.seldania.xiaome.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldania.xiaome.bean.FuncDetailBean;
import com.telbera.meshequ.R;

import java.util.List;

public class FuncDetailAdapter extends BaseAdapter {
    private List<FuncDetailBean> data;
    private Context ctx;
    /**
     * Position of the expanded row, or -1 when every row is collapsed; starts at -1.
     */
    private int currentSelect = -1;

    /**
     * When data is null neither field is set, so getCount returns 0 and getView is never reached.
     */
    public FuncDetailAdapter(Context ctx, List<FuncDetailBean> data) {
        if (data != null) {
            this.ctx = ctx;
            this.data = data;
        }
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup arg2) {
        final Holder mHolder;
        if (view == null) {
            view = View.inflate(ctx, R.layout.cm_item_func_detail, null);
            mHolder = new Holder();
            mHolder.iv_header = (ImageView) view.findViewById(R.id.iv_header);
            mHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            mHolder.tv_desc = (TextView) view.findViewById(R.id.tv_desc);
            mHolder.iv_right = (ImageView) view.findViewById(R.id.iv_right);
            mHolder.layout_data = (LinearLayout) view.findViewById(R.id.layout_data);
            view.setTag(mHolder);
        } else {
            mHolder = (Holder) view.getTag();
        }
        // skillIcon is a drawable resource id; 0 means none and falls back to the default square
        // image.
        if (data.get(pos).skillIcon != 0) {
            mHolder.iv_header.setImageResource(data.get(pos).skillIcon);
        } else {
            mHolder.iv_header.setImageResource(R.drawable.default_loading_square_img);
        }

        // The empty-string prefix makes a null name show as the text "null".
        mHolder.tv_title.setText("" + data.get(pos).skillName);
        if (!TextUtils.isEmpty(data.get(pos).greetings)) {
            mHolder.tv_desc.setText(data.get(pos).greetings);
        } else {
            mHolder.tv_desc.setText("");
        }

        // A recycled row still holds the previous row's question views, so they are cleared first
        // or they would pile up.
        mHolder.layout_data.removeAllViews();
        if (!TextUtils.isEmpty(data.get(pos).questionList)) {
            // Empty pieces are skipped below, so "a,,b" gives two child rows; split also drops
            // trailing empty pieces, so "a,b," gives two as well.
            String[] detailStr = data.get(pos).questionList.split(",");
            for (int i = 0; i < detailStr.length; i++) {
                if (!TextUtils.isEmpty(detailStr[i])) {
                    View viewTemp = View.inflate(ctx, R.layout.cm_item_func_detail_item_content, null);
                    TextView tv_content = (TextView) viewTemp.findViewById(R.id.tv_content);
                    tv_content.setText("" + detailStr[i]);
                    mHolder.layout_data.addView(viewTemp);
                }
            }
        }
        final LinearLayout layout_data = mHolder.layout_data;
        // The listener is set again on each bind because pos changes when the view is recycled.
        // Clicking the open row sets -1 and collapses it. Clicking another row, for example 3
        // while 1 is open, sets 3, and the redraw collapses row 1.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentSelect != pos) {
                    currentSelect = pos;
                } else {
                    currentSelect = -1;
                }
                notifyDataSetChanged();
            }
        });
        // Visibility and arrow are set on every bind, not only on click, because a recycled view
        // carries the state of the row it showed last.
        if (currentSelect == pos) {
            layout_data.setVisibility(View.VISIBLE);
            mHolder.iv_right.setImageResource(R.drawable.arrow_down);
        } else {
            layout_data.setVisibility(View.GONE);
            mHolder.iv_right.setImageResource(R.drawable.icon_arrow);
        }
        return view;
    }

    class Holder {
        public ImageView iv_header, iv_right;
        public TextView tv_title, tv_desc;
        public LinearLayout layout_data;
    }
}
