/*
 * Renders a row of category tabs, picking each tab's icon and fallback label from its type string
 * and highlighting the tab at selectPos. Callers move the highlight with setSelectPos, which makes
 * the list rebind its visible tabs. Each known type has a normal icon and a selected icon, and
 * some types (publiship, seekhelp, article, live, resource) have their inner layout hidden,
 * leaving only the outer cell. Tab views are recycled through the Holder in the view tag.
 */
package com.telbera.meshequ.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.bean.JShareFuncBean;
import com.telbera.meshequ.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 共享
 * <p>
 * JSHARE
 */

public class JShareMainFuncAdapter extends BaseAdapter {

    private Context ctx;
    private List<JShareFuncBean> datas;
    /**
     * Starts at 0, so the first tab is highlighted until setSelectPos is called; a value outside 0
     * to count minus 1 leaves no tab highlighted.
     */
    private int selectPos = 0;

    /**
     * With a null list, ctx and datas stay null and getCount reports zero tabs.
     */
    public JShareMainFuncAdapter(Context ctx, List<JShareFuncBean> data) {
        if (data != null) {
            this.ctx = ctx;
            if (data == null) {
                this.datas = new ArrayList<JShareFuncBean>();
            } else {
                this.datas = data;
            }
        }
    }

    /**
     * notifyDataSetChanged makes the list call getView again, and that redraws both the old and
     * the new selected tab.
     */
    public void setSelectPos(int pos) {
        selectPos = pos;
        notifyDataSetChanged();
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
            view = View.inflate(ctx, R.layout.item_jshare_main_func, null);
            mHolder = new Holder();
            mHolder.tv_jshare_main_func_item = view.findViewById(R.id.tv_jshare_main_func_item);
            mHolder.iv_jshare_main_func_item = view.findViewById(R.id.iv_jshare_main_func_item);
            mHolder.ll_jshare_main_func_item = view.findViewById(R.id.ll_jshare_main_func_item);
            view.setTag(mHolder);
        } else {
            mHolder = (Holder) view.getTag();
        }

        // Default icon for a type that matches no branch; in that case the label stays the raw
        // service name, and the container keeps whatever visibility the recycled view had.
        int imgUrl = R.drawable.ic_jshare_func_hot;
        // Every item needs a non-null type, since each branch calls equals on it.
        String shareStr = datas.get(pos).type;
        String showText = datas.get(pos).seviceName;
        // Each branch follows the same pattern: set the container's visibility, choose the
        // selected or normal icon by comparing pos with selectPos, and use a fixed label when the
        // service name is empty. For example, with selectPos 2, a "hot" tab at position 0 gets
        // ic_jshare_func_hot and a "hot" tab at position 2 gets ic_jshare_func_hot_select.
        if (shareStr.equals("hot")) {
            mHolder.ll_jshare_main_func_item.setVisibility(View.VISIBLE);
            if (pos != selectPos) {
                imgUrl = R.drawable.ic_jshare_func_hot;
            } else {
                imgUrl = R.drawable.ic_jshare_func_hot_select;
            }
            // A name sent by the server takes priority; the built-in label is used only when the
            // name is null or empty.
            if (StringUtil.isEmpty(showText)) {
                showText = "热门";
            }
        } else if (shareStr.equals("share")) {
            mHolder.ll_jshare_main_func_item.setVisibility(View.VISIBLE);
            if (pos != selectPos) {
                imgUrl = R.drawable.ic_jshare_func_all;
            } else {
                imgUrl = R.drawable.ic_jshare_func_all_select;
            }
            if (StringUtil.isEmpty(showText)) {
                showText = "共享";
            }
        } else if (shareStr.equals("skill")) {
            mHolder.ll_jshare_main_func_item.setVisibility(View.VISIBLE);
            if (pos != selectPos) {
                imgUrl = R.drawable.ic_jshare_func_skill;
            } else {
                imgUrl = R.drawable.ic_jshare_func_skill_select;
            }
            if (StringUtil.isEmpty(showText)) {
                showText = "技能服务";
            }
        } else if (shareStr.equals("publiship")) {
            // The types from here on are hidden, except commodity and activity; their icon and
            // label are still chosen but stay out of sight while the container is GONE.
            mHolder.ll_jshare_main_func_item.setVisibility(View.GONE);
            if (pos != selectPos) {
                imgUrl = R.drawable.ic_jshare_func_ip;
            } else {
                imgUrl = R.drawable.ic_jshare_func_ip_select;
            }
            if (StringUtil.isEmpty(showText)) {
                showText = "抢IP";
            }
        } else if (shareStr.equals("commodity")) {
            mHolder.ll_jshare_main_func_item.setVisibility(View.VISIBLE);
            if (pos != selectPos) {
                imgUrl = R.drawable.ic_jshare_func_goods;
            } else {
                imgUrl = R.drawable.ic_jshare_func_goods_select;
            }
            if (StringUtil.isEmpty(showText)) {
                showText = "商品";
            }
        } else if (shareStr.equals("activity")) {
            mHolder.ll_jshare_main_func_item.setVisibility(View.VISIBLE);
            if (pos != selectPos) {
                imgUrl = R.drawable.ic_jshare_func_campagin;
            } else {
                imgUrl = R.drawable.ic_jshare_func_campagin_select;
            }
            if (StringUtil.isEmpty(showText)) {
                showText = "活动";
            }
        } else if (shareStr.equals("seekhelp")) {
            mHolder.ll_jshare_main_func_item.setVisibility(View.GONE);
            if (pos != selectPos) {
                imgUrl = R.drawable.ic_jshare_func_help;
            } else {
                imgUrl = R.drawable.ic_jshare_func_help_select;
            }
            if (StringUtil.isEmpty(showText)) {
                showText = "求助";
            }
        } else if (shareStr.equals("article")) {
            mHolder.ll_jshare_main_func_item.setVisibility(View.GONE);
            if (pos != selectPos) {
                imgUrl = R.drawable.ic_jshare_func_article;
            } else {
                imgUrl = R.drawable.ic_jshare_func_article_select;
            }
            if (StringUtil.isEmpty(showText)) {
                showText = "图文";
            }
        } else if (shareStr.equals("live")) {
            mHolder.ll_jshare_main_func_item.setVisibility(View.GONE);
            if (pos != selectPos) {
                imgUrl = R.drawable.ic_jshare_func_live;
            } else {
                imgUrl = R.drawable.ic_jshare_func_live_select;
            }
            if (StringUtil.isEmpty(showText)) {
                showText = "直播";
            }
        } else if (shareStr.equals("resource")) {
            mHolder.ll_jshare_main_func_item.setVisibility(View.GONE);
            if (pos != selectPos) {
                imgUrl = R.drawable.ic_jshare_func_source;
            } else {
                imgUrl = R.drawable.ic_jshare_func_source_select;
            }
            if (StringUtil.isEmpty(showText)) {
                showText = "资源";
            }
        }

        // Concatenating with an empty string shows a null label as the text "null" for a type that
        // matches no branch and has no service name.
        mHolder.tv_jshare_main_func_item.setText(showText + "");
        // The selected tab gets white text on an orange background and every other tab gets grey
        // text on white; both are set on each bind so recycled views never keep the old highlight.
        if (pos == selectPos) {
            mHolder.tv_jshare_main_func_item.setTextColor(Color.parseColor("#ffffff"));
            mHolder.ll_jshare_main_func_item.setBackgroundColor(Color.parseColor("#f8b656"));
        } else {
            mHolder.tv_jshare_main_func_item.setTextColor(Color.parseColor("#666666"));
            mHolder.ll_jshare_main_func_item.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        // The icon is applied last, after the branches have settled on it.
        mHolder.iv_jshare_main_func_item.setImageResource(imgUrl);


        return view;
    }

    /**
     * Caches the tab's label, icon and the container whose visibility and background change with
     * type and selection.
     */
    class Holder {
        TextView tv_jshare_main_func_item;
        ImageView iv_jshare_main_func_item;
        LinearLayout ll_jshare_main_func_item;
    }

}
