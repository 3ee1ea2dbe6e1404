/*
 * Feeds a list widget with one row per PacketUserBean, showing the avatar, name, formatted time
 * and an amount labelled in me币. The list is held by reference, so getCount and getItem reflect
 * whatever the caller's list holds at each call, and a null list reports zero rows. getView reuses
 * recycled rows through a Holder stored in the view tag.
 */
package com.telbera.meshequ.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.bean.PacketUserBean;
import com.telbera.meshequ.util.FormatUtil;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.view.other.CoreImageView;

import java.util.List;

public class RedPacketRecordUserAdapter extends BaseAdapter {
    private Context ctx;
    private List<PacketUserBean> datas;

    /**
     * The context and list are stored only when the list is non-null. With a null list both fields
     * stay null and getCount returns 0.
     */
    public RedPacketRecordUserAdapter(Context ctx, List<PacketUserBean> data) {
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
        // A null v means no recycled row is available, so the layout is inflated once and its
        // child views are cached in a Holder. Recycled rows take their Holder back from the tag
        // instead of searching the view tree again.
        if (v == null) {
            v = View.inflate(ctx, R.layout.item_redpacket_user, null);
            mHolder=new Holder();
            mHolder.iv_friend= (CoreImageView) v.findViewById(R.id.iv_friend);
            mHolder.tv_friend_name= (TextView) v.findViewById(R.id.tv_friend_name);
            mHolder.tv_time= (TextView) v.findViewById(R.id.tv_time);
            mHolder.tv_mecashnum= (TextView) v.findViewById(R.id.tv_mecashnum);
            v.setTag(mHolder);

        }
        else{
            mHolder= (Holder) v.getTag();
        }
        PacketUserBean data = datas.get(pos);
        if (data != null) {
            // The avatar URL is a fixed server prefix joined to the bean's relative path, with
            // R.drawable.default_user_bg_img passed as the fallback image.
            String imgPath = "http://203.0.113.10:8081/" + data.userAvatarUrl;
            MyFunc.displayImage(imgPath,mHolder.iv_friend,R.drawable.default_user_bg_img);
            // Concatenating with an empty string makes a null name show as the text null rather
            // than passing null to setText.
            mHolder.tv_friend_name.setText(""+data.userName);
            //formatTime
            mHolder.tv_time.setText(""+ FormatUtil.StringToDate(data.addtime,"yyyy-MM-dd HH:mm:ss"));
            mHolder.tv_mecashnum.setText(data.meCashNum+" me币");

         }
        return v;
    }

    class Holder{
        CoreImageView iv_friend;
        TextView tv_friend_name,tv_time,tv_mecashnum;
    }

}
