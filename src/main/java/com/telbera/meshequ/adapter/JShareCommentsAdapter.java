/*
 * Feeds a list of comment beans into a list view, one row per comment showing author, content, a
 * formatted time, an avatar and an optional order marker. Rows are recycled through a Holder kept
 * in the view's tag, and each bind resets the marker's visibility and the avatar's click listener
 * so a reused row keeps nothing from its last comment. Tapping the avatar builds a FriendBean from
 * that comment's author fields and passes it to GoToFriendUtil.goToChat.
 */
package com.telbera.meshequ.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.friend.GoToFriendUtil;
import com.telbera.meshequ.bean.FriendBean;
import com.telbera.meshequ.bean.JCommentBean;
import com.telbera.meshequ.util.FormatUtil;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.StringUtil;
import com.telbera.meshequ.view.other.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 共享评论
 */

public class JShareCommentsAdapter extends BaseAdapter {

  private Activity ctx;
  private List<JCommentBean> datas;
  /**
   * Starts true, but the constructor overwrites it whenever a list is given; when false, the order
   * marker stays hidden on every row.
   */
  private boolean isShowType = true;

  /**
   * With a null list, ctx and datas both stay null and getCount reports zero rows; otherwise the
   * caller's own list is kept, not a copy.
   */
  public JShareCommentsAdapter(Activity ctx, List<JCommentBean> data, boolean showType) {
    if (data != null) {
      this.ctx = ctx;
      if (data == null) {
        this.datas = new ArrayList<JCommentBean>();
      } else {
        this.datas = data;
      }
      isShowType = showType;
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
  public View getView(final int pos, View view, ViewGroup parent) {

     Holder mHolder;

    // Inflate and look up child views only for a new row; a recycled row gets its cached Holder
    // back from the tag.
    if (view == null) {
      view = View.inflate(ctx, R.layout.item_jshare_comment, null);
      mHolder = new Holder();
      mHolder.iv_jshare_comment_logo = view.findViewById(R.id.iv_jshare_comment_logo);
      mHolder.tv_jshare_comment_content = view.findViewById(R.id.tv_jshare_comment_content);
      mHolder.tv_jshare_comment_author = view.findViewById(R.id.tv_jshare_comment_author);
      mHolder.tv_jshare_comment_type = view.findViewById(R.id.tv_jshare_comment_type);
      mHolder.tv_jshare_comment_time = view.findViewById(R.id.tv_jshare_comment_time);
      view.setTag(mHolder);
    } else {
      mHolder = (Holder) view.getTag();
    }

    // Concatenating with an empty string turns a null field into the text "null" instead of
    // throwing.
    mHolder.tv_jshare_comment_content.setText(datas.get(pos).content + "");
    mHolder.tv_jshare_comment_author.setText(datas.get(pos).userName + "");
    // Hide the marker first, because a recycled row may still show it from an earlier order
    // comment.
    mHolder.tv_jshare_comment_type.setVisibility(View.GONE);
    // The isEmpty check runs before equals, so a null type just leaves the marker hidden.
    if(isShowType&&!StringUtil.isEmpty(datas.get(pos).type)&&datas.get(pos).type.equals("order")){
      mHolder.tv_jshare_comment_type.setVisibility(View.VISIBLE);
    }

    try {
      // Any exception while parsing addTime with this pattern leaves the time blank instead of
      // breaking the row.
      mHolder.tv_jshare_comment_time.setText(FormatUtil.StringToDate(datas.get(pos).addTime, "yyyy-MM-dd HH:mm:ss") + "");
    } catch (Exception e) {
      mHolder.tv_jshare_comment_time.setText("");
    }

    try {
      String bannerUrl = datas.get(pos).userAvatarUrl;
      // The avatar field holds a path relative to the server root, so the fixed base is put in
      // front; if this throws, the default user image is shown.
      MyFunc.displayImage("http://203.0.113.10:8081/" + bannerUrl, mHolder.iv_jshare_comment_logo, R.drawable.default_user_bg_img);
    } catch (Exception e) {
      mHolder.iv_jshare_comment_logo.setImageResource(R.drawable.default_user_bg_img);
    }

    // The listener is replaced on every bind and reads datas at click time, so it opens the chat
    // for this row's current author.
    mHolder.iv_jshare_comment_logo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        FriendBean mFriendBean = new FriendBean();
        mFriendBean.id = datas.get(pos).userId;
        mFriendBean.userName = datas.get(pos).userName;
        mFriendBean.avatarUrl = datas.get(pos).userAvatarUrl;
        mFriendBean.userType = 0;
        GoToFriendUtil.goToChat(ctx, mFriendBean);
      }
    });


    return view;
  }

  /**
   * Caches the row's child views so recycled rows skip findViewById.
   */
  class Holder {
    CircleImageView iv_jshare_comment_logo;
    TextView tv_jshare_comment_type;
    TextView tv_jshare_comment_content;
    TextView tv_jshare_comment_author;
    TextView tv_jshare_comment_time;
  }

}
