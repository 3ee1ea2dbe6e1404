/*
 * Lists campaign participants as item_friend rows that show only an avatar and a user name,
 * reusing row views through a Holder tag.
 */
package com.telbera.meshequ.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.bean.CampaignDetailUser;
import com.telbera.meshequ.util.MyFunc;

import java.util.List;

public class CampaignUserListAdapter extends BaseAdapter {
    private Context ctx;
    private List<CampaignDetailUser> data;

    /**
     * When data is null, neither field is stored, so getCount returns zero.
     */
    public CampaignUserListAdapter(Context ctx, List<CampaignDetailUser> data) {
        if (data != null) {
            this.ctx = ctx;
            this.data = data;
        }
    }

    @Override
    public int getCount() {
        return (data == null) ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return (data == null) ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        Holder mHolder;
        if (view == null) {
            view = View.inflate(ctx, R.layout.item_friend, null);
            mHolder = new Holder();
            mHolder.tv_friend_name = (TextView) view.findViewById(R.id.tv_friend_name);
            mHolder.iv_friend = (ImageView) view.findViewById(R.id.iv_friend);
            mHolder.tv_friend_des = (TextView) view.findViewById(R.id.tv_friend_des);

            // The description line of the friend layout is hidden once at inflate, and no bind
            // ever shows it again.
            mHolder.tv_friend_des.setVisibility(View.GONE);

            view.setTag(mHolder);
        } else {
            mHolder = (Holder) view.getTag();
        }

        // The avatar path is prefixed with the fixed server base and falls back to the default
        // user image; the name goes through string concatenation, so a null name displays as the
        // text null.
        MyFunc.displayImage("http://203.0.113.10:8080/"+data.get(pos).avatarUrl,mHolder.iv_friend,R.drawable.default_user_bg_img);
        mHolder.tv_friend_name.setText(""+data.get(pos).userName);

        return view;
    }

    class Holder {
        ImageView iv_friend;
        TextView tv_friend_name;
        TextView tv_friend_des;
    }
}
