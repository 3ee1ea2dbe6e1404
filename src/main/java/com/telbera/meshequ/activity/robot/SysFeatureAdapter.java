/*
 * Binds a list of feature entries to grid cells, each showing an image loaded from a server path
 * joined with the entry's figurePath, labelled with its figureChildName. The adapter keeps the
 * caller's list itself rather than a copy, so the caller refreshes the grid by changing that list
 * and calling notifyDataSetChanged.
 */
package com.telbera.meshequ.activity.robot;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.bean.SysFeatureBean;
import com.telbera.meshequ.util.MyFunc;

import java.util.List;

public class SysFeatureAdapter extends BaseAdapter {

    private Context ctx;

    private List<SysFeatureBean> datas;


    public SysFeatureAdapter(Context ctx,List<SysFeatureBean> datas){
        if(datas!=null){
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

        return datas == null ? null : datas.get(pos);
    }

    @Override
    public long getItemId(int pos) {

        return pos;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup arg2) {

        Holder mHolder;

        // Child views are inflated and cached only for a new cell; recycled cells reuse the Holder
        // stored in their tag.
        if (view == null) {

            view = View.inflate(ctx, R.layout.item_sys_feature,null);
            mHolder = new Holder();
            mHolder.item_sys_feature = (ImageView) view.findViewById(R.id.item_sys_feature);
            mHolder.item_sys_feature_name = (TextView) view.findViewById(R.id.item_sys_feature_name);
            view.setTag(mHolder);

        }else{
            mHolder = (Holder)view.getTag();
        }

        // The image URL is the fixed server prefix followed by the relative figurePath.
        MyFunc.displayImage("http://203.0.113.10:8081/"+datas.get(pos).figurePath, mHolder.item_sys_feature);
        mHolder.item_sys_feature_name.setText(datas.get(pos).figureChildName);

        return view;
    }



    class  Holder{
        private ImageView item_sys_feature;
        private TextView item_sys_feature_name;
    }
}
