/*
 * Binds the child items of one section into cells of a horizontal list, each showing a name and an
 * image. An item whose id is "-1" marks a "view more" tile: its cell hides the normal content and
 * shows the more panel instead. Tapping a normal cell opens JShareMainDetailActivity with that
 * item's id and share type, while tapping the more panel opens JShareMainListActivity with the
 * parent section's type and title given at construction. Cells are recycled through the Holder in
 * the view tag, so every bind sets both panels' visibility explicitly.
 */
package com.telbera.meshequ.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.jshare.JShareMainDetailActivity;
import com.telbera.meshequ.activity.jshare.JShareMainListActivity;
import com.telbera.meshequ.bean.JShareBean;
import com.telbera.meshequ.util.MyFunc;

import java.util.ArrayList;
import java.util.List;

/**
 * 共享
 * <p>
 * JSHARE
 */

public class JShareMainContentAdapter extends BaseAdapter {

    private Context ctx;
    private List<JShareBean> datas;
    /**
     * Share type of the section that owns these items, used only for the "more" tile.
     */
    private int parentShareType;
    /**
     * Title of the owning section, sent with the "more" tile's intent; stays empty when the list
     * is null.
     */
    private String parentShareTitle = "";

    /**
     * With a null list, none of the fields are set and getCount reports zero cells.
     */
    public JShareMainContentAdapter(Context ctx, List<JShareBean> data, int parentType, String parentTitle) {
        if (data != null) {
            this.ctx = ctx;
            if (data == null) {
                this.datas = new ArrayList<JShareBean>();
            } else {
                this.datas = data;
            }
            parentShareType = parentType;
            parentShareTitle = parentTitle;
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

        Holder mHolder;
        if (view == null) {
            view = View.inflate(ctx, R.layout.item_jshare_main_content, null);
            mHolder = new Holder();
            mHolder.tv_jshare_main_content_item = view.findViewById(R.id.tv_jshare_main_content_item);
            mHolder.iv_jshare_main_content_item = view.findViewById(R.id.iv_jshare_main_content_item);
            mHolder.ll_jshare_main_content_item = view.findViewById(R.id.ll_jshare_main_content_item);
            mHolder.rl_jshare_main_content_item_more = view.findViewById(R.id.rl_jshare_main_content_item_more);
            view.setTag(mHolder);
        } else {
            mHolder = (Holder) view.getTag();
        }
        // Concatenating with an empty string shows a null name as the text "null" instead of
        // throwing.
        mHolder.tv_jshare_main_content_item.setText(datas.get(pos).name + "");

        try {
            // attachUrl is a server-relative path joined to the fixed base; if this throws, the
            // default banner is shown.
            MyFunc.displayImage("http://203.0.113.10:8081/" + datas.get(pos).attachUrl, mHolder.iv_jshare_main_content_item, R.drawable.default_banner);
        } catch (Exception e) {
            mHolder.iv_jshare_main_content_item.setImageResource(R.drawable.default_banner);
        }

        //id=-1为查看更多
        mHolder.ll_jshare_main_content_item.setVisibility(View.VISIBLE);
        // Reset both panels to the normal state before the sentinel test, or a recycled cell that
        // was last a "more" tile would keep hiding its content.
        mHolder.rl_jshare_main_content_item_more.setVisibility(View.GONE);
        // Each item needs a non-null id here; the test is a string compare against "-1", not a
        // number.
        if(datas.get(pos).id.equals("-1")){
            mHolder.ll_jshare_main_content_item.setVisibility(View.GONE);
            mHolder.rl_jshare_main_content_item_more.setVisibility(View.VISIBLE);
        }

        mHolder.ll_jshare_main_content_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The item is read again at click time, so the intent uses the list's current
                // entry at this position.
                JShareBean shareData = datas.get(pos);
                if (shareData != null) {
                    Intent intentAct = new Intent(ctx, JShareMainDetailActivity.class);
                    // Prefixing with an empty string forces the extra to be a String whatever the
                    // type of id.
                    intentAct.putExtra("shareId", "" + shareData.id);
                    intentAct.putExtra("shareType", shareData.getShareType());
                    ctx.startActivity(intentAct);
                }
            }
        });

        // Both listeners are attached to every cell, but only the panel left visible above can
        // receive a tap.
        mHolder.rl_jshare_main_content_item_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intentAct = new Intent(ctx, JShareMainListActivity.class);
                intentAct.putExtra("shareType", parentShareType);
                intentAct.putExtra("shareTitle", parentShareTitle);
                ctx.startActivity(intentAct);
            }
        });

        return view;
    }

    /**
     * Caches the cell's child views; the two layouts are the normal panel and the "more" panel.
     */
    class Holder {
        TextView tv_jshare_main_content_item;
        ImageView iv_jshare_main_content_item;
        LinearLayout ll_jshare_main_content_item;
        RelativeLayout rl_jshare_main_content_item_more;
    }

}
