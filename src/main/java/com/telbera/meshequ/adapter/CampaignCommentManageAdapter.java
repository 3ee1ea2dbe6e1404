/*
 * Binds CampaignComment records to item_campaign_comment_manage rows showing the commenter's
 * avatar, name and time, a star rating, the comment text, an optional shop reply and a horizontal
 * strip of attached images. getView reuses rows through a ViewHolder tag. Tapping either the user
 * info area or the avatar opens that commenter's detail through GoToFriendUtil, which needs ctx to
 * be an Activity.
 */
package com.telbera.meshequ.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.friend.GoToFriendUtil;
import com.telbera.meshequ.bean.CampaignComment;
import com.telbera.meshequ.util.FormatUtil;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyFunc;

import java.util.List;

public class CampaignCommentManageAdapter extends BaseAdapter {
    private Context ctx;
    private List<CampaignComment> data;

    /**
     * The list is held by reference and may be null, in which case getCount reports zero.
     */
    public CampaignCommentManageAdapter(Context ctx, List<CampaignComment> data) {
        this.ctx = ctx;
        this.data = data;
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
        ViewHolder mHolder;
        if (view == null) {
            mHolder = new ViewHolder();
            view = LayoutInflater.from(ctx).inflate(R.layout.item_campaign_comment_manage,null);
            mHolder.user_info_layout = (LinearLayout) view.findViewById(R.id.user_info_layout);
            mHolder.iv_comment_header = (ImageView) view.findViewById(R.id.iv_comment_header);
            mHolder.tv_comment_name = (TextView) view.findViewById(R.id.tv_comment_name);
            mHolder.tv_comment_time = (TextView) view.findViewById(R.id.tv_comment_time);
            mHolder.tv_star = (TextView) view.findViewById(R.id.tv_star);
            mHolder.tv_comment_content = (TextView) view.findViewById(R.id.tv_comment_content);
            mHolder.tv_shop_reply = (TextView) view.findViewById(R.id.tv_shop_reply);

            // The horizontal layout manager is attached only once, when the row is created; each
            // later bind swaps in a new adapter for that row's images.
            mHolder.horizon_listview = (RecyclerView) view
                    .findViewById(R.id.horizon_listview);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(
                    ctx);
            mLayoutManager
                    .setOrientation(LinearLayoutManager.HORIZONTAL);
            mHolder.horizon_listview.setLayoutManager(mLayoutManager);
            mHolder.horizon_listview.setHasFixedSize(true);

            view.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) view.getTag();
        }

        mHolder.user_info_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoToFriendUtil.goToDetail((Activity) ctx, data.get(pos).userId, data.get(pos).userType);
            }
        });

        MyFunc.displayImage("http://203.0.113.10:8080/"+data.get(pos).avatarUrl,mHolder.iv_comment_header,R.drawable.default_user_bg_img);

        // Name and time are written only when present, so an empty value leaves whatever text the
        // recycled row already had.
        if (!TextUtils.isEmpty(data.get(pos).userName)) {
            mHolder.tv_comment_name.setText(data.get(pos).userName);
        }

        if (!TextUtils.isEmpty(data.get(pos).addTime)) {
            mHolder.tv_comment_time.setText(""+FormatUtil.StringToDate(data.get(pos).addTime,"yyyy-MM-dd HH:mm:ss"));
        }
        // campaignStar is compared with equals, so it must be non-null. The values 1 to 5 map to
        // that many star characters (for example, 3 gives three stars), and any other value leaves
        // tv_star unchanged.
        if (data.get(pos).campaignStar.equals("1")) {
            mHolder.tv_star.setText("★");
        } else if (data.get(pos).campaignStar.equals("2")) {
            mHolder.tv_star.setText("★★");
        } else if (data.get(pos).campaignStar.equals("3")) {
            mHolder.tv_star.setText("★★★");
        } else if (data.get(pos).campaignStar.equals("4")) {
            mHolder.tv_star.setText("★★★★");
        } else if (data.get(pos).campaignStar.equals("5")) {
            mHolder.tv_star.setText("★★★★★");
        }
        mHolder.tv_comment_content.setText(data.get(pos).content);

        // The shop reply line is shown, with a reply label in front, only when replayContent is
        // non-empty; otherwise it is hidden so a recycled row does not keep an old reply.
        if (!TextUtils.isEmpty(data.get(pos).replayContent)) {
            mHolder.tv_shop_reply.setVisibility(View.VISIBLE);
            mHolder.tv_shop_reply.setText("商家回复："+data.get(pos).replayContent);
        } else {
            mHolder.tv_shop_reply.setVisibility(View.GONE);
        }

        // With at least one attachment, a new ImageHorizontalAdapter is set with a square loading
        // placeholder, and the strip is sized to full width by MyConstant.squareOneThirdWidth
        // high; a null or empty list hides the strip.
        if (data.get(pos).attachs != null && data.get(pos).attachs.size() > 0) {
            mHolder.horizon_listview.setVisibility(View.VISIBLE);
            ImageHorizontalAdapter mImageHorizontalAdapter = new ImageHorizontalAdapter(
                    ctx, data.get(pos).attachs, R.drawable.default_loading_square_img);
            mHolder.horizon_listview
                    .setAdapter(mImageHorizontalAdapter);
            mHolder.horizon_listview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MyConstant.squareOneThirdWidth));
        }else {
            mHolder.horizon_listview.setVisibility(View.GONE);
        }

        // Opens the same commenter detail as the user info tap, with the same Activity cast.
        mHolder.iv_comment_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoToFriendUtil.goToDetail((Activity)ctx,data.get(pos).userId,data.get(pos).userType);
            }
        });

        return view;
    }

    class ViewHolder {
        LinearLayout user_info_layout;
        ImageView iv_comment_header;
        TextView tv_comment_name;
        TextView tv_comment_time;
        TextView tv_star;
        TextView tv_comment_content;
        TextView tv_shop_reply;
        RecyclerView horizon_listview;
    }
}
