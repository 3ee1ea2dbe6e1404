/*
 * Lists the comments on a mood share with avatar, name, time and content. Replies are prefixed
 * with the target user's name, and a delete action appears only on the current user's own
 * comments. A delete posts the comment id through MyHttpRequest; on success it removes the row
 * locally and sends two broadcasts so other screens refresh. Rows reuse a ViewHolder stored in the
 * view tag.
 */
package com.telbera.meshequ.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.friend.GoToFriendUtil;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.MoodComment;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.EmojiUtil;
import com.telbera.meshequ.util.FormatUtil;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.RegexManager;

import java.util.Date;
import java.util.List;

public class MoodCommentAdapter extends BaseAdapter {
    private Context ctx;
    private List<MoodComment> data;

    /**
     * Unlike the other adapters, this stores ctx even when data is null; getCount then returns 0.
     */
    public MoodCommentAdapter(Context ctx, List<MoodComment> data) {
        this.ctx = ctx;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data==null?0:data.size();
    }

    @Override
    public Object getItem(int position) {
        return data==null?null:data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup arg2) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(ctx).inflate(
                    R.layout.item_comment, null);
            mHolder.iv_comment_header = (ImageView) convertView
                    .findViewById(R.id.iv_comment_header);
            mHolder.tv_comment_name = (TextView) convertView
                    .findViewById(R.id.tv_comment_name);
            mHolder.tv_comment_time = (TextView) convertView
                    .findViewById(R.id.tv_comment_time);
            mHolder.tv_comment_content = (TextView) convertView
                    .findViewById(R.id.tv_comment_content);
            mHolder.tv_comment_delete = (TextView) convertView.findViewById(R.id.tv_comment_delete);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        MyFunc.displayImage("http://203.0.113.10:8080/" + data.get(pos).avatarUrl,
                mHolder.iv_comment_header, R.drawable.default_user_bg_img);
        if (!TextUtils.isEmpty(data.get(pos).userName)) {
            mHolder.tv_comment_name.setText(data.get(pos).userName);
        }
        // addTime must be non-empty and pass RegexManager.isNum before Long.parseLong reads it as
        // epoch milliseconds for formatDate.
        if (!TextUtils.isEmpty(data.get(pos).addTime)
                && RegexManager.isNum(data.get(pos).addTime)) {
            mHolder.tv_comment_time
                    .setText(FormatUtil.formatDate(new Date(Long
                            .parseLong(data.get(pos).addTime))));
        }

        // A comment is treated as a reply only when parentId is non-empty and not "-1" and
        // userName1 is present. Any other comment shows just its decoded content.
        if (!TextUtils.isEmpty(data.get(pos).parentId)
                && !data.get(pos).parentId.equals("-1")
                && !TextUtils.isEmpty(data.get(pos).userName1)) {
            mHolder.tv_comment_content.setText("回复 " + data.get(pos).userName1
                    + " ："
                    + EmojiUtil.unicode2Str(data.get(pos).content));
            // Copies the text just set into a builder so a colour span can be laid over part of
            // it.
            SpannableStringBuilder builder = new SpannableStringBuilder(
                    mHolder.tv_comment_content.getText().toString());
            //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.BLACK);

            // The span covers the reply prefix plus the name. For example, userName1 "abc" gives
            // the range 0 to 3 + 3 = 6, which colours "回复 abc" but not the " ：" separator.
            builder.setSpan(redSpan, 0,
                    data.get(pos).userName1.length() + "回复 ".length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mHolder.tv_comment_content.setText(builder);
        } else {
            mHolder.tv_comment_content.setText(""
                    + EmojiUtil.unicode2Str(data.get(pos).content));
        }

        mHolder.iv_comment_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The cast requires ctx to be an Activity.
                GoToFriendUtil.goToDetail((Activity)ctx,
                        data.get(pos).userId, data.get(pos).userType);
            }
        });

        // Both branches set visibility because a recycled row may still show the delete action of
        // the comment it held before.
        if(PrefereUtil.getString(PrefereUtil.USERID).equals(data.get(pos).userId)){
            mHolder.tv_comment_delete.setVisibility(View.VISIBLE);
        }else{
            mHolder.tv_comment_delete.setVisibility(View.GONE);
        }
        mHolder.tv_comment_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog is hidden in both onSuccess and onFailure.
                final CommitProgress cp=new CommitProgress(ctx,"正在连接");
                new MyHttpRequest(MyUrl.IP + "shareController.do?cancelCommentShare") {

                    @Override
                    public void onSuccess(String resultStr) {
                        cp.hide();
                        // The parse result may be null; jsonShowMsg and jsonIsSuccess both treat
                        // null as nothing to show and as failure.
                        JsonResult result=MyFunc.jsonParce(resultStr,JsonResult.class);
                        jsonShowMsg(result);
                        if(jsonIsSuccess(result)){
                            // 发送广播
                            Intent intent = new Intent();
                            intent.setAction(BroadcastConstant.Main_Update_MoodShare);
                            // shareId is read before data.remove(pos) below; reading it afterwards
                            // would pick up the comment that shifted into pos.
                            intent.putExtra("id", data.get(pos).shareId);
                            intent.putExtra("option", "cancel_comment");
                            ctx.sendBroadcast(intent);

                            // Uses the pos captured when the row was bound. notifyDataSetChanged
                            // then rebinds the rows, so the remaining comments get their new
                            // positions.
                            data.remove(pos);
                            notifyDataSetChanged();
                            // This second broadcast carries no extras, unlike the first one with
                            // id and option.
                            Intent updateIntent = new Intent();
                            updateIntent.setAction(BroadcastConstant.Update_MoodShare_Comment);
                            ctx.sendBroadcast(updateIntent);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        cp.hide();
                        Toast.makeText(ctx, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void buildParams() {
                        // Sends the comment's own id, not its shareId, as the "id" parameter.
                        addParam("id", data.get(pos).id);
                    }
                };
            }
        });
        return convertView;
    }

    /**
     * A null result counts as failure.
     */
    public boolean jsonIsSuccess(JsonResult result) {
        return result != null && result.success;
    }

    /**
     * Shows nothing for a null result or an empty msg, so the user sees a message only when the
     * server sends one.
     */
    public void jsonShowMsg(JsonResult result) {
        if (result != null && result.msg != null
                && !TextUtils.isEmpty(result.msg)) {
            Toast.makeText(ctx, result.msg, Toast.LENGTH_SHORT).show();
        }
    }

    class ViewHolder {
        ImageView iv_comment_header;
        TextView tv_comment_name;
        TextView tv_comment_time;
        TextView tv_comment_content;
        TextView tv_comment_delete;
    }
}
