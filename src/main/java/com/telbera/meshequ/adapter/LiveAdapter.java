/*
 * Fills a ListView with live-stream entries from LiveBean. Each row shows an owner header with
 * avatar and name, a live or replay label with a matching cover placeholder, the viewer count, the
 * times and the title. Rows reuse a Holder stored in the view tag, so getView rebinds every field
 * and listener on each call. Tapping the header opens the owner's detail page through
 * GoToFriendUtil.
 */
package com.telbera.meshequ.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.friend.GoToFriendUtil;
import com.telbera.meshequ.bean.LiveBean;
import com.telbera.meshequ.util.FormatUtil;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.RegexManager;

import java.util.Date;
import java.util.List;

public class LiveAdapter extends BaseAdapter {

    private Context ctx;
    private List<LiveBean> data;
    private boolean isMain;

    /**
     * Null data leaves ctx unset as well, but getCount then returns 0, so getView is never called.
     */
    public LiveAdapter(Context ctx, List<LiveBean> data) {
        if (data != null) {
            this.ctx = ctx;
            this.data = data;
        }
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
        if (view == null) {
            view = View.inflate(ctx, R.layout.item_live, null);
            mHolder = new Holder();
            mHolder.head_layout = (LinearLayout) view
                    .findViewById(R.id.head_layout);
            mHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            mHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            mHolder.iv_friend = (ImageView) view.findViewById(R.id.iv_friend);
            mHolder.iv_friend_flag = (ImageView) view
                    .findViewById(R.id.iv_friend_flag);
            mHolder.tv_type = (TextView) view.findViewById(R.id.tv_type);
            mHolder.tv_viewer_num = (TextView) view
                    .findViewById(R.id.tv_viewer_num);
            mHolder.tv_live_time = (TextView) view
                    .findViewById(R.id.tv_live_time);
            mHolder.iv_img = (ImageView) view.findViewById(R.id.iv_img);
            mHolder.tv_live_name = (TextView) view
                    .findViewById(R.id.tv_live_name);
            view.setTag(mHolder);
        } else {
            mHolder = (Holder) view.getTag();
        }

        // Rebound on every call so that a recycled row does not open the previous row's owner. The
        // cast requires ctx to be an Activity.
        mHolder.head_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                GoToFriendUtil.goToDetail((Activity) ctx,
                        data.get(pos).ownerId, data.get(pos).userType);
            }
        });
        // A null updateUserName shows as "null" because of the "" concatenation.
        mHolder.tv_name.setText("" + data.get(pos).updateUserName);
        MyFunc.displayImage("http://203.0.113.10:8080/" + data.get(pos).avatarUrl,
                mHolder.iv_friend, R.drawable.ic_talent);

        // Any status other than 1, including unexpected values, is shown as a replay with the
        // replay placeholder. The logo is loaded as given, without the server prefix used for the
        // avatar.
        if (data.get(pos).status == 1) {// 当status值为1时，该直播正在进行
            mHolder.tv_type.setText("直播中");
            MyFunc.displayImage(data.get(pos).logo, mHolder.iv_img,
                    R.drawable.default_live_bg_img);
        } else {
            mHolder.tv_type.setText(" 回放 ");
            MyFunc.displayImage(data.get(pos).logo, mHolder.iv_img,
                    R.drawable.default_replay_bg_img);
        }

        mHolder.tv_viewer_num.setText(data.get(pos).userCount + "人观看");
        // All three checks run before Long.parseLong below, which throws NumberFormatException on
        // non-numeric text. An empty value or one containing "null" goes to the else branch.
        if (!TextUtils.isEmpty(data.get(pos).updateTime)
                && !data.get(pos).updateTime.contains("null")
                && RegexManager.isNum(data.get(pos).updateTime)) {// 直播的时间
            // The same updateTime string is passed to FormatUtil.StringToDate with a date pattern
            // for tv_time, and is also read as epoch milliseconds through new Date(long) for
            // tv_live_time.
            mHolder.tv_time.setText(""
                    + FormatUtil.StringToDate(data.get(pos).updateTime,
                    "yyyy-MM-dd HH:mm:ss"));
            mHolder.tv_live_time.setVisibility(View.VISIBLE);
            mHolder.tv_live_time.setText(""
                    + FormatUtil.formatDate(new Date(Long
                    .parseLong(data.get(pos).updateTime))));
        } else {
            // Hiding and clearing the view keeps a recycled row from showing an earlier row's live
            // time.
            mHolder.tv_live_time.setVisibility(View.GONE);
            mHolder.tv_live_time.setText("");
        }
        // Width fills the parent and height is fixed at MyConstant.liveLayoutHeight. FrameLayout
        // params imply that iv_img sits directly inside a FrameLayout in item_live.
        mHolder.iv_img.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, MyConstant.liveLayoutHeight));

        /************************* other ***********************/
        mHolder.tv_live_name.setText("" + data.get(pos).groupName); // 直播的标题
        return view;
    }

    /**
     * Caches the view lookups of one inflated row, so findViewById runs only when a row is first
     * created.
     */
    class Holder {
        LinearLayout head_layout;
        ImageView iv_friend;
        ImageView iv_friend_flag;
        TextView tv_name;
        TextView tv_time;


        ImageView iv_img;
        TextView tv_type;// 回放或正在直播
        TextView tv_viewer_num;
        TextView tv_live_name;

        TextView tv_live_time;// 直播的时间

    }

}
