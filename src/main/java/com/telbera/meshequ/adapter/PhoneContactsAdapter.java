/*
 * Lists phone contacts in a ListView, showing each contact's name, nickname or number, avatar and
 * invite state. A contact who is already a friend, or who was already sent an SMS, gets a grey
 * status label. Any other contact gets a send button that opens the SMS composer, prefilled with
 * an invitation that carries the user's stored recommend code. The list is fixed at construction,
 * and a null list becomes an empty one.
 */
package com.telbera.meshequ.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.bean.PhoneContactBean;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PhoneContactsAdapter extends BaseAdapter {

    private List<PhoneContactBean> data;
    private Context context;

    public PhoneContactsAdapter(Context context, List<PhoneContactBean> datalist) {
        this.context = context;
        if (datalist != null) {
            this.data = datalist;
        } else {
            // Replacing a null list with an empty one means the null checks in getCount and
            // getItem never trigger afterwards.
            data = new ArrayList<>();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_phone_contacts, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.hx_avatar_iv);
            holder.hxNickTv = (TextView) convertView.findViewById(R.id.hx_nick_tv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.con_name_tv);
            holder.statusTv = (TextView) convertView.findViewById(R.id.status_tv);
            holder.sendBtn = (Button) convertView.findViewById(R.id.send_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // This local shadows the field. The click listener below captures it, so the button always
        // acts on the contact bound in this getView call.
        final PhoneContactBean data = (PhoneContactBean) getItem(position);
        if (data != null) {
            // Concatenation turns a null name into the text "null" instead of throwing.
            holder.nameTv.setText(data.getContactName() + "");
            // With a nickname, the line reads as the nickname followed by the phone in brackets,
            // e.g. nick "abc" with phone "123" gives "abc (123)". Without a nickname, only the
            // phone is shown.
            if (!StringUtil.isEmpty(data.getHxNick())) {
                holder.hxNickTv.setText(data.getHxNick() + " (" + data.getContactPhone() + ")");
            } else {
                holder.hxNickTv.setText(data.getContactPhone() + "");
            }

            // The relative avatar path is appended to the fixed server base. Glide shows the
            // default image while loading and on error.
            if (!StringUtil.isEmpty(data.getHxAvatar())) {
                Glide.with(context)
                        .load("http://203.0.113.10:8081/" + data.getHxAvatar())
                        .placeholder(R.drawable.default_user_bg_img)
                        .error(R.drawable.default_user_bg_img)
                        .into(holder.avatar);
            } else {
                holder.avatar.setImageResource(R.drawable.default_user_bg_img);
            }

            // Friend status takes priority over SMS status. Only a contact who is neither gets the
            // send button.
            if (data.isFriend()) {
                holder.statusTv.setText("已添加");
                holder.statusTv.setTextColor(Color.GRAY);
                holder.statusTv.setVisibility(View.VISIBLE);
                holder.sendBtn.setVisibility(View.GONE);
            } else {
                if (data.isSendSMS()) {
                    holder.statusTv.setText("已发送");
                    holder.statusTv.setTextColor(Color.GRAY);
                    holder.statusTv.setVisibility(View.VISIBLE);
                    holder.sendBtn.setVisibility(View.GONE);
                } else {
                    holder.statusTv.setVisibility(View.GONE);
                    holder.sendBtn.setVisibility(View.VISIBLE);
                }
            }

            // A new listener is set on every bind, replacing the one left by the row's previous
            // contact.
            holder.sendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The invite link ends with the recommend code read from preferences, passed
                    // as the code parameter of the introduce page under MyUrl.IP.
                    String msgContent = "我在me社区发现了很多好玩刺激的功能，邀请你一起来体验，赶紧加入me社区找到我一起来玩吧。me社区体验链接：" +
                            MyUrl.IP + "page/about/introduce.jsp?code=" + PrefereUtil.getString(PrefereUtil.RECOMMENDCODE);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The address extra is added only when the contact has a phone number.
                    if (!StringUtil.isEmpty(data.getContactPhone())) {
                        intent.putExtra("address", data.getContactPhone());
                    }
                    intent.putExtra("sms_body", msgContent);
                    intent.setType("vnd.android-dir/mms-sms");
                    // The activity is started from the application context rather than an
                    // Activity, which Android allows only with FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApplication.applicationContext.startActivity(intent);
                }
            });
        }

        return convertView;
    }

    class ViewHolder {
        ImageView avatar;
        TextView nameTv, hxNickTv, statusTv;
        Button sendBtn;
    }
}
