/*
 * Binds a list of shared posts to list rows and picks one of six row layouts from each post's type
 * string: plain text, image grid, video, VR, article and live stream. getView inflates a layout
 * only when no recycled row is offered, caches that layout's child views in a holder of the
 * matching type, and refills the holder on every bind. The five post layouts share helper steps
 * for the author header, the follow button, the view count and location line, and the comment,
 * collect and praise bar, while live rows build their own header. Follow, collect and praise taps
 * pass a login check, send an HTTP request behind a progress dialog, and on success send a
 * Main_Update_MoodShare broadcast carrying an id and an option string. The post list is read by
 * index throughout, and the follow handler also writes the new attention value back into it.
 */
package com.telbera.meshequ.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.x5.BrowserActivity;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.friend.GoToFriendUtil;
import com.telbera.meshequ.activity.live.JudgeOpenOnlineVideoUtil;
import com.telbera.meshequ.activity.share.ShareDetailActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.MoodShare;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.AppUtil;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.EmojiUtil;
import com.telbera.meshequ.util.FormatUtil;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.RegexManager;
import com.telbera.meshequ.util.ScreenUtil;
import com.telbera.meshequ.util.Tools;

import java.util.Date;
import java.util.List;

/**
 * Extends BaseAdapter with several view types, so the list keeps one recycle pool per type id and
 * only passes back a convertView built for the same type.
 */
public class MoodShareAdapter extends BaseAdapter {
    /**
     * These six constants are the view-type ids returned by getItemViewType. They must stay within
     * 0 to getViewTypeCount() minus 1, which is why they run 0 through 5 with no gaps; adding a
     * layout means a new id here and a larger count below.
     */
    public static final int text=0;
    public static final int imgtext=1;
    public static final int video=2;
    public static final int vr=3;
    public static final int article=4;
    public static final int live=5;

    /**
     * Public and read on every bind by manageFocusLayout, so a change takes effect the next time
     * rows are rebound. When it is false, every post row hides its follow button whatever the
     * attention value.
     */
    public boolean isShowFocus = false;

    private Context ctx;
    private List<MoodShare> data = null;
    /**
     * Marks that the adapter is showing already collected posts. Only the cancel-collect success
     * path reads it, where it adds other=delete to the broadcast.
     */
    private boolean isAlreadyCollect;


    /**
     * When data is null, no field is assigned, not even ctx, and getCount then reports 0, so the
     * list never asks this adapter for a row.
     */
    public MoodShareAdapter(Context ctx, List<MoodShare> data,boolean isAlreadyCollect,boolean isShowFocus) {
        if(data!=null) {
            this.ctx = ctx;
            this.data = data;
            this.isAlreadyCollect=isAlreadyCollect;
            this.isShowFocus=isShowFocus;
        }
    }

    @Override
    public int getCount() {
        return data==null?0:data.size();
    }

    @Override
    public Object getItem(int position) {
        return data==null?null:data.get(position);
    }




    /**
     * Maps the post's type string to a view-type id by exact, case-sensitive match. "img" and
     * "fresh" share the image layout, and an empty, null or unrecognised type falls back to 0, the
     * text layout. For example "fresh" gives 1, "live" gives 5 and "Video" gives 0. The list is
     * read here without a null check, so rows are only requested while data is set.
     */
    @Override
    public int getItemViewType(int pos) {
        int type=0;
        if(!TextUtils.isEmpty(data.get(pos).type)) {
            if (data.get(pos).type.equals("text")) {
                type = text;
            }else if (data.get(pos).type.equals("img") || data.get(pos).type.equals("fresh")) {
                type = imgtext;
            }  else if (data.get(pos).type.equals("video")) {
                type = video;
            } else if (data.get(pos).type.equals("vr")) {
                type = vr;
            }else if (data.get(pos).type.equals("article")) {
                type = article;
            }else if (data.get(pos).type.equals("live")) {
                type = live;
            }
        }





        return type;
    }

    /**
     * Must equal the number of distinct ids getItemViewType can return, six here. A smaller value
     * would let the list hand a row of one type to another type's bind, and the holder cast would
     * then fail.
     */
    @Override
    public int getViewTypeCount() {
        return 6;
    }

    /**
     * The row position doubles as the item id, so ids are not stable when the list is reordered.
     */
    @Override
    public long getItemId(final int position) {
        return position;
    }
    /**
     * Works in two phases. With no recycled view, it inflates the layout for this row's type,
     * looks up the children into a new holder and stores that holder as the view tag; otherwise it
     * reads the holder from the tag. The second phase fills the holder for the same type, so
     * exactly one of the six holder locals is non-null when binding runs.
     */
    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        Holder0 mHolder0 = null;
        Holder1 mHolder1 = null;
        Holder2 mHolder2 = null;
        Holder3 mHolder3 = null;
        Holder4 mHolder4 = null;
        Holder5 mHolder5 = null;
        // The type is computed once and then used both to choose or inflate the layout and to
        // choose the binding branch, so both phases always agree on the holder class.
        final int type=getItemViewType(pos);
        if (view == null) {
            if (type == text) {
                view = View.inflate(ctx, R.layout.item_moodshare_text, null);
                mHolder0 = new Holder0();

                // Each post layout is expected to contain these shared ids. The helpers below use
                // them without null checks, so a layout missing one of them would fail on bind.
                mHolder0.iv_friend =view.findViewById(R.id.iv_friend);
                mHolder0.iv_friend_flag =view.findViewById(R.id.iv_friend_flag);
                mHolder0.tv_name =view.findViewById(R.id.tv_name);
                mHolder0.tv_time =view.findViewById(R.id.tv_time);
                mHolder0.btn_focus =view.findViewById(R.id.btn_focus);
                mHolder0.tv_content =view.findViewById(R.id.tv_content);
                mHolder0.cb_comment =view.findViewById(R.id.cb_comment);
                mHolder0.cb_collect =view.findViewById(R.id.cb_collect);
                mHolder0.cb_praise =view.findViewById(R.id.cb_praise);
                mHolder0.cb_comment_layout =view.findViewById(R.id.cb_comment_layout);
                mHolder0.cb_collect_layout =view.findViewById(R.id.cb_collect_layout);
                mHolder0.cb_praise_layout =view.findViewById(R.id.cb_praise_layout);
                mHolder0.view_num_layout =view.findViewById(R.id.ll_viewnum);
                mHolder0.tv_type =view.findViewById(R.id.tv_type);
                mHolder0.tv_distance =view.findViewById(R.id.tv_distance);
                mHolder0.tv_address =view.findViewById(R.id.tv_address);
                mHolder0.tv_viewnum =view.findViewById(R.id.tv_viewnum);

                view.setTag(mHolder0);
            } else if(type==imgtext){
                view = View.inflate(ctx, R.layout.item_moodshare_imgtext, null);
                mHolder1 = new Holder1();

                mHolder1.iv_friend =view.findViewById(R.id.iv_friend);
                mHolder1.iv_friend_flag =view.findViewById(R.id.iv_friend_flag);
                mHolder1.tv_name =view.findViewById(R.id.tv_name);
                mHolder1.tv_time =view.findViewById(R.id.tv_time);
                mHolder1.btn_focus =view.findViewById(R.id.btn_focus);
                mHolder1.tv_content =view.findViewById(R.id.tv_content);
                mHolder1.rv_list =view.findViewById(R.id.rv_list);
                mHolder1.view_num_layout =view.findViewById(R.id.ll_viewnum);
                mHolder1.tv_type =view.findViewById(R.id.tv_type);
                mHolder1.tv_distance =view.findViewById(R.id.tv_distance);
                mHolder1.tv_address =view.findViewById(R.id.tv_address);
                mHolder1.tv_viewnum =view.findViewById(R.id.tv_viewnum);

                // The three-column grid manager is attached only when the row is first inflated. A
                // new image adapter is set on every bind, so a reused row keeps its grid and only
                // swaps content.
                GridLayoutManager mGridLayoutManager=new GridLayoutManager(ctx,3);
                mHolder1.rv_list.setLayoutManager(mGridLayoutManager);

                mHolder1.cb_comment =view.findViewById(R.id.cb_comment);
                mHolder1.cb_collect =view.findViewById(R.id.cb_collect);
                mHolder1.cb_praise =view.findViewById(R.id.cb_praise);
                mHolder1.cb_comment_layout =view.findViewById(R.id.cb_comment_layout);
                mHolder1.cb_collect_layout =view.findViewById(R.id.cb_collect_layout);
                mHolder1.cb_praise_layout =view.findViewById(R.id.cb_praise_layout);

                view.setTag(mHolder1);
            }else if(type==video){
                view = View.inflate(ctx, R.layout.item_moodshare_video, null);
                mHolder2 = new Holder2();

                mHolder2.iv_friend =view.findViewById(R.id.iv_friend);
                mHolder2.iv_friend_flag =view.findViewById(R.id.iv_friend_flag);
                mHolder2.tv_name =view.findViewById(R.id.tv_name);
                mHolder2.tv_time =view.findViewById(R.id.tv_time);
                mHolder2.btn_focus =view.findViewById(R.id.btn_focus);
                mHolder2.tv_content =view.findViewById(R.id.tv_content);
                mHolder2.iv_video =view.findViewById(R.id.iv_video);

                mHolder2.cb_comment =view.findViewById(R.id.cb_comment);
                mHolder2.cb_collect =view.findViewById(R.id.cb_collect);
                mHolder2.cb_praise =view.findViewById(R.id.cb_praise);
                mHolder2.cb_comment_layout =view.findViewById(R.id.cb_comment_layout);
                mHolder2.cb_collect_layout =view.findViewById(R.id.cb_collect_layout);
                mHolder2.cb_praise_layout =view.findViewById(R.id.cb_praise_layout);
                mHolder2.view_num_layout =view.findViewById(R.id.ll_viewnum);
                mHolder2.tv_type =view.findViewById(R.id.tv_type);
                mHolder2.tv_distance =view.findViewById(R.id.tv_distance);
                mHolder2.tv_address =view.findViewById(R.id.tv_address);
                mHolder2.tv_viewnum =view.findViewById(R.id.tv_viewnum);

                view.setTag(mHolder2);
            } else if(type==vr){
                view = View.inflate(ctx, R.layout.item_moodshare_vr, null);
                mHolder3 = new Holder3();

                mHolder3.iv_friend =view.findViewById(R.id.iv_friend);
                mHolder3.iv_friend_flag =view.findViewById(R.id.iv_friend_flag);
                mHolder3.tv_name =view.findViewById(R.id.tv_name);
                mHolder3.tv_time =view.findViewById(R.id.tv_time);
                mHolder3.btn_focus =view.findViewById(R.id.btn_focus);
                mHolder3.tv_content =view.findViewById(R.id.tv_content);
                mHolder3.iv_video =view.findViewById(R.id.iv_video);

                mHolder3.cb_comment =view.findViewById(R.id.cb_comment);
                mHolder3.cb_collect =view.findViewById(R.id.cb_collect);
                mHolder3.cb_praise =view.findViewById(R.id.cb_praise);
                mHolder3.cb_comment_layout =view.findViewById(R.id.cb_comment_layout);
                mHolder3.cb_collect_layout =view.findViewById(R.id.cb_collect_layout);
                mHolder3.cb_praise_layout =view.findViewById(R.id.cb_praise_layout);
                mHolder3.view_num_layout =view.findViewById(R.id.ll_viewnum);
                mHolder3.tv_type =view.findViewById(R.id.tv_type);
                mHolder3.tv_distance =view.findViewById(R.id.tv_distance);
                mHolder3.tv_address =view.findViewById(R.id.tv_address);
                mHolder3.tv_viewnum =view.findViewById(R.id.tv_viewnum);

                view.setTag(mHolder3);
            } else if(type==article){
                view = View.inflate(ctx, R.layout.item_moodshare_article, null);
                mHolder4 = new Holder4();

                mHolder4.iv_friend =view.findViewById(R.id.iv_friend);
                mHolder4.iv_friend_flag =view.findViewById(R.id.iv_friend_flag);
                mHolder4.tv_name =view.findViewById(R.id.tv_name);
                mHolder4.tv_time =view.findViewById(R.id.tv_time);
                mHolder4.btn_focus =view.findViewById(R.id.btn_focus);
                mHolder4.tv_content =view.findViewById(R.id.tv_content);
                mHolder4.iv_img =view.findViewById(R.id.iv_img);

                mHolder4.cb_comment =view.findViewById(R.id.cb_comment);
                mHolder4.cb_collect =view.findViewById(R.id.cb_collect);
                mHolder4.cb_praise =view.findViewById(R.id.cb_praise);
                mHolder4.cb_comment_layout =view.findViewById(R.id.cb_comment_layout);
                mHolder4.cb_collect_layout =view.findViewById(R.id.cb_collect_layout);
                mHolder4.cb_praise_layout =view.findViewById(R.id.cb_praise_layout);
                mHolder4.view_num_layout =view.findViewById(R.id.ll_viewnum);
                mHolder4.tv_type =view.findViewById(R.id.tv_type);
                mHolder4.tv_distance =view.findViewById(R.id.tv_distance);
                mHolder4.tv_address =view.findViewById(R.id.tv_address);
                mHolder4.tv_viewnum =view.findViewById(R.id.tv_viewnum);

                view.setTag(mHolder4);
            }else if(type==live){
                // Live rows use a separate layout with no follow button or comment, collect and
                // praise bar, so Holder5 caches a different set of views.
                view = View.inflate(ctx, R.layout.item_live, null);
                mHolder5 = new Holder5();
                mHolder5.head_layout=view.findViewById(R.id.head_layout);
                mHolder5.tv_name=view.findViewById(R.id.tv_name);
                mHolder5.tv_time=view.findViewById(R.id.tv_time);
                mHolder5.iv_friend=view.findViewById(R.id.iv_friend);
                mHolder5.iv_friend_flag=view.findViewById(R.id.iv_friend_flag);
                mHolder5.tv_type=view.findViewById(R.id.tv_type);
                mHolder5.tv_viewer_num=view.findViewById(R.id.tv_viewer_num);
                mHolder5.tv_live_time=view.findViewById(R.id.tv_live_time);
                mHolder5.iv_img=view.findViewById(R.id.iv_img);
                mHolder5.tv_live_name=view.findViewById(R.id.tv_live_name);

                view.setTag(mHolder5);
            }


        } else {
            // The cast relies on the recycle pools being split by view type: a recycled view for a
            // given type carries the holder set when that type was inflated.
            switch (type) {
                case text:
                    mHolder0 = (Holder0) view.getTag();
                    break;
                case imgtext:
                    mHolder1 = (Holder1) view.getTag();
                    break;
                case video:
                    mHolder2 = (Holder2) view.getTag();
                    break;
                case vr:
                    mHolder3 = (Holder3) view.getTag();
                    break;
                case article:
                    mHolder4 = (Holder4) view.getTag();
                    break;
                case live:
                    mHolder5 = (Holder5) view.getTag();
                    break;
            }
        }


        if(type==text) {
            if(data.get(pos).original==1){
                // A post with original equal to 1 gets the bracketed original marker in front of
                // its content. Content goes through EmojiUtil.unicode2Str before display. Unlike
                // the other layouts, text rows do not hide the view when the content is empty.
                mHolder0.tv_content.setText("【原创】"+EmojiUtil.unicode2Str(data.get(pos).content));
            }else{
                mHolder0.tv_content.setText("" + EmojiUtil.unicode2Str(data.get(pos).content));
            }

            // The same four helpers run, in the same order, for text, image, video, VR and article
            // rows. Only the holder fields passed in differ.
            showUserInfoLayout(pos, mHolder0.iv_friend, mHolder0.tv_name, mHolder0.tv_time, mHolder0.iv_friend_flag, data.get(pos));

            manageFocusLayout(pos, mHolder0.btn_focus, data.get(pos));

            manageViewNumLayout(pos, mHolder0.tv_viewnum, mHolder0.view_num_layout,
                    mHolder0.tv_type, mHolder0.tv_distance, mHolder0.tv_address, data.get(pos));

            manageBottomLayout(pos, mHolder0.cb_comment, mHolder0.cb_collect,
                    mHolder0.cb_praise, mHolder0.cb_comment_layout, mHolder0.cb_collect_layout,
                    mHolder0.cb_praise_layout, data.get(pos));

        }else if(type==imgtext) {
            // Image and video rows hide the text view when content is empty rather than leave a
            // blank line. They show it again when it has text, because a recycled row may have
            // been hidden by an earlier bind.
            if(!TextUtils.isEmpty(data.get(pos).content)){
                mHolder1.tv_content.setVisibility(View.VISIBLE);

                if(data.get(pos).original==1){
                    mHolder1.tv_content.setText("【原创】"+EmojiUtil.unicode2Str(data.get(pos).content));
                }else{
                    mHolder1.tv_content.setText("" + EmojiUtil.unicode2Str(data.get(pos).content));
                }
            }else{
                mHolder1.tv_content.setVisibility(View.GONE);
            }

            // A null or empty attachment list hides the grid. Otherwise a new
            // ImageHorizontalAdapter wraps this post's attachments with the square loading
            // placeholder, and the grid is made full width with wrap-content height.
            if(data.get(pos).attachs!=null && data.get(pos).attachs.size()>0){
                mHolder1.rv_list.setVisibility(View.VISIBLE);
                ImageHorizontalAdapter mImageHorizontalAdapter=new ImageHorizontalAdapter(ctx,data.get(pos).attachs,R.drawable.default_loading_square_img);
                mHolder1.rv_list.setAdapter(mImageHorizontalAdapter);
                mHolder1.rv_list.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }else{
                mHolder1.rv_list.setVisibility(View.GONE);
            }

            showUserInfoLayout(pos, mHolder1.iv_friend, mHolder1.tv_name, mHolder1.tv_time, mHolder1.iv_friend_flag, data.get(pos));

            manageFocusLayout(pos, mHolder1.btn_focus, data.get(pos));

            manageViewNumLayout(pos, mHolder1.tv_viewnum, mHolder1.view_num_layout,
                    mHolder1.tv_type, mHolder1.tv_distance, mHolder1.tv_address, data.get(pos));


            manageBottomLayout(pos, mHolder1.cb_comment, mHolder1.cb_collect, mHolder1.cb_praise,
                    mHolder1.cb_comment_layout, mHolder1.cb_collect_layout, mHolder1.cb_praise_layout, data.get(pos));
        }else if(type==video){
            if(!TextUtils.isEmpty(data.get(pos).content)){
                mHolder2.tv_content.setVisibility(View.VISIBLE);
                if(data.get(pos).original==1){
                    mHolder2.tv_content.setText("【原创】"+EmojiUtil.unicode2Str(data.get(pos).content));
                }else{
                    mHolder2.tv_content.setText("" + EmojiUtil.unicode2Str(data.get(pos).content));
                }
            }else{
                mHolder2.tv_content.setVisibility(View.GONE);
            }

            // The thumbnail comes from attachUrl2 under the fixed server prefix, but a tap opens
            // attachUrl1 under the same prefix, so the two fields play different roles. The image
            // is sized to the full screen width by MyConstant.videoLayoutHeight.
            MyFunc.displayImage("http://203.0.113.1:8080/"+data.get(pos).attachUrl2, mHolder2.iv_video, R.drawable.default_video_bg_img);
            mHolder2.iv_video.setLayoutParams(new FrameLayout.LayoutParams(ScreenUtil.getScreenWidth(ctx), MyConstant.videoLayoutHeight));
            // Listeners are set again on every bind, replacing those from the row's earlier use.
            // Because data.get(pos) is read at tap time, the tap acts on whatever sits at this
            // position in the list at that moment.
            mHolder2.iv_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JudgeOpenOnlineVideoUtil.openVideo(ctx,"http://203.0.113.1:8080/"+data.get(pos).attachUrl1);
                }
            });

            showUserInfoLayout(pos, mHolder2.iv_friend, mHolder2.tv_name, mHolder2.tv_time, mHolder2.iv_friend_flag, data.get(pos));
            manageFocusLayout(pos, mHolder2.btn_focus, data.get(pos));
            manageViewNumLayout(pos, mHolder2.tv_viewnum, mHolder2.view_num_layout,
                    mHolder2.tv_type, mHolder2.tv_distance, mHolder2.tv_address, data.get(pos));
            manageBottomLayout(pos, mHolder2.cb_comment, mHolder2.cb_collect, mHolder2.cb_praise,
                    mHolder2.cb_comment_layout, mHolder2.cb_collect_layout, mHolder2.cb_praise_layout, data.get(pos));
        }else if(type==vr) {
            // VR and article rows show the title, not the content, and skip emoji conversion. They
            // apply the same original prefix rule and hide the view when the title is empty.
            if(!TextUtils.isEmpty(data.get(pos).title)){
                mHolder3.tv_content.setVisibility(View.VISIBLE);

                if(data.get(pos).original==1){
                    mHolder3.tv_content.setText("【原创】"+data.get(pos).title);
                }else{
                    mHolder3.tv_content.setText("" + data.get(pos).title);
                }
            }else{
                mHolder3.tv_content.setVisibility(View.GONE);
            }

            // The VR preview image comes from attachUrl1, with the rectangle placeholder, at full
            // screen width and video height.
            MyFunc.displayImage("http://203.0.113.1:8080/" + data.get(pos).attachUrl1, mHolder3.iv_video, R.drawable.default_loading_rectangle_img);
            mHolder3.iv_video.setLayoutParams(new FrameLayout.LayoutParams(ScreenUtil.getScreenWidth(ctx), MyConstant.videoLayoutHeight));
            // A tap on the VR image opens BrowserActivity with the post's title, its content and
            // the whole post object.
            mHolder3.iv_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BrowserActivity.launche(ctx,data.get(pos).title,data.get(pos).content,data.get(pos));
                }
            });

            showUserInfoLayout(pos, mHolder3.iv_friend, mHolder3.tv_name, mHolder3.tv_time, mHolder3.iv_friend_flag, data.get(pos));
            manageFocusLayout(pos, mHolder3.btn_focus, data.get(pos));
            manageViewNumLayout(pos, mHolder3.tv_viewnum, mHolder3.view_num_layout,
                    mHolder3.tv_type, mHolder3.tv_distance, mHolder3.tv_address, data.get(pos));
            manageBottomLayout(pos, mHolder3.cb_comment, mHolder3.cb_collect, mHolder3.cb_praise,
                    mHolder3.cb_comment_layout, mHolder3.cb_collect_layout, mHolder3.cb_praise_layout, data.get(pos));
        }else if(type==article) {
            // The article cover comes from attachUrl1, is made full width and uses the same fixed
            // height as video rows. No tap handler is set on it in this adapter.
            MyFunc.displayImage("http://203.0.113.1:8080/"+data.get(pos).attachUrl1, mHolder4.iv_img, R.drawable.default_loading_rectangle_img);
            mHolder4.iv_img.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MyConstant.videoLayoutHeight));
            if(!TextUtils.isEmpty(data.get(pos).title)){
                mHolder4.tv_content.setVisibility(View.VISIBLE);
                if(data.get(pos).original==1){
                    mHolder4.tv_content.setText("【原创】"+data.get(pos).title);
                }else{
                    mHolder4.tv_content.setText(""+data.get(pos).title);
                }
            }else{
                mHolder4.tv_content.setVisibility(View.GONE);
            }
            showUserInfoLayout(pos, mHolder4.iv_friend, mHolder4.tv_name, mHolder4.tv_time, mHolder4.iv_friend_flag, data.get(pos));
            manageFocusLayout(pos, mHolder4.btn_focus, data.get(pos));
            manageViewNumLayout(pos, mHolder4.tv_viewnum, mHolder4.view_num_layout,
                    mHolder4.tv_type, mHolder4.tv_distance, mHolder4.tv_address, data.get(pos));
            manageBottomLayout(pos, mHolder4.cb_comment, mHolder4.cb_collect, mHolder4.cb_praise,
                    mHolder4.cb_comment_layout, mHolder4.cb_collect_layout, mHolder4.cb_praise_layout, data.get(pos));
        }else if(type==live){
            // Live rows fill their header here instead of through showUserInfoLayout, using the
            // Live_ fields. A tap on the header opens the stream owner's profile through
            // Live_ownerId and Live_userType. ctx is cast to Activity, so the adapter needs an
            // Activity context.
            mHolder5.head_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GoToFriendUtil.goToDetail((Activity) ctx,data.get(pos).Live_ownerId,data.get(pos).Live_userType);
                }
            });
            mHolder5.tv_name.setText(""+data.get(pos).Live_updateUserName);
            // The avatar path gets the fixed server prefix, but Live_logo below is loaded as
            // given, with no prefix.
            MyFunc.displayImage("http://203.0.113.1:8080/"+data.get(pos).Live_avatarUrl, mHolder5.iv_friend, R.drawable.ic_talent);
            mHolder5.iv_friend_flag.setVisibility(View.GONE);

            // A Live_status of 1 selects the live-now label and the live placeholder. Any other
            // value, including 0, is treated as a replay, with its own label and placeholder.
            if(data.get(pos).Live_status==1){
                mHolder5.tv_type.setText("直播中");
                MyFunc.displayImage(data.get(pos).Live_logo, mHolder5.iv_img,R.drawable.default_live_bg_img);
            }else {
                mHolder5.tv_type.setText(" 回放 ");
                MyFunc.displayImage(data.get(pos).Live_logo, mHolder5.iv_img,R.drawable.default_replay_bg_img);
            }

            // The viewer count is shown as the number followed by the viewers suffix. For example
            // 37 is shown as the digits 37 followed by the suffix.
            mHolder5.tv_viewer_num.setText(data.get(pos).Live_userCount+"人观看");
            // The time is shown only when Live_updateTime is non-empty, does not contain the text
            // "null" and passes RegexManager.isNum. A value such as "1500000000000" passes all
            // three checks. Long.parseLong then turns it into a Date, which reads it as
            // milliseconds since the epoch. Anything else hides the live time line.
            if(!TextUtils.isEmpty(data.get(pos).Live_updateTime) && !data.get(pos).Live_updateTime.contains("null")
                    && RegexManager.isNum(data.get(pos).Live_updateTime)) {
                mHolder5.tv_time.setText("" + FormatUtil.StringToDate(data.get(pos).Live_updateTime, "yyyy-MM-dd HH:mm:ss"));
                mHolder5.tv_live_time.setVisibility(View.VISIBLE);
                mHolder5.tv_live_time.setText("" + FormatUtil.formatDate(new Date(Long.parseLong(data.get(pos).Live_updateTime))));
            }else{
                // The text is cleared as well as hidden, so a recycled live row keeps no time from
                // its earlier post.
                mHolder5.tv_live_time.setVisibility(View.GONE);
                mHolder5.tv_live_time.setText("");
            }
            // The cover is full width at MyConstant.liveLayoutHeight, a separate height constant
            // from the video rows.
            mHolder5.iv_img.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MyConstant.liveLayoutHeight));
            mHolder5.tv_live_name.setText(""+data.get(pos).Live_groupName);
        }
        return view;
    }

    /**
     * 显示用户头像、昵称和发布时间
     */
    private void showUserInfoLayout(final int pos, ImageView iv_friend, TextView tv_name, TextView tv_time,
                                    ImageView iv_friend_flag, final MoodShare mMoodShare) {
        // Avatar, name and time all open the author's profile through userId and userType. The
        // cast of ctx to Activity means the adapter must be built with an Activity context, or any
        // of these taps throws ClassCastException.
        iv_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoToFriendUtil.goToDetail((Activity)ctx,mMoodShare.userId,mMoodShare.userType);
            }
        });
        tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoToFriendUtil.goToDetail((Activity)ctx,mMoodShare.userId,mMoodShare.userType);
            }
        });
        tv_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoToFriendUtil.goToDetail((Activity)ctx,mMoodShare.userId,mMoodShare.userType);
            }
        });


        // The avatar URL is the fixed server prefix joined to userAttavar. The time line is
        // addTime passed to FormatUtil.StringToDate with the given pattern. The friend flag is
        // hidden on every bind, and the live branch hides it too, so no row shows it.
        MyFunc.displayImage("http://203.0.113.1:8080/"+mMoodShare.userAttavar
                ,iv_friend, R.drawable.default_user_bg_img);
        tv_name.setText(""+mMoodShare.userName);
        tv_time.setText(""+ FormatUtil.StringToDate(mMoodShare.addTime,"yyyy-MM-dd HH:mm:ss"));
        iv_friend_flag.setVisibility(View.GONE);
    }

    /**
     * 管理关注Layout
     */
    private void manageFocusLayout(final int pos, final Button btn_focus, final MoodShare mMoodShare) {
        // The click listener uses this final copy. The listener is replaced on every bind, so it
        // always refers to the post bound last.
        final Button btn_focus_temp=btn_focus;
        btn_focus_temp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null attention value, or one containing the text "null", is turned into "0"
                // and written back into the post before the request. focusOption's equals checks
                // therefore treat it as not followed instead of failing on null. For example, null
                // becomes "0", and a successful request then sets the button to followed and
                // stores "1".
                if(mMoodShare.attention==null || mMoodShare.attention.contains("null")){
                    mMoodShare.attention="0";
                }
                focusOption(btn_focus_temp, mMoodShare.userId, pos, mMoodShare.attention);
            }
        });


        // "0" means not followed, "1" followed and "2" mutual, each with its own button text. Any
        // other value hides the button, and so does an empty value.
        if(mMoodShare!=null && !TextUtils.isEmpty(mMoodShare.attention) && !mMoodShare.attention.contains("null") ) {
            if (mMoodShare.attention.equals("0")) {
                //未关注
                btn_focus_temp.setVisibility(View.VISIBLE);
                btn_focus_temp.setText("+ 关注");
            } else if (mMoodShare.attention.equals("1")) {
                //已关注
                btn_focus_temp.setVisibility(View.VISIBLE);
                btn_focus_temp.setText("已关注");
            } else if (mMoodShare.attention.equals("2")) {
                //相互关注
                btn_focus_temp.setVisibility(View.VISIBLE);
                btn_focus_temp.setText("相互关注");
            } else {
                btn_focus_temp.setVisibility(View.GONE);
            }
        }else{
            btn_focus_temp.setVisibility(View.GONE);
        }

        // This check runs last, so it alone decides visibility. The button shows only when
        // isShowFocus is on and the author's userId differs from the stored USERID, while the
        // attention block above only contributes the text. userId is called without a null check,
        // so it must be set.
        if(isShowFocus && !mMoodShare.userId.equals(PrefereUtil.getString(PrefereUtil.USERID))){
            btn_focus_temp.setVisibility(View.VISIBLE);
        }else{
            btn_focus_temp.setVisibility(View.GONE);
        }
    }

    /**
     * 管理浏览人数
     */
    private void manageViewNumLayout(int pos, TextView tv_viewnum, LinearLayout view_num_layout, TextView tv_type, TextView tv_distance, TextView tv_address, MoodShare mMoodShare) {
        // A readNum above 1000000 is shortened to the 100w+ label. For example 2500 shows as 2500
        // with the views suffix, and exactly 1000000 still shows the full number. A value of 0 or
        // less sets no text here.
        if(mMoodShare.readNum>0){
            if(mMoodShare.readNum>1000000){
                tv_viewnum.setText("100w+浏览");
            }else {
                tv_viewnum.setText(mMoodShare.readNum + "浏览");
            }
        }


        // A null type, "live" and unknown types set no label.
        if("text".equals(mMoodShare.type)){
            tv_type.setText("文字");
        }else if("img".equals(mMoodShare.type)){
            tv_type.setText("图文");
        }else if("fresh".equals(mMoodShare.type)){
            tv_type.setText("新鲜事");
        }else if("video".equals(mMoodShare.type)){
            tv_type.setText("视频");
        }else if("vr".equals(mMoodShare.type)){
            tv_type.setText("VR");
        }else if("article".equals(mMoodShare.type)){
            tv_type.setText("文章");
        }

        // Distance is shown only when both coordinates are non-zero. It is computed by
        // Tools.getDistanceMeter from the stored current location, which falls back to 0,0 when
        // none is saved, and is formatted by getUnitShowDistance. The address appears only with
        // the distance, and only when non-empty.
        if(mMoodShare.latitude!=0 && mMoodShare.longitude!=0){
            double distance=Tools.getDistanceMeter(PrefereUtil.getDouble(PrefereUtil.LATITUDE,0),PrefereUtil.getDouble(PrefereUtil.LONGITUDE,0),mMoodShare.latitude,mMoodShare.longitude);
            tv_distance.setVisibility(View.VISIBLE);
            tv_distance.setText(Tools.getUnitShowDistance(distance));
            if(!TextUtils.isEmpty(mMoodShare.address)) {
                tv_address.setVisibility(View.VISIBLE);
                tv_address.setText(mMoodShare.address);
            }else{
                tv_address.setVisibility(View.GONE);
            }
        }else{
            tv_distance.setVisibility(View.GONE);
            tv_address.setVisibility(View.GONE);
        }
    }

    /**
     * 管理最下方的CheckBox层
     */
    private void manageBottomLayout(final int pos, CheckBox cb_comment, CheckBox cb_collect,
                                    CheckBox cb_praise, LinearLayout cb_comment_layout, LinearLayout cb_collect_layout,
                                    LinearLayout cb_praise_layout, final MoodShare mMoodShare) {
        // The counts are joined to an empty string to make text. collectShare and praiseShare
        // later check this same checkbox text before sending anything.
        cb_comment.setText(""+mMoodShare.commentNum);
        cb_collect.setText(""+mMoodShare.collectNum);
        cb_praise.setText(""+mMoodShare.praiseNum);


        // The checked state is set from the post on every bind, replacing whatever a recycled
        // checkbox last showed.
        if(mMoodShare.isCollect){
            cb_collect.setChecked(true);
        }else{
            cb_collect.setChecked(false);
        }
        if(mMoodShare.isPraise){
            cb_praise.setChecked(true);
        }else{
            cb_praise.setChecked(false);
        }

        // Taps are handled on the surrounding layouts, not on the checkboxes. Commenting opens the
        // post's detail screen.
        cb_comment_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentShare(mMoodShare);
            }
        });
        final CheckBox cb_collectTemp=cb_collect;
        cb_collect_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCollect is read when the tap happens. This adapter never assigns isCollect or
                // isPraise itself; success only sends a broadcast, so the stored state changes
                // only if something updates the post afterwards.
                collectShare(cb_collectTemp, mMoodShare.id, pos, mMoodShare.isCollect);
            }
        });
        final CheckBox cb_praiseTemp=cb_praise;
        cb_praise_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                praiseShare(cb_praiseTemp, mMoodShare.id, pos,mMoodShare.isPraise);
            }
        });
    }

    /**
     * 评论
     * @param mMoodShare
     */
    private void commentShare(MoodShare mMoodShare) {
        // No login check here. The detail screen is opened for this post with the flags false,
        // false, true.
        ShareDetailActivity.launche(ctx,mMoodShare,false,false,true);
    }

    /**
     * 收藏
     * @param id
     */
    private void collectShare(final CheckBox cb_collectTemp, final String id, final int pos, final boolean currentIsCollect) {
        // When no user is logged in, the checkbox is set back to the state held before the tap and
        // the login screen opens, with no request sent.
        if(Tools.isUnLogin()){
            if(currentIsCollect){
                cb_collectTemp.setChecked(true);
            }else{
                cb_collectTemp.setChecked(false);
            }
            AppUtil.toLogin();
        }else{
            // A request is sent only when the count text is non-empty and not the word "null". For
            // example, a collectNum that was null makes manageBottomLayout write "null", and the
            // tap then only restores the checkbox.
            if(!TextUtils.isEmpty(cb_collectTemp.getText().toString()) && !cb_collectTemp.getText().toString().equals("null")) {

                // The progress dialog is created before the request and hidden first thing in both
                // the success and the failure callback.
                final CommitProgress cp=new CommitProgress(ctx,"正在连接");

                String url="";
                // The endpoint is chosen from the state at tap time: an already collected post
                // sends the cancel endpoint, otherwise the collect endpoint. Either way the post
                // id is the only parameter.
                if(currentIsCollect){
                    url="shareController.do?cancelColect";
                }else{
                    url="shareController.do?collect";
                }
                new MyHttpRequest(MyUrl.IP + url) {
                    @Override
                    public void buildParams() {
                        addParam("id", id);
                    }

                    @Override
                    public void onSuccess(String resultStr) {
                        cp.hide();

                        JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                        // The server message is shown before the success check, so it also appears
                        // when the server rejects the change.
                        jsonShowMsg(result);
                        if (jsonIsSuccess(result)) {
                            if(currentIsCollect){
                                //已收藏
                                Intent intent = new Intent();
                                intent.setAction(BroadcastConstant.Main_Update_MoodShare);
                                // With more than one post in the list, the cancel broadcast
                                // carries the post id. With one post, or none, it carries an empty
                                // id. For example, a list of size 1 sends id "".
                                if(data!=null && data.size()>1) {
                                    intent.putExtra("id", id);
                                }else{
                                    intent.putExtra("id", "");
                                }
                                intent.putExtra("option", "cancel_collect");
                                // other=delete is added only when the adapter was built for an
                                // already collected list.
                                if(isAlreadyCollect){
                                    intent.putExtra("other", "delete");
                                }
                                ctx.sendBroadcast(intent);
                            }else{
                                //未收藏
                                Intent intent = new Intent();
                                intent.setAction(BroadcastConstant.Main_Update_MoodShare);
                                // A successful collect always sends the real id, whatever the list
                                // size, and never adds the delete extra.
                                intent.putExtra("id", id);
                                intent.putExtra("option", "collect");
                                ctx.sendBroadcast(intent);
                            }
                        }else{
                            // When the server reports failure, the checkbox goes back to its state
                            // before the tap.
                            if(currentIsCollect){
                                cb_collectTemp.setChecked(true);
                            }else{
                                cb_collectTemp.setChecked(false);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        // On a connection failure the dialog is hidden, the connect-failure toast
                        // is shown and the checkbox is reset.
                        cp.hide();
                        Toast.makeText(ctx, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
                        if(currentIsCollect){
                            cb_collectTemp.setChecked(true);
                        }else{
                            cb_collectTemp.setChecked(false);
                        }
                    }
                };
            }else{
                if(currentIsCollect){
                    cb_collectTemp.setChecked(true);
                }else{
                    cb_collectTemp.setChecked(false);
                }
            }
        }
    }

    /**
     * 点赞
     * @param id
     */
    private void praiseShare(final CheckBox cb_praiseTemp, final String id, final int pos, final boolean currentIsPraise) {
        // Praise follows the same flow as collect. One difference: both success broadcasts always
        // carry the post id, and neither adds the delete extra.
        if(Tools.isUnLogin()){
            if(currentIsPraise){
                cb_praiseTemp.setChecked(true);
            }else{
                cb_praiseTemp.setChecked(false);
            }
            AppUtil.toLogin();
        }else{
            // As with collect, the request is skipped when the praise count text is empty or
            // "null", and the checkbox is only restored.
            if(!TextUtils.isEmpty(cb_praiseTemp.getText().toString()) && !cb_praiseTemp.getText().toString().equals("null")) {

                final CommitProgress cp=new CommitProgress(ctx,"正在连接");

                String url="";
                // The cancel-praise endpoint is used when the post was already praised at tap
                // time, the praise endpoint otherwise.
                if(currentIsPraise){
                    url="shareController.do?cancelPraise";
                }else{
                    url="shareController.do?praise";
                }
                new MyHttpRequest(MyUrl.IP + url) {
                    @Override
                    public void buildParams() {
                        addParam("id", id);
                    }

                    @Override
                    public void onSuccess(String resultStr) {
                        cp.hide();

                        JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                        jsonShowMsg(result);
                        if (jsonIsSuccess(result)) {
                            if(currentIsPraise){
                                Intent intent = new Intent();
                                intent.setAction(BroadcastConstant.Main_Update_MoodShare);
                                intent.putExtra("id", id);
                                intent.putExtra("option", "cancel_praise");
                                ctx.sendBroadcast(intent);
                            }else{
                                Intent intent = new Intent();
                                intent.setAction(BroadcastConstant.Main_Update_MoodShare);
                                intent.putExtra("id", id);
                                intent.putExtra("option", "praise");
                                ctx.sendBroadcast(intent);
                            }
                        }else{
                            // When the server rejects the change, the checkbox goes back to its
                            // pre-tap state. The stored isPraise is left unchanged.
                            if(currentIsPraise){
                                cb_praiseTemp.setChecked(true);
                            }else{
                                cb_praiseTemp.setChecked(false);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        cp.hide();
                        Toast.makeText(ctx, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
                        if(currentIsPraise){
                            cb_praiseTemp.setChecked(true);
                        }else{
                            cb_praiseTemp.setChecked(false);
                        }
                    }
                };
            }else{
                if(currentIsPraise){
                    cb_praiseTemp.setChecked(true);
                }else{
                    cb_praiseTemp.setChecked(false);
                }
            }
        }
    }

    /**
     * 关注\取消关注
     * @param btn_focus_temp
     * @param attentionid
     */
    private void focusOption(final Button btn_focus_temp, final String attentionid, final int pos,final String currentAttention) {
        // When no user is logged in, only the login screen opens and the button stays as it was.
        // Otherwise the same attention request is sent for both follow and unfollow, with the
        // author's id as attentionid. currentAttention only decides how a success is reflected
        // locally.
        if(Tools.isUnLogin()){
            AppUtil.toLogin();
        }else{
            final CommitProgress cp=new CommitProgress(ctx,"正在连接");
            new MyHttpRequest(MyUrl.IP + "friendController.do?attention") {
                @Override
                public void buildParams() {
                    addParam("attentionid", attentionid);
                }

                @Override
                public void onSuccess(String resultStr) {
                    cp.hide();
                    JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                    jsonShowMsg(result);
                    // On success, "0" becomes "1" and a focus broadcast is sent. "1" and "2" both
                    // become "0" and send cancel_focus. Any other value leaves the button and the
                    // data unchanged. The new value is written through data.get(pos), so the next
                    // bind of that row shows it.
                    if (jsonIsSuccess(result)) {
                        if(currentAttention.equals("0")) {
                            btn_focus_temp.setText("已关注");
                            data.get(pos).attention="1";

                            Intent intent = new Intent();
                            intent.setAction(BroadcastConstant.Main_Update_MoodShare);
                            intent.putExtra("id", attentionid);
                            intent.putExtra("option", "focus");
                            ctx.sendBroadcast(intent);
                        }else if(currentAttention.equals("1")){
                            btn_focus_temp.setText("+ 关注");
                            data.get(pos).attention="0";

                            Intent intent = new Intent();
                            intent.setAction(BroadcastConstant.Main_Update_MoodShare);
                            intent.putExtra("id", attentionid);
                            intent.putExtra("option", "cancel_focus");
                            ctx.sendBroadcast(intent);
                        }else if(currentAttention.equals("2")){
                            data.get(pos).attention="0";
                            btn_focus_temp.setText("+ 关注");

                            Intent intent = new Intent();
                            intent.setAction(BroadcastConstant.Main_Update_MoodShare);
                            intent.putExtra("id", attentionid);
                            intent.putExtra("option", "cancel_focus");
                            ctx.sendBroadcast(intent);
                        }
                    }
                }

                @Override
                public void onFailure(String msg) {
                    // On failure only the dialog and the toast are handled. The button text and
                    // the stored attention stay as they were.
                    cp.hide();
                    Toast.makeText(ctx, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
                }
            };
        }
    }

    /**
     * Holds the views of a text row, looked up once at inflation. Holder1 to Holder4 repeat the
     * same fields and add one media view each.
     */
    class Holder0 {
        TextView tv_name, tv_time, tv_content, tv_type, tv_distance, tv_address, tv_viewnum;
        Button btn_focus;//关注
        ImageView iv_friend;//头像
        ImageView iv_friend_flag;

        CheckBox cb_comment, cb_collect, cb_praise;

        LinearLayout view_num_layout;
        LinearLayout cb_comment_layout, cb_collect_layout, cb_praise_layout;

    }
    /**
     * Same as Holder0, plus the grid that lists a post's image attachments.
     */
    class Holder1 {
        TextView tv_name, tv_time, tv_content, tv_type, tv_distance, tv_address, tv_viewnum;
        Button btn_focus;//关注
        ImageView iv_friend;//头像
        ImageView iv_friend_flag;

        CheckBox cb_comment, cb_collect, cb_praise;

        RecyclerView rv_list;

        LinearLayout view_num_layout;
        LinearLayout cb_comment_layout, cb_collect_layout, cb_praise_layout;

    }
    /**
     * The video row's holder; iv_video shows the thumbnail and opens the video on tap.
     */
    class Holder2 {
        TextView tv_name, tv_time, tv_content, tv_type, tv_distance, tv_address, tv_viewnum;
        Button btn_focus;//关注
        ImageView iv_friend;//头像
        ImageView iv_friend_flag;

        CheckBox cb_comment, cb_collect, cb_praise;

        LinearLayout view_num_layout;
        LinearLayout cb_comment_layout, cb_collect_layout, cb_praise_layout;

        ImageView iv_video;
    }
    /**
     * The VR row's holder, with the same fields as the video row; iv_video here opens the browser
     * screen.
     */
    class Holder3 {
        TextView tv_name, tv_time, tv_content, tv_type, tv_distance, tv_address, tv_viewnum;
        Button btn_focus;//关注
        ImageView iv_friend;//头像
        ImageView iv_friend_flag;

        CheckBox cb_comment, cb_collect, cb_praise;

        LinearLayout view_num_layout;
        LinearLayout cb_comment_layout, cb_collect_layout, cb_praise_layout;

        ImageView iv_video;
    }
    /**
     * The article row's holder; iv_img shows the cover image.
     */
    class Holder4 {
        TextView tv_name, tv_time, tv_content, tv_type, tv_distance, tv_address, tv_viewnum;
        Button btn_focus;//关注
        ImageView iv_friend;//头像
        ImageView iv_friend_flag;

        CheckBox cb_comment, cb_collect, cb_praise;

        LinearLayout view_num_layout;
        LinearLayout cb_comment_layout, cb_collect_layout, cb_praise_layout;

        ImageView iv_img;//图片
    }
    /**
     * The live row's holder. It has no follow button, location line or comment, collect and praise
     * bar, which is why the live branch of getView calls none of the shared helpers.
     */
    class Holder5 {
        LinearLayout head_layout;//头布局
        TextView tv_name,tv_time,tv_type,tv_viewer_num,tv_live_time,tv_live_name;
        ImageView iv_friend;
        ImageView iv_friend_flag;

        ImageView iv_img;//图片
    }

    /**
     * Returns true only for a non-null result whose success flag is set, so a response that fails
     * to parse counts as a failure.
     */
    public boolean jsonIsSuccess(JsonResult result) {
        if(result!=null && result.success){
            return true;
        }else{
            return false;
        }
    }
    /**
     * Shows a toast only when the result and its msg are non-null and msg is non-empty. It uses
     * the adapter's ctx, so it depends on the constructor having received a non-null list.
     */
    public void jsonShowMsg(JsonResult result) {
        if(result!=null && result.msg!=null && !TextUtils.isEmpty(result.msg)){
            Toast.makeText(ctx, result.msg,Toast.LENGTH_SHORT).show();
        }
    }
}
