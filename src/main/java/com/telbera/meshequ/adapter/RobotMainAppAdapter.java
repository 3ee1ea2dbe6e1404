/*
 * Lists RobotAppBean entries as numbered rows, each with an icon, a title and a hint telling the
 * user to tap or ask the robot to open that title. Tapping the icon, the title or the hint fetches
 * the bean's Intent and, if it is non-null, starts it through MyApplication.applicationContext.
 * FLAG_ACTIVITY_NEW_TASK is added first, which Android requires when an activity is started from a
 * non-Activity context. Rows are recycled through a Holder kept in the view tag, and getCount and
 * getItem read the caller's list directly.
 */
package com.telbera.meshequ.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.bean.RobotAppBean;

import java.util.List;

public class RobotMainAppAdapter extends BaseAdapter {
    private Context ctx;
    private List<RobotAppBean> datas;

    /**
     * The context and list are kept only for a non-null list. Otherwise both stay null and the
     * adapter reports zero rows.
     */
    public RobotMainAppAdapter(Context ctx, List<RobotAppBean> data) {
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
    public View getView(final int pos, View v, ViewGroup parent) {
        Holder mHolder;
        // Inflation and the findViewById lookups happen only for a new row. A recycled row reuses
        // the Holder stored in its tag.
        if (v == null) {
            v = View.inflate(ctx, R.layout.item_robot_app, null);
            mHolder=new Holder();
            mHolder.iv_app_logo= (ImageView) v.findViewById(R.id.iv_app_icon);
            mHolder.tv_app_num= (TextView) v.findViewById(R.id.tv_app_num);
            mHolder.tv_app_title= (TextView) v.findViewById(R.id.tv_app_title);
            mHolder.tv_app_content= (TextView) v.findViewById(R.id.tv_app_content);
            v.setTag(mHolder);

        }
        else{
            mHolder= (Holder) v.getTag();
        }
        final RobotAppBean data = datas.get(pos);
        if (data != null) {
            // Row numbers are one-based, so position 0 shows 1 and position 4 shows 5.
            mHolder.tv_app_num.setText((""+(pos+1)));
            mHolder.tv_app_title.setText(""+data.getTitle());
            // The hint embeds the title in a fixed Chinese sentence. A null title is printed as
            // the text null.
            mHolder.tv_app_content.setText("点击打开或者跟机器人说“打开"+data.getTitle()+"”");
            // Listeners are set on every bind, not only at inflation. A recycled row therefore
            // replaces the previous row's listeners, and each closure captures the bean for the
            // current position.
            mHolder.tv_app_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Intent is read when the tap happens, not at bind time. A null Intent
                    // makes the tap do nothing.
                    Intent packageIntent = data.getIntent();
                    if (packageIntent != null) {
                        packageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MyApplication.applicationContext.startActivity(packageIntent);
                    }
                }
            });
            mHolder.tv_app_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent packageIntent = data.getIntent();
                    if (packageIntent != null) {
                        packageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MyApplication.applicationContext.startActivity(packageIntent);
                    }
                }
            });
            mHolder.iv_app_logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent packageIntent = data.getIntent();
                    if (packageIntent != null) {
                        packageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MyApplication.applicationContext.startActivity(packageIntent);
                    }
                }
            });
        }
        return v;
    }
    class Holder{
        ImageView iv_app_logo;
        TextView tv_app_num,tv_app_title,tv_app_content;
    }
}
