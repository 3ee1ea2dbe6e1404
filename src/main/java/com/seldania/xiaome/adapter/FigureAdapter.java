/*
 * Backs the grid of figures in CreateEditFigureActivity. Each cell shows a figure image and title,
 * and a highlighted border marks the chosen one. The chosen cell is the single index
 * currentSelect, which a click sets. getView can also take it from an item flagged in use while
 * the figure-type preference is 1.
 */
package com.seldania.xiaome.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldania.xiaome.bean.FigureBean;
import com.seldania.xiaome.ui.create.CreateEditFigureActivity;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.ScreenUtil;

import java.util.List;

public class FigureAdapter extends BaseAdapter {
    private List<FigureBean> datas;
    private CreateEditFigureActivity aty;
    public int currentSelect = -1;

    public FigureAdapter(CreateEditFigureActivity aty, List<FigureBean> datas) {
        if (datas != null) {
            this.aty = aty;
            this.datas = datas;
        }
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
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
            view = View.inflate(aty, R.layout.cm_item_create_figure, null);
            mHolder = new Holder();
            mHolder.content_layout = (RelativeLayout) view.findViewById(R.id.content_layout);
            mHolder.iv_image = (ImageView) view.findViewById(R.id.iv_image);
            mHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            view.setTag(mHolder);
        } else {
            mHolder = (Holder) view.getTag();
        }

        // Each cell is a square a third of the screen width minus 20dp on each side. On a
        // 1080px-wide screen where dipToPx gives 60px for 20dp, this is 360 - 60 = 300px per side.
        mHolder.content_layout.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtil.getScreenWidth(MyApplication.applicationContext) / 3 - ScreenUtil.dipToPx(aty, 20.0F), ScreenUtil.getScreenWidth(MyApplication.applicationContext) / 3 - ScreenUtil.dipToPx(aty, 20.0F)));

        MyFunc.displayImage("http://203.0.113.1:8080/" + datas.get(pos).defaultImg, mHolder.iv_image, R.drawable.cm_default_loading_rectangle_img);
        // An item with no id gets the fixed label for a personalized figure instead of its name.
        if (!TextUtils.isEmpty(datas.get(pos).id)) {
            mHolder.tv_title.setText("" + datas.get(pos).name);
        } else {
            mHolder.tv_title.setText("个性化形象");
        }
        if (currentSelect == pos) {
            mHolder.content_layout.setBackgroundResource(R.drawable.stroke_theme);
        } else {
            mHolder.content_layout.setBackgroundResource(R.drawable.stroke_gray);
            // The in-use item claims the selection only when FIGURETYPE, which defaults to 0, is
            // 1. Clicks clear isUse on every item, so this fallback cannot override the user's
            // choice.
            if (datas.get(pos).isUse == 1 && PrefereUtil.getInt(PrefereUtil.FIGURETYPE, 0) == 1) {
                currentSelect = pos;
                mHolder.content_layout.setBackgroundResource(R.drawable.stroke_theme);
            }
        }
        mHolder.content_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Unlike the checkbox adapters, a click here always selects; clicking never
                // returns the selection to -1.
                for (int i = 0; i < datas.size(); i++) {
                    datas.get(i).isUse = 0;
                }
                currentSelect = pos;
                FigureAdapter.this.notifyDataSetChanged();
            }
        });
        return view;
    }

    class Holder {
        public RelativeLayout content_layout;
        public ImageView iv_image;
        public TextView tv_title;
    }

}
