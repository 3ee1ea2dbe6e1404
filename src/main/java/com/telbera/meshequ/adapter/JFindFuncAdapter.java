/*
 * Builds the cells for the discovery function entries. Each JFindFuncBean's type string chooses an
 * icon. When the bean's title is empty, the type also gives a default caption. The text colour,
 * background and icon are set on every bind, so a recycled cell never keeps the look of an earlier
 * entry.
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
import com.telbera.meshequ.bean.JFindFuncBean;
import com.telbera.meshequ.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class JFindFuncAdapter extends BaseAdapter {

    private Context ctx;
    private List<JFindFuncBean> datas;
    /**
     * -1 means no position has been chosen. setSelectPos stores the value and calls
     * notifyDataSetChanged so the grid redraws.
     */
    private int selectPos = -1;
    public void setSelectPos(int pos){
        this.selectPos = pos;
        notifyDataSetChanged();
    }

    public JFindFuncAdapter(Context ctx, List<JFindFuncBean> data){
        // With a null list, ctx and datas both stay null and getCount returns 0. Otherwise the
        // caller's own list is kept, so changes the caller makes to it appear after
        // notifyDataSetChanged.
        if(data!=null) {
            this.ctx = ctx;
            if(data==null){
                datas = new ArrayList<>();
            }else{
                datas = data;
            }
        }
    }
    @Override
    public int getCount() {
        return datas ==null?0: datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas ==null? null: datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        Holder mHolder;
        if(view==null){
            view = View.inflate(ctx, R.layout.item_jfind_main_func,null);
            mHolder = new Holder();
            mHolder.tv_jshare_main_func_item = (TextView)view.findViewById(R.id.tv_jshare_main_func_item);
            mHolder.iv_jshare_main_func_item = (ImageView)view.findViewById(R.id.iv_jshare_main_func_item);
            mHolder.ll_jshare_main_func_item = (LinearLayout)view.findViewById(R.id.ll_jshare_main_func_item);
            view.setTag(mHolder);
        }else{
            mHolder = (Holder)view.getTag();
        }

        // type must not be null, since equals is called on it below.
        String shareStr = datas.get(pos).type;

        // The hot icon and the bean's own title stay in place for any type that matches none of
        // the six names below.
        int topDrawable = R.drawable.ic_jshare_func_hot;
        String showText = datas.get(pos).title;

        // The comparison is exact and case-sensitive: "VR" matches here, but "vr" falls through to
        // the default hot icon.
        if(shareStr.equals("VR")){
            topDrawable = R.drawable.ic_jshare_vr;
            if(StringUtil.isEmpty(showText))
                showText = "VR专题";
        }else if(shareStr.equals("publiship")){
            topDrawable = R.drawable.ic_jshare_ar;
            if(StringUtil.isEmpty(showText))
                showText = "活化AR";
        }else if(shareStr.equals("shop")){
            topDrawable = R.drawable.ic_jshare_shop;
            if(StringUtil.isEmpty(showText))
                showText = "me商城";
        }else if(shareStr.equals("article")){
            topDrawable = R.drawable.ic_jshare_topicshow;
            if(StringUtil.isEmpty(showText))
                showText = "话题show";
        }else if(shareStr.equals("live")){
            topDrawable = R.drawable.ic_jshare_live;
            if(StringUtil.isEmpty(showText))
                showText = "逗越直播";
        }else if(shareStr.equals("media")){
            topDrawable = R.drawable.ic_jshare_video;
            if(StringUtil.isEmpty(showText))
                showText = "辣播视频";
        }
        // For an unknown type with a null title, the "" prefix makes the cell read "null".
        mHolder.tv_jshare_main_func_item.setText(""+showText);
        // Grey text on a white background is applied to every cell.
        mHolder.tv_jshare_main_func_item.setTextColor(Color.parseColor("#666666"));
        mHolder.ll_jshare_main_func_item.setBackgroundColor(Color.parseColor("#ffffff"));
        mHolder.iv_jshare_main_func_item.setImageResource(topDrawable);
        return view;
    }

    class Holder{
        TextView tv_jshare_main_func_item;
        ImageView iv_jshare_main_func_item;
        LinearLayout ll_jshare_main_func_item;
    }
}
