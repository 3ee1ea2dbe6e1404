/*
 * Feeds the friend list in the reminder popup; each row shows a friend's avatar, loaded from a
 * server path plus the friend's avatarUrl, and the friend's user name. Tapping a row's option
 * sends the prepared SMS body to that friend's phone and closes the reminder. A friend without a
 * phone number gets a short toast, and the reminder stays open.
 */
package com.telbera.meshequ.activity.robot;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.bean.FriendBean;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.StringUtil;
import com.telbera.meshequ.util.robot.util.IFlySMSUtil;

import java.util.List;

public class ScheduleWindowAdapter extends BaseAdapter {

    private ScheduleWindowActivity ctx;
    private List<FriendBean> data;
    /**
     * SMS body built by the activity before the adapter is created; every row sends this same
     * text.
     */
    private String sendContent;

    public ScheduleWindowAdapter(ScheduleWindowActivity ctx,List<FriendBean> data,String content) {
        if (data != null) {
            this.ctx = ctx;
            this.data = data;
        }
        sendContent = content;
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

        Holder mHolder;

        // Rows are recycled. A row is inflated and its child views cached in a Holder tag only
        // when no recycled view is passed in.
        if (view == null) {
            view = View.inflate(ctx, R.layout.item_schedule_friend_layout,null);
            mHolder = new Holder();
            mHolder.iv_friend = (ImageView)view.findViewById(R.id.iv_friend);
            mHolder.tv_friend_name = (TextView)view.findViewById(R.id.tv_friend_name);
            mHolder.tv_friend_option = (TextView)view.findViewById(R.id.tv_friend_option);
            view.setTag(mHolder);
        }else{
            mHolder = (Holder)view.getTag();
        }

        MyFunc.displayImage("http://203.0.113.10:8081/"+data.get(pos).avatarUrl, mHolder.iv_friend, R.drawable.default_user_bg_img);
        mHolder.tv_friend_name.setText(""+data.get(pos).userName);

        // A new listener is set on every bind, so a recycled row always sends to the friend at its
        // current position.
        mHolder.tv_friend_option.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String phoneStr = data.get(pos).phone;
                if(StringUtil.isEmpty(phoneStr)){
                    Toast.makeText(MyApplication.applicationContext,"在通讯录中未找到联系人",Toast.LENGTH_SHORT).show();
                }else{
                    IFlySMSUtil.sendSmsWithBody(phoneStr,sendContent);
                    // Finishing the owning activity ends the reminder once an SMS has been handed
                    // off.
                    ctx.finish();
                }
            }
        });
        return view;
    }
    class  Holder{
        private ImageView iv_friend;
        private TextView tv_friend_name;
        private TextView tv_friend_option;
    }
}
