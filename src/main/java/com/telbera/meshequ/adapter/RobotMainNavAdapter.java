/*
 * Lists RobotNavBean destinations as numbered rows with an icon, a title and an address line. A
 * tap on any of the three views calls NavMapUtil.openBaiduMap. The origin is the current position
 * in MyApplication.curLatitude and curLongitude, and the destination is the bean's latitude,
 * longitude and title. Rows are recycled through a Holder in the view tag, and the count and items
 * come straight from the caller's list, with zero rows when it is null.
 */
package com.telbera.meshequ.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.bean.RobotNavBean;
import com.telbera.meshequ.util.robot.NavMapUtil;

import java.util.List;

public class RobotMainNavAdapter extends BaseAdapter {
    private Context ctx;
    private List<RobotNavBean> datas;

    /**
     * Both fields are set only for a non-null list. A null list leaves them null, so getCount
     * returns 0.
     */
    public RobotMainNavAdapter(Context ctx, List<RobotNavBean> data) {
        if (data != null) {
            this.ctx = ctx;
            this.datas = data;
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
    public View getView(int pos, View v, ViewGroup parent) {
        Holder mHolder;
        // A new row is inflated and its views cached in a Holder. A recycled row gets its Holder
        // back from the tag.
        if (v == null) {
            v = View.inflate(ctx, R.layout.item_robot_main_navlist, null);
            mHolder=new Holder();
            mHolder.iv_nav_logo= (ImageView) v.findViewById(R.id.iv_nav_icon);
            mHolder.tv_nav_num= (TextView) v.findViewById(R.id.tv_nav_num);
            mHolder.tv_nav_title= (TextView) v.findViewById(R.id.tv_nav_title);
            // The holder's content field is bound to the address view, so getContent fills the
            // address line.
            mHolder.tv_nav_content= (TextView) v.findViewById(R.id.tv_nav_addr);
            v.setTag(mHolder);

        }
        else{
            mHolder= (Holder) v.getTag();
        }
        final RobotNavBean data = datas.get(pos);
        if (data != null) {
            // The displayed number is the position plus one, for example position 2 shows 3.
            mHolder.tv_nav_num.setText((""+(pos+1)));
            mHolder.tv_nav_title.setText(""+data.getTitle());
            mHolder.tv_nav_content.setText(""+data.getContent());
             // Listeners are reassigned on each bind so that a recycled row navigates to its
             // current bean, not to the bean it showed before.
             mHolder.tv_nav_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The origin coordinates are static fields read at tap time, so they reflect
                    // the latest stored location rather than the location at bind time.
                    NavMapUtil.openBaiduMap(MyApplication.curLatitude, MyApplication.curLongitude,
                            data.getLat(), data.getLon(), data.getTitle());
                }
            });
            mHolder.tv_nav_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavMapUtil.openBaiduMap(MyApplication.curLatitude, MyApplication.curLongitude,
                            data.getLat(), data.getLon(), data.getTitle());
                }
            });

            mHolder.iv_nav_logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavMapUtil.openBaiduMap(MyApplication.curLatitude, MyApplication.curLongitude,
                            data.getLat(), data.getLon(), data.getTitle());
                }
            });
        }
        return v;
    }

    class Holder{
        ImageView iv_nav_logo;
        TextView tv_nav_num,tv_nav_title,tv_nav_content;
    }
}
