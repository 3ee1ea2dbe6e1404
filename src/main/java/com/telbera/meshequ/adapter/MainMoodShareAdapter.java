/*
 * Feeds a list with MoodShare posts, choosing one of six row layouts for each item from its type
 * string and its attachment count. getItemViewType maps an item to one of the six int constants.
 * getView first inflates a layout and stores a holder as the view's tag, or reads the holder back
 * from a recycled view, and then binds the avatar, name, text, read count and type-specific media.
 * Media paths are turned into full URLs by adding a fixed server prefix, and some of those URLs
 * are also put into the shared MyApplication.mRobotAutoChatImageDatas map with a number that
 * depends on the row type. getViewTypeCount must stay equal to the number of constants, so that a
 * recycled view only comes back for the layout it was built for.
 */
package com.telbera.meshequ.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.x5.BrowserActivity;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.live.JudgeOpenOnlineVideoUtil;
import com.telbera.meshequ.bean.MoodShare;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.ScreenUtil;
import com.telbera.meshequ.util.StringUtil;

import java.util.List;

/**
 * 说说
 * 类型：纯文字text，图片img（<=2张）、图片img（>2张）、视频video、VR vr、图文article
 */
public class MainMoodShareAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, to compute pixel sizes and to start screens from click handlers.
     */
    private Context ctx;
    /**
     * Holds the caller's list reference itself, so every lookup by position reads that list as it
     * is at that moment.
     */
    private List<MoodShare> data;
    /**
     * Row layout codes. ListView requires getItemViewType to return values from 0 to
     * getViewTypeCount() - 1, so these six stay contiguous from 0 and match the 6 returned below.
     */
    public static final int text = 0;
    public static final int imgtext = 1;
    public static final int imgtextmulti = 2;
    public static final int video = 3;
    public static final int vr = 4;
    public static final int article = 5;


    /**
     * Both fields are set only for a non-null list; with a null list data stays null, getCount
     * reports 0 and no row is requested.
     */
    public MainMoodShareAdapter(Context ctx, List<MoodShare> d) {

        if (d != null) {
            this.ctx = ctx;
            this.data = d;
        }

    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // The position is not range-checked here; List.get throws for an index outside the list.
        return data == null ? null : data.get(position);
    }

    /**
     * Maps the item's type string to a layout code. Comparison is exact and case-sensitive: "img"
     * with 2 attachments gives imgtext (1), with 3 gives imgtextmulti (2), while "Img", an unknown
     * string, or a null or empty type all give text (0).
     */
    @Override
    public int getItemViewType(int pos) {

        int type = 0;
        if (!TextUtils.isEmpty(data.get(pos).type)) {
            if (data.get(pos).type.equals("text")) {
                type = text;
            } else if (data.get(pos).type.equals("img")) {
                // A null or empty attachment list falls through to the plain text layout. One or
                // two attachments use the single-picture layout; three or more use the horizontal
                // image list.
                if (data.get(pos).attachs != null && !data.get(pos).attachs.isEmpty() && data.get(pos).attachs.size() <= 2) {
                    type = imgtext;
                } else if (data.get(pos).attachs != null && data.get(pos).attachs.size() > 2) {
                    type = imgtextmulti;
                } else {
                    type = text;
                }

            } else if (data.get(pos).type.equals("video")) {
                type = video;
            } else if (data.get(pos).type.equals("vr")) {
                type = vr;
            } else if (data.get(pos).type.equals("article")) {
                type = article;
            } else {
                type = text;
            }

        }

        return type;
    }

    /**
     * Must equal the count of layout codes above, or ListView could recycle a view into a row with
     * a different holder class.
     */
    @Override
    public int getViewTypeCount() {
        return 6;
    }

    @Override
    public long getItemId(int position) {
        // Each row's id is simply its position, so ids shift when items are inserted or removed.
        return position;
    }

    /**
     * Works in two phases: obtain a view and its holder for the row's layout, then fill every
     * field of that holder from the item at pos.
     */
    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {

        // The type is computed first because it decides both which layout to inflate and which
        // holder class the recycled view's tag is cast to.
        int type = getItemViewType(pos);
        // Exactly one of these six holders becomes non-null, the one matching type; the bind phase
        // reads only that one.
        Holder0 mHolder0 = null;
        Holder1 mHolder1 = null;
        Holder2 mHolder2 = null;
        Holder3 mHolder3 = null;
        Holder4 mHolder4 = null;
        Holder5 mHolder5 = null;

        if (convertView == null) {

            if (type == text) {

                convertView = View.inflate(ctx, R.layout.item_moodshare_text_main, null);
                mHolder0 = new Holder0();
                mHolder0.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                mHolder0.iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
                mHolder0.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                mHolder0.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);

                convertView.setTag(mHolder0);

            } else if (type == imgtext) {

                convertView = View.inflate(ctx, R.layout.item_moodshare_image_single_main, null);

                mHolder1 = new Holder1();
                mHolder1.iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
                mHolder1.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                mHolder1.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                mHolder1.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
                mHolder1.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);

                convertView.setTag(mHolder1);

            } else if (type == imgtextmulti) {

                convertView = View.inflate(ctx, R.layout.item_moodshare_image_multi_main, null);

                mHolder2 = new Holder2();
                mHolder2.iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
                mHolder2.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                mHolder2.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                mHolder2.horizon_listview = (RecyclerView) convertView.findViewById(R.id.horizon_listview);
                mHolder2.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);

                convertView.setTag(mHolder2);

                // The horizontal layout manager is set once, when the row is created; a recycled
                // multi-image row keeps it and only gets a new adapter in the bind phase.
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(ctx);
                mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                mHolder2.horizon_listview.setLayoutManager(mLayoutManager);
                mHolder2.horizon_listview.setHasFixedSize(true);

            } else if (type == video) {

                convertView = View.inflate(ctx, R.layout.item_moodshare_video_main, null);

                mHolder3 = new Holder3();
                mHolder3.iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
                mHolder3.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                mHolder3.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                mHolder3.iv_video = (ImageView) convertView.findViewById(R.id.iv_video);
                mHolder3.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);

                convertView.setTag(mHolder3);

            } else if (type == vr) {
                convertView = View.inflate(ctx, R.layout.item_moodshare_vr_main, null);

                mHolder4 = new Holder4();
                mHolder4.iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
                mHolder4.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                mHolder4.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                mHolder4.iv_video = (ImageView) convertView.findViewById(R.id.iv_video);
                mHolder4.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);

                convertView.setTag(mHolder4);
            } else if (type == article) {
                convertView = View.inflate(ctx, R.layout.item_moodshare_article_main, null);

                mHolder5 = new Holder5();
                mHolder5.iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
                mHolder5.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                mHolder5.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                mHolder5.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
                mHolder5.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);

                convertView.setTag(mHolder5);
            }

        } else {

            // A recycled view arrives only for the same view type, so its tag is the holder class
            // created for that type above and the cast matches.
            switch (type) {
                case text:
                    mHolder0 = (Holder0) convertView.getTag();
                    break;
                case imgtext:
                    mHolder1 = (Holder1) convertView.getTag();
                    break;
                case imgtextmulti:
                    mHolder2 = (Holder2) convertView.getTag();
                    break;
                case video:
                    mHolder3 = (Holder3) convertView.getTag();
                    break;
                case vr:
                    mHolder4 = (Holder4) convertView.getTag();
                    break;
                case article:
                    mHolder5 = (Holder5) convertView.getTag();
                    break;
                default:
                    break;
            }

        }

        // Bind phase: every branch sets every text field, so nothing left over from a recycled
        // row's previous item stays visible.
        if (type == text) {



            // The avatar path is prefixed with the server base, and the default user drawable is
            // shown while it loads or when it cannot be loaded.
            MyFunc.displayImage("http://203.0.113.10:8081/" + data.get(pos).userAttavar, mHolder0.iv_header, R.drawable.default_user_bg_img);

            // Appending an empty string makes the argument a String, so a null name is shown as
            // the word null.
            mHolder0.tv_name.setText(data.get(pos).userName + "");

            // Text rule shared by the text, image and video rows: non-empty content is shown, with
            // the 【原创】 prefix when original equals 1; empty content falls back to a fixed
            // placeholder sentence. Both branches set the view to VISIBLE.
            if (!TextUtils.isEmpty(data.get(pos).content)) {
                mHolder0.tv_content.setVisibility(View.VISIBLE);
                if (data.get(pos).original == 1) {
                    mHolder0.tv_content.setText("【原创】" + data.get(pos).content);
                } else {
                    mHolder0.tv_content.setText(data.get(pos).content + "");
                }
            }else {
                mHolder0.tv_content.setVisibility(View.VISIBLE);
                if (data.get(pos).original == 1) {
                    mHolder0.tv_content.setText("【原创】用户分享了内容");
                } else {
                    mHolder0.tv_content.setText("用户分享了内容");
                }
            }

            // Read-count label: a count above 1000000 shows a capped label, 1 to 1000000 shows the
            // exact number, and zero or a negative count clears the text. For example, 1000000
            // shows as 1000000人看过 and 1000001 shows as 100w+人看过.
            if (data.get(pos).readNum > 0) {
                if (data.get(pos).readNum > 1000000){

                    mHolder0.tv_comment.setText("100w+人看过");
                } else {
                    mHolder0.tv_comment.setText(data.get(pos).readNum+"人看过");
                }
            } else {
                mHolder0.tv_comment.setText("");
            }

        } else if (type == imgtext) {



            // Single-picture row; header, name and text follow the same rules as the text row.
            MyFunc.displayImage("http://203.0.113.10:8081/" + data.get(pos).userAttavar, mHolder1.iv_header, R.drawable.default_user_bg_img);

            mHolder1.tv_name.setText(data.get(pos).userName + "");
            if (!TextUtils.isEmpty(data.get(pos).content)) {
                mHolder1.tv_content.setVisibility(View.VISIBLE);
                if (data.get(pos).original == 1) {
                    mHolder1.tv_content.setText("【原创】" + data.get(pos).content);
                } else {
                    mHolder1.tv_content.setText(data.get(pos).content + "");
                }
            }else {
                mHolder1.tv_content.setVisibility(View.VISIBLE);
                // The placeholder depends on the original flag: with original equal to 1 it is the
                // generic shared-content sentence with the prefix, otherwise it is the
                // shared-picture sentence.
                if (data.get(pos).original == 1) {
                    mHolder1.tv_content.setText("【原创】用户分享了内容");
                } else {
                    mHolder1.tv_content.setText("用户分享了图片");
                }
            }
            // attachs.get(0) is reached only when getItemViewType returned imgtext, which needs
            // one or two attachments, so index 0 always exists; a second attachment is not shown
            // in this layout.
            MyFunc.displayImage("http://203.0.113.10:8081/" + data.get(pos).attachs.get(0), mHolder1.iv_pic, R.drawable.default_loading_rectangle_img);

            // Width is twoFifthsWidth minus 5dp; height is two thirds of twoFifthsWidth using
            // integer division, so a twoFifthsWidth of 431 gives 431 / 3 = 143, times 2 = 286
            // pixels.
            mHolder1.iv_pic.setLayoutParams(new LinearLayout.LayoutParams(MyConstant.twoFifthsWidth - ScreenUtil.dipToPx(ctx, 5f), (MyConstant.twoFifthsWidth / 3) * 2));

            if (!StringUtil.isEmpty(data.get(pos).attachs.get(0))) {

                // Records the full picture URL in the shared map with the value 0; the video cover
                // uses 1, the VR cover 2, and the article picture 0 again. Only non-empty paths
                // are added.
                MyApplication.mRobotAutoChatImageDatas.put("http://203.0.113.10:8081/" + data.get(pos).attachs.get(0), 0);
            }

            if (data.get(pos).readNum > 0) {
                if (data.get(pos).readNum > 1000000){

                    mHolder1.tv_comment.setText("100w+人看过");
                } else {
                    mHolder1.tv_comment.setText(data.get(pos).readNum+"人看过");
                }
            } else {
                mHolder1.tv_comment.setText("");
            }

        } else if (type == imgtextmulti) {


            // Multi-image row: same header, name, text and read-count rules, with the pictures
            // shown by a horizontal RecyclerView instead of a single image.
            MyFunc.displayImage("http://203.0.113.10:8081/" + data.get(pos).userAttavar, mHolder2.iv_header, R.drawable.default_user_bg_img);
            mHolder2.tv_name.setText(data.get(pos).userName + "");
            if (!TextUtils.isEmpty(data.get(pos).content)) {
                mHolder2.tv_content.setVisibility(View.VISIBLE);
                if (data.get(pos).original == 1) {
                    mHolder2.tv_content.setText("【原创】" + data.get(pos).content);
                } else {
                    mHolder2.tv_content.setText(data.get(pos).content + "");
                }
            }else {
                mHolder2.tv_content.setVisibility(View.VISIBLE);
                if (data.get(pos).original == 1) {
                    mHolder2.tv_content.setText("【原创】用户分享了图片");
                } else {
                    mHolder2.tv_content.setText("用户分享了图片");
                }
            }
            if (data.get(pos).readNum > 0) {
                if (data.get(pos).readNum > 1000000){

                    mHolder2.tv_comment.setText("100w+人看过");
                } else {
                    mHolder2.tv_comment.setText(data.get(pos).readNum+"人看过");
                }
            } else {
                mHolder2.tv_comment.setText("");
            }
            // A new adapter is created on every bind and given the whole attachment list together
            // with a square placeholder, which replaces any adapter left on a recycled row.
            ImageHorizontalAdapter mImageHorizontalAdapter = new ImageHorizontalAdapter(ctx, data.get(pos).attachs,R.drawable.default_loading_square_img);

            mHolder2.horizon_listview.setAdapter(mImageHorizontalAdapter);

            // The strip fills the row width and is one square thumbnail tall, squareOneThirdWidth
            // pixels.
            mHolder2.horizon_listview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MyConstant.squareOneThirdWidth));

        } else if (type == video) {


            // Video row: attachUrl2 is the cover image and attachUrl1 is the address that is
            // played when the cover is clicked.
            MyFunc.displayImage("http://203.0.113.10:8081/" + data.get(pos).userAttavar, mHolder3.iv_header, R.drawable.default_user_bg_img);
            mHolder3.tv_name.setText(data.get(pos).userName + "");
            if (!TextUtils.isEmpty(data.get(pos).content)) {
                mHolder3.tv_content.setVisibility(View.VISIBLE);
                if (data.get(pos).original == 1) {
                    mHolder3.tv_content.setText("【原创】" + data.get(pos).content);
                } else {
                    mHolder3.tv_content.setText(data.get(pos).content + "");
                }
            }else {
                mHolder3.tv_content.setVisibility(View.VISIBLE);
                if (data.get(pos).original == 1) {
                    mHolder3.tv_content.setText("【原创】用户分享了视频内容");
                } else {
                    mHolder3.tv_content.setText("用户分享了视频内容");
                }
            }
            if (data.get(pos).readNum > 0) {
                if (data.get(pos).readNum > 1000000){

                    mHolder3.tv_comment.setText("100w+人看过");
                } else {
                    mHolder3.tv_comment.setText(data.get(pos).readNum+"人看过");
                }
            } else {
                mHolder3.tv_comment.setText("");
            }

            if (!StringUtil.isEmpty(data.get(pos).attachUrl2)) {

                MyApplication.mRobotAutoChatImageDatas.put("http://203.0.113.10:8081/" + data.get(pos).attachUrl2, 1);
            }

            MyFunc.displayImage("http://203.0.113.10:8081/" + data.get(pos).attachUrl2, mHolder3.iv_video, R.drawable.default_video_bg_img);

            // FrameLayout params are used because the cover sits inside a FrameLayout in this
            // layout; it spans the full screen width at the fixed videoLayoutHeight.
            mHolder3.iv_video.setLayoutParams(new FrameLayout.LayoutParams(ScreenUtil.getScreenWidth(ctx), MyConstant.videoLayoutHeight));

            // A new listener is set on every bind, replacing the one from the row's previous item.
            // It reads data.get(pos) when clicked, so it opens whatever item is at pos in the list
            // at that moment.
            mHolder3.iv_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JudgeOpenOnlineVideoUtil.openVideo(ctx, "http://203.0.113.10:8081/" + data.get(pos).attachUrl1);
                }
            });

        } else if (type == vr) {

            // VR row: the caption comes from title instead of content, and attachUrl1 serves as
            // the cover image.
            MyFunc.displayImage("http://203.0.113.10:8081/" + data.get(pos).userAttavar, mHolder4.iv_header, R.drawable.default_user_bg_img);
            mHolder4.tv_name.setText(data.get(pos).userName + "");

            if (!TextUtils.isEmpty(data.get(pos).title)) {
                mHolder4.tv_content.setVisibility(View.VISIBLE);
                if (data.get(pos).original == 1) {
                    mHolder4.tv_content.setText("【原创】" + data.get(pos).title);
                } else {
                    mHolder4.tv_content.setText(data.get(pos).title + "");
                }
            }else {
                mHolder4.tv_content.setVisibility(View.VISIBLE);
                if (data.get(pos).original == 1) {
                    mHolder4.tv_content.setText("【原创】用户分享了VR内容");
                } else {
                    mHolder4.tv_content.setText("用户分享了VR内容");
                }
            }

            if (data.get(pos).readNum > 0) {
                if (data.get(pos).readNum > 1000000){

                    mHolder4.tv_comment.setText("100w+人看过");
                } else {
                    mHolder4.tv_comment.setText(data.get(pos).readNum+"人看过");
                }
            } else {
                mHolder4.tv_comment.setText("");
            }

            // The VR cover URL goes into the shared map with the value 2.
            if (!StringUtil.isEmpty(data.get(pos).attachUrl1)) {

                MyApplication.mRobotAutoChatImageDatas.put("http://203.0.113.10:8081/" + data.get(pos).attachUrl1, 2);
            }

            /**
             * 点击vr直接进浏览器页面
             */

            MyFunc.displayImage("http://203.0.113.10:8081/" + data.get(pos).attachUrl1, mHolder4.iv_video, R.drawable.default_loading_rectangle_img);

            // The VR cover uses the same full-width, videoLayoutHeight size as the video cover.
            mHolder4.iv_video.setLayoutParams(new FrameLayout.LayoutParams(ScreenUtil.getScreenWidth(ctx), MyConstant.videoLayoutHeight));

            // A click passes the title, the content and the whole item to BrowserActivity.launche,
            // instead of starting the video player.
            mHolder4.iv_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BrowserActivity.launche(ctx, data.get(pos).title, data.get(pos).content,data.get(pos));

                }
            });

        } else if (type == article) {


            // Article row: the caption comes from title like the VR row, and attachUrl1 is the
            // picture, sized like the single-picture row.
            MyFunc.displayImage("http://203.0.113.10:8081/" + data.get(pos).userAttavar, mHolder5.iv_header, R.drawable.default_user_bg_img);
            mHolder5.tv_name.setText(data.get(pos).userName + "");

            if (!TextUtils.isEmpty(data.get(pos).title)) {
                mHolder5.tv_content.setVisibility(View.VISIBLE);
                if (data.get(pos).original == 1) {
                    mHolder5.tv_content.setText("【原创】" + data.get(pos).title);
                } else {
                    mHolder5.tv_content.setText(data.get(pos).title + "");
                }
            }else {
                mHolder5.tv_content.setVisibility(View.VISIBLE);
                if (data.get(pos).original == 1) {
                    mHolder5.tv_content.setText("【原创】用户分享了图文内容");
                } else {
                    mHolder5.tv_content.setText("用户分享了图文内容");
                }
            }

            // The article picture URL is recorded in the shared map with 0, the same value the
            // single-picture row uses.
            if (!StringUtil.isEmpty(data.get(pos).attachUrl1)) {

                MyApplication.mRobotAutoChatImageDatas.put("http://203.0.113.10:8081/" + data.get(pos).attachUrl1, 0);
            }

            MyFunc.displayImage("http://203.0.113.10:8081/" + data.get(pos).attachUrl1, mHolder5.iv_pic, R.drawable.default_loading_rectangle_img);

            mHolder5.iv_pic.setLayoutParams(new LinearLayout.LayoutParams(MyConstant.twoFifthsWidth - ScreenUtil.dipToPx(ctx, 5f), (MyConstant.twoFifthsWidth / 3) * 2));

            if (data.get(pos).readNum > 0) {
                if (data.get(pos).readNum > 1000000){

                    mHolder5.tv_comment.setText("100w+人看过");
                } else {
                    mHolder5.tv_comment.setText(data.get(pos).readNum+"人看过");
                }
            } else {
                mHolder5.tv_comment.setText("");
            }

        }

        // Returns either the newly inflated view or the recycled one, now fully bound for the item
        // at pos.
        return convertView;
    }

    /**
     * Holder for the text layout. Each layout has its own holder class, even where two have the
     * same fields (Holder1 and Holder5, Holder3 and Holder4), and getView casts the tag to exactly
     * the class it stored for that view type.
     */
    class Holder0 {

        ImageView iv_header;
        TextView tv_name, tv_content, tv_comment;
    }

    class Holder1 {

        ImageView iv_header;
        TextView tv_name, tv_content, tv_comment;
        ImageView iv_pic;
    }

    /**
     * The RecyclerView field keeps the layout manager set at creation, while its adapter is
     * replaced on every bind.
     */
    class Holder2 {

        ImageView iv_header;
        TextView tv_name, tv_content, tv_comment;
        RecyclerView horizon_listview;
    }

    class Holder3 {

        ImageView iv_header;
        TextView tv_name, tv_content, tv_comment;
        ImageView iv_video;
    }

    /**
     * Like Holder3, iv_video here is the clickable cover; its click opens the browser screen
     * instead of the video player.
     */
    class Holder4 {

        ImageView iv_header;
        TextView tv_name, tv_content, tv_comment;
        ImageView iv_video;
    }

    class Holder5 {

        ImageView iv_header;
        TextView tv_name, tv_content, tv_comment;
        ImageView iv_pic;
    }

}
