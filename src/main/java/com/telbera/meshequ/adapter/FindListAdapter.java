/*
 * Builds the rows of a discovery list. One adapter shows a single row kind, fixed by the type
 * given to the constructor, because getItemViewType returns that type for every position. getView
 * inflates a layout and tags a holder on first use and reuses the tag after that. It then fills
 * the fields for that type: video, vr and ar rows share the video layout through Holder3, and
 * article rows use Holder5. Tapping the picture opens a video player, a browser page or a share
 * detail screen, depending on the type.
 */
package com.telbera.meshequ.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.x5.BrowserActivity;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.jshare.JShareMainDetailActivity;
import com.telbera.meshequ.activity.live.JudgeOpenOnlineVideoUtil;
import com.telbera.meshequ.bean.JFindBean;
import com.telbera.meshequ.bean.MoodShare;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.ScreenUtil;
import com.telbera.meshequ.util.StringUtil;

import java.util.List;

public class FindListAdapter extends BaseAdapter {

    private Context ctx;
    private List<JFindBean> data;

    /**
     * With a null list no field is set, so type stays 0 (text) and getCount returns 0.
     */
    public FindListAdapter(Context ctx, List<JFindBean> data,int type){
        if(data!=null) {
            this.ctx = ctx;
            this.data = data;
            this.type = type;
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
     * Row kind codes passed to the constructor. They are also used as view type ids, so
     * getViewTypeCount must stay above the largest code (ar = 6).
     */
    public static final int text = 0;
    public static final int meshop = 1;
    public static final int imgtextmulti = 2;
    public static final int video = 3;
    public static final int vr = 4;
    public static final int article = 5;
    public static final int ar = 6;//AR

    class Holder0{
        ImageView iv_header;
        TextView  tv_name;
        TextView  tv_content;
        TextView tv_comment;
    }

    class Holder1{
        ImageView iv_header;
        TextView  tv_name;
        TextView  tv_content;
        ImageView iv_pic;
        TextView tv_comment;
    }
    class Holder2{
        ImageView iv_header;
        TextView tv_name;
        TextView tv_content;
        RecyclerView horizon_listview;
        TextView tv_comment;
    }

    /**
     * Holder for item_findlist_video, built for ar, meshop, video and vr rows. iv_flag is hidden
     * only for ar rows.
     */
    class Holder3{
        TextView find_list_video_text;

        ImageView iv_video;
        ImageView iv_flag;
    }
    class Holder4{
        ImageView iv_header;
        TextView  tv_name;
        TextView  tv_content;
        ImageView iv_video;
        TextView tv_comment;
    }
    /**
     * Holder for the article layout: avatar, user name, title line, cover picture and read count.
     */
    class Holder5{
        ImageView iv_header;
        TextView  tv_name;
        TextView  tv_content;
        ImageView iv_pic;
        TextView tv_comment;
    }
    /**
     * Set once in the constructor and shared by every row, so one adapter cannot mix row kinds.
     */
    private int type;
    @Override
    public int getItemViewType(int pos){
        return type;
    }

    @Override
    public int getViewTypeCount(){
        // ListView expects getItemViewType to return a value from 0 to count-1; 7 covers the codes
        // 0 to 6.
        return 7;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        Holder3 mHolder3=null;
        Holder5 mHolder5=null;
        if(view==null){
            // The ar, meshop, video and vr branches build the same Holder3 from the same layout;
            // they differ only in the type that reaches them.
            if(type==ar){
                view = View.inflate(ctx, R.layout.item_findlist_video, null);
                mHolder3 = new Holder3();
                mHolder3.iv_flag=(ImageView)view.findViewById(R.id.iv_flag);
                mHolder3.find_list_video_text=(TextView)view.findViewById(R.id.find_list_video_text);
                mHolder3.iv_video=(ImageView)view.findViewById(R.id.iv_video);
                view.setTag(mHolder3);
            }else if(type==meshop){
                view = View.inflate(ctx, R.layout.item_findlist_video, null);
                mHolder3 = new Holder3();
                mHolder3.iv_flag=(ImageView)view.findViewById(R.id.iv_flag);
                mHolder3.find_list_video_text=(TextView)view.findViewById(R.id.find_list_video_text);
                mHolder3.iv_video=(ImageView)view.findViewById(R.id.iv_video);
                view.setTag(mHolder3);
            }else if(type==imgtextmulti){
            }else if(type==video){
                view = View.inflate(ctx, R.layout.item_findlist_video,null);
                mHolder3 = new Holder3();
                mHolder3.iv_flag=(ImageView)view.findViewById(R.id.iv_flag);
                mHolder3.find_list_video_text=(TextView)view.findViewById(R.id.find_list_video_text);
                mHolder3.iv_video=(ImageView)view.findViewById(R.id.iv_video);
                view.setTag(mHolder3);
            }else if(type==vr){
                view = View.inflate(ctx, R.layout.item_findlist_video,null);
                mHolder3 = new Holder3();
                mHolder3.iv_flag=(ImageView)view.findViewById(R.id.iv_flag);
                mHolder3.find_list_video_text=(TextView)view.findViewById(R.id.find_list_video_text);
                mHolder3.iv_video=(ImageView)view.findViewById(R.id.iv_video);
                view.setTag(mHolder3);
            }else if(type==article){
                view = View.inflate(ctx, R.layout.item_moodshare_article_main, null);
                mHolder5 = new Holder5();
                mHolder5.iv_header=(ImageView)view.findViewById(R.id.iv_header);
                mHolder5.tv_name=(TextView)view.findViewById(R.id.tv_name);
                mHolder5.tv_content=(TextView)view.findViewById(R.id.tv_content);
                mHolder5.iv_pic=(ImageView)view.findViewById(R.id.iv_pic);
                mHolder5.tv_comment=(TextView)view.findViewById(R.id.tv_comment);
                view.setTag(mHolder5);
            }
        }else{
            // The type never changes, so a reused view was inflated for the same type and the tag
            // cast matches the holder it was given. meshop has no case here, and its bind case
            // uses no holder.
            switch (type){
                case video:
                    mHolder3 = (Holder3) view.getTag();
                    break;
                case vr:
                    mHolder3 = (Holder3) view.getTag();
                    break;
                case article:
                    mHolder5 = (Holder5) view.getTag();
                    break;
                case ar:
                    mHolder3 = (Holder3) view.getTag();
                    break;
            }
        }

        switch (type){
            case meshop:

                break;
            case video:
                // The thumbnail comes from attachUrl2, while a tap plays attachUrl1; both get the
                // server base address as a prefix.
                MyFunc.displayImage("http://203.0.113.10:8081/" +data.get(pos).attachUrl2,mHolder3.iv_video);
                mHolder3.find_list_video_text.setText(data.get(pos).title);

                // A new listener replaces the old one on every bind, so a recycled view always
                // opens the item at its latest pos.
                mHolder3.iv_video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JudgeOpenOnlineVideoUtil.openVideo(ctx,"http://203.0.113.10:8081/"+data.get(pos).attachUrl1);
                    }
                });

                break;
            case vr:
                // vr rows use attachUrl1 as the thumbnail. The tap passes title and content on to
                // the browser screen.
                MyFunc.displayImage("http://203.0.113.10:8081/" +data.get(pos).attachUrl1,mHolder3.iv_video);
                mHolder3.find_list_video_text.setText(data.get(pos).title);

                mHolder3.iv_video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Items in a vr list must really be MoodShare instances, because the bean
                        // is cast to MoodShare here when the picture is tapped.
                        BrowserActivity.launche(ctx,data.get(pos).title,data.get(pos).content,(MoodShare) data.get(pos));
                    }
                });
                break;
            case imgtextmulti:
                break;
            case article:

                MyFunc.displayImage("http://203.0.113.10:8081/" +data.get(pos).userAttavar,mHolder5.iv_header,R.drawable.default_user_bg_img);
                mHolder5.tv_name.setText(""+data.get(pos).userName);
                // Without a title, the line shows the user name followed by a fixed phrase saying
                // the user shared an article. The line is made visible in both branches, so a
                // recycled row never keeps it hidden.
                if(!TextUtils.isEmpty(data.get(pos).title)){
                    mHolder5.tv_content.setVisibility(View.VISIBLE);
                    mHolder5.tv_content.setText(""+data.get(pos).title);
                }else{
                    mHolder5.tv_content.setVisibility(View.VISIBLE);
                    mHolder5.tv_content.setText(data.get(pos).userName+"分享了一篇文章");
                }

                // Each non-empty cover URL, with the base prefix, is recorded in the shared
                // MyApplication.mRobotAutoChatImageDatas with the value 0.
                if(!StringUtil.isEmpty(data.get(pos).attachUrl1)){
                    MyApplication.mRobotAutoChatImageDatas.put("http://203.0.113.10:8081/" +data.get(pos).attachUrl1,0);
                }

                MyFunc.displayImage("http://203.0.113.10:8081/" +data.get(pos).attachUrl1,mHolder5.iv_pic,R.drawable.default_loading_rectangle_img);
                // The width is two fifths of the screen minus 5dp. The height uses integer math,
                // twoFifthsWidth/3*2: for 400 it is 133*2 = 266, not 266.67.
                mHolder5.iv_pic.setLayoutParams(new LinearLayout.LayoutParams(MyConstant.twoFifthsWidth- ScreenUtil.dipToPx(ctx,5), MyConstant.twoFifthsWidth/3*2));
                // A count of 1 up to 1,000,000 shows the exact number, for example 42 becomes
                // "42人看过". Anything above 1,000,000, such as 2,500,000, shows the capped "100w+"
                // label. Zero or less clears the text, so a recycled row never shows the previous
                // item's count.
                if(data.get(pos).readNum>0){
                    if(data.get(pos).readNum>1000000){
                        mHolder5.tv_comment.setText("100w+人看过");
                    }else{
                        mHolder5.tv_comment.setText(""+data.get(pos).readNum+"人看过");
                    }
                }else{
                    mHolder5.tv_comment.setText("");
                }

                break;
            case ar:
                // ar rows take the image from attachUrls and the caption from name instead of
                // title, and they hide the flag icon.
                MyFunc.displayImage("http://203.0.113.10:8081/" +data.get(pos).attachUrls,mHolder3.iv_video);
                mHolder3.iv_flag.setVisibility(View.GONE);
                mHolder3.find_list_video_text.setText(data.get(pos).name);

                mHolder3.iv_video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the share detail screen with this item's id and a fixed shareType
                        // of 1.
                        Intent intentAct=new Intent(ctx,JShareMainDetailActivity.class);
                        intentAct.putExtra("shareId", data.get(pos).id);
                        intentAct.putExtra("shareType", 1);
                        ctx.startActivity(intentAct);
                    }
                });
                break;
        }
        return view;
    }

}
