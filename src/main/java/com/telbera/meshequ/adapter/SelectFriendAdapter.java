/*
 * Shows a checkbox list of FriendBean rows and records the user's ticks in mItemMap, keyed by list
 * position. getView binds each row and attaches a listener that adds a ticked row to mItemMap, or
 * removes an unticked row from mItemMap and from mNewSelectData by id, then writes the count into
 * tv_tips. Friends with an empty id are shown disabled and cannot be chosen. Friends in
 * mAlreadData are shown ticked but disabled, while friends in mNewSelectData are shown ticked and
 * enabled, which also adds them to mItemMap. isDelete only changes the word used in the tip text.
 */
package com.telbera.meshequ.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.bean.FriendBean;
import com.telbera.meshequ.util.MyFunc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择成员
 *
 */
public class SelectFriendAdapter extends BaseAdapter
{
    // 上下文
    public Context ctx;
    // 要显示的数据
    public List<FriendBean> data;
    // 已经选中的数据
    public List<FriendBean> mAlreadData;
    // 新选中的数据
    public List<FriendBean> mNewSelectData;
    // 提示
    public TextView tv_tips;
    // 是否是要删除成员之前的选择
    public boolean isDelete;
    // 用于盛放被选中的数据
    public Map<Integer, FriendBean> mItemMap = new HashMap<Integer, FriendBean>();

    /**
     * When data is null no field is set, so getCount reports 0 and no row is bound with the null
     * lists.
     */
    public SelectFriendAdapter(Context ctx, List<FriendBean> data, List<FriendBean> mAlreadData, List<FriendBean> mNewSelectData, TextView tv_tips, boolean isDelete)
    {
        if (data != null)
        {
            this.ctx = ctx;
            this.data = data;
            this.mAlreadData = mAlreadData;
            this.mNewSelectData = mNewSelectData;
            this.tv_tips = tv_tips;
            this.isDelete = isDelete;
        }
    }

    @Override
    public int getCount()
    {
        return null == data ? 0 : data.size();
    }

    @Override
    public Object getItem(int arg0)
    {
        return null == data ? null : data.get(arg0);
    }

    @Override
    public long getItemId(int arg0)
    {
        // The id is just the position, matching the Integer keys of mItemMap.
        return arg0;
    }

    class Holder
    {
        CheckBox cb_button;
        ImageView iv_friend;
        TextView tv_friend_name;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup arg2)
    {
        final Holder mHolder;
        if (view == null)
        {
            view = View.inflate(this.ctx, R.layout.item_select_friend, null);
            mHolder = new Holder();
            mHolder.cb_button = (CheckBox) view.findViewById(R.id.cb_button);
            mHolder.iv_friend = (ImageView) view.findViewById(R.id.iv_friend);
            mHolder.tv_friend_name = (TextView) view.findViewById(R.id.tv_friend_name);
            view.setTag(mHolder);
        }
        else
        {
            mHolder = (Holder) view.getTag();
        }

        final CheckBox cb_button = mHolder.cb_button;
        // The listener is replaced on every bind, so pos inside it always refers to the row the
        // recycled view now shows.
        cb_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Only enabled boxes change the selection, so the disabled setChecked calls below
                // rebuild the view without touching mItemMap.
                if (cb_button.isEnabled())
                {
                    if (cb_button.isChecked())
                    {
                        mItemMap.put(pos, data.get(pos));
                    }
                    else
                    {
                        mItemMap.remove(pos);

                        int optionPosition = -1;
                        // The loop keeps the last matching index, so only one entry with that id
                        // is removed from mNewSelectData.
                        for (int i = 0; i < mNewSelectData.size(); i++)
                        {
                            if (data.get(pos).id.equals(mNewSelectData.get(i).id))
                            {
                                optionPosition = i;
                            }
                        }
                        if (optionPosition != -1)
                        {
                            mNewSelectData.remove(optionPosition);
                        }

                    }

                    // isDelete only picks the noun: 成员 when choosing members to remove, 好友
                    // otherwise; the count is the same mItemMap size.
                    if (isDelete)
                    {
                        tv_tips.setText("已选择" + mItemMap.size() + "位成员");
                    }
                    else
                    {
                        tv_tips.setText("已选择" + mItemMap.size() + "位好友");
                    }
                }
            }
        });

        // Starting enabled gives each branch below a known state, whatever the recycled box last
        // had.
        cb_button.setEnabled(true);

        // With no id the box is disabled before being cleared, so the listener skips it and the
        // friend can never enter mItemMap here.
        if (TextUtils.isEmpty(data.get(pos).id))
        {
            cb_button.setEnabled(false);
            cb_button.setChecked(false);
        }
        else
        {
            // The box is disabled while it is reset to this row's state in mItemMap, then
            // re-enabled so the user can change it.
            cb_button.setEnabled(false);
            cb_button.setChecked(mItemMap.containsKey(pos));
            cb_button.setEnabled(true);
            for (int i = 0; i < mAlreadData.size(); i++)
            {
                if(!TextUtils.isEmpty(data.get(pos).id))
                {
                    if (data.get(pos).id.equals(mAlreadData.get(i).id))
                    {
                        // Already-chosen friends are disabled before ticking, so they show as
                        // chosen but never enter mItemMap.
                        cb_button.setEnabled(false);
                        cb_button.setChecked(true);
                    }
                }
            }
            for (int i = 0; i < mNewSelectData.size(); i++)
            {
                if(!TextUtils.isEmpty(data.get(pos).id))
                {
                if (data.get(pos).id.equals(mNewSelectData.get(i).id))
                {
                    // Enabling before ticking lets the listener put this row into mItemMap; an id
                    // also in mAlreadData ends up enabled.
                    cb_button.setEnabled(true);
                    cb_button.setChecked(true);
                }
                }
            }
        }

        // 显示图片
        MyFunc.displayImage("http://203.0.113.10:8080/"+data.get(pos).avatarUrl, mHolder.iv_friend, R.drawable.default_user_bg_img);
        // A null userName appears as the text "null" because of the "" concatenation.
        mHolder.tv_friend_name.setText("" + data.get(pos).userName);
        return view;
    }

    public Map<Integer, FriendBean> getmItemMap()
    {
        return mItemMap;
    }

}
