/*
 * Feeds a list of MoodShare posts into an Android list widget, drawing each post with one of six
 * row layouts. getItemViewType maps a post's type string, plus its attachment count for "img"
 * posts, to a layout index. getView inflates that layout once per recycled row and caches its
 * child views in a holder stored as the view's tag. On each bind it fills the avatar, name,
 * content text and read count, and loads images from server-relative paths under one fixed base
 * URL. It also records several image URLs into the shared MyApplication.mRobotAutoChatImageDatas
 * map and wires click handlers for video and VR rows.
 */
package com.telbera.meshequ.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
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
 * The six int constants are the layout indices returned by getItemViewType; they run from 0 to 5
 * and must stay below getViewTypeCount, or the list's recycling pools are indexed out of range.
 */
public class RobotMainShareAdapter extends BaseAdapter {
	// 纯文字类型，没有图片
	public static final int text = 0;
	// 带图片的类型，一到两张图片
	public static final int imgtext = 1;
	// 带图片的类型，多张图片
	public static final int imgtextmulti = 2;
	// 视频
	public static final int video = 3;
	// VR
	public static final int vr = 4;
	// 图文
	public static final int article = 5;
	
	/**
	 * Kept by reference, so changes the caller makes to the list show after the adapter is
	 * notified; it stays null when the constructor gets null, and getCount then reports 0.
	 */
	private List<MoodShare> data ;

	/**
	 * Assigned only together with data, so it stays null when the constructor receives a null
	 * list; it is used for inflating, dip conversion and launching screens.
	 */
	private Context ctx;

	/**
	 * Both fields are set only when data is non-null; with a null list the adapter shows no rows.
	 */
	public RobotMainShareAdapter(Context context, List<MoodShare> data) {
		if (data != null) {
			ctx = context;
			this.data = data;
		}
	}

	/**
	 * 获取条目的数目
	 */
	@Override
	public int getCount() {
		// A null list counts as empty, so the list widget never calls getView for it.
		return data == null ? 0 : data.size();
	}

	/**
	 * 获取条目的实体类对象
	 */
	@Override
	public Object getItem(int position) {
		// Returns the MoodShare itself; position must lie in 0..size-1 when data is non-null.
		return data == null ? null : data.get(position);
	}
	
	/**
	 * 获取条目的类型总数
	 */
	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct indices getItemViewType can return (0 through 5); a
		// smaller value breaks view recycling for the higher types.
		return 6;
	}

	/**
	 * Reads the post's type string and returns a layout index. For example, "img" with 3
	 * attachments gives 2, "img" with 1 or 2 gives 1, and "img" with none or a null list gives 0.
	 * Any unknown, null or empty type also falls back to 0.
	 */
	@Override
	public int getItemViewType(int pos) {
		int type = 0;

		// A null or empty type skips every branch and keeps the default of 0, the plain text
		// layout.
		if (!TextUtils.isEmpty(data.get(pos).type)) {
			// 返回当前条目的类型索引，索引从0开始
			if (data.get(pos).type.equals("text")) {
				type = text;
			} else if (data.get(pos).type.equals("img")) {
				// 按图片数量区分单图和多图，没有图片时按纯文字处理
				if (data.get(pos).attachs != null
						&& data.get(pos).attachs.size() > 0
						&& data.get(pos).attachs.size() <= 2) {
					// The size bound of 2 matters later: getView reads attachs.get(0) for this
					// type, which this check guarantees exists.
					type = imgtext;
				} else if (data.get(pos).attachs != null
						&& data.get(pos).attachs.size() > 2) {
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
	 * Row ids are just positions, so they change whenever items are inserted or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds or reuses a row view for position pos, then binds that post's data into it. Exactly
	 * one holder variable is non-null afterwards: the one matching the computed type.
	 */
	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		Holder0 holder0 = null;
		Holder1 holder1 = null;
		Holder2 holder2 = null;
		Holder3 holder3 = null;
		Holder4 holder4 = null;
		Holder5 holder5 = null;
		// The type is computed once and drives both the layout choice and the binding branch, so
		// the holder cast and the bound fields always agree.
		int type = getItemViewType(pos);
		// A null convertView means no recycled row is available; the layout is inflated with no
		// parent, and the holder is attached with setTag so later reuse can skip the findViewById
		// calls.
		if (convertView == null) {
			if (type == text) {
				convertView = View.inflate(ctx, R.layout.item_moodshare_text_main, null);
				holder0 = new Holder0();
				holder0.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder0.iv_header = (ImageView) convertView
						.findViewById(R.id.iv_header);
				holder0.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder0.tv_comment = (TextView) convertView
						.findViewById(R.id.tv_comment);
				convertView.setTag(holder0);
			} else if (type == imgtext) {
				convertView = View.inflate(ctx, R.layout.item_moodshare_image_single_main, null);
				holder1 = new Holder1();
				holder1.iv_header = (ImageView) convertView
						.findViewById(R.id.iv_header);
				holder1.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder1.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder1.iv_pic = (ImageView) convertView
						.findViewById(R.id.iv_pic);
				holder1.tv_comment = (TextView) convertView
						.findViewById(R.id.tv_comment);
				
				convertView.setTag(holder1);
			} else if (type == imgtextmulti) {
				convertView = View.inflate(ctx, R.layout.item_moodshare_image_multi_main, null);
				holder2 = new Holder2();
				holder2.iv_header = (ImageView) convertView
						.findViewById(R.id.iv_header);
				holder2.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder2.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder2.horizon_listview = (RecyclerView) convertView
						.findViewById(R.id.horizon_listview);
				holder2.tv_comment = (TextView) convertView
						.findViewById(R.id.tv_comment);
				convertView.setTag(holder2);
				// The horizontal layout manager is set only when the row is created; recycled rows
				// keep it, and each bind only swaps the inner adapter.
				LinearLayoutManager mLayoutManager = new LinearLayoutManager(ctx);
				mLayoutManager.setOrientation(OrientationHelper.HORIZONTAL);
				holder2.horizon_listview.setLayoutManager(mLayoutManager);
				// Tells the RecyclerView its size does not depend on its contents; the row fixes
				// its height explicitly during binding.
				holder2.horizon_listview.setHasFixedSize(true);
			} else if (type == video) {
				convertView = View.inflate(ctx, R.layout.item_moodshare_video_main, null);
				holder3 = new Holder3();
				holder3.iv_header = (ImageView) convertView
						.findViewById(R.id.iv_header);
				holder3.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder3.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder3.iv_video = (ImageView) convertView
						.findViewById(R.id.iv_video);
				holder3.tv_comment = (TextView) convertView
						.findViewById(R.id.tv_comment);
				convertView.setTag(holder3);
			} else if (type == vr) {
				convertView = View.inflate(ctx, R.layout.item_moodshare_vr_main, null);
				holder4 = new Holder4();
				holder4.iv_header = (ImageView) convertView
						.findViewById(R.id.iv_header);
				holder4.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder4.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder4.iv_video = (ImageView) convertView
						.findViewById(R.id.iv_video);
				holder4.tv_comment = (TextView) convertView
						.findViewById(R.id.tv_comment);
				convertView.setTag(holder4);
			} else if (type == article) {
				convertView = View.inflate(ctx, R.layout.item_moodshare_article_main, null);
				holder5 = new Holder5();
				holder5.iv_header = (ImageView) convertView
						.findViewById(R.id.iv_header);
				holder5.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder5.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder5.iv_pic = (ImageView) convertView
						.findViewById(R.id.iv_pic);
				holder5.tv_comment = (TextView) convertView
						.findViewById(R.id.tv_comment);
				
				convertView.setTag(holder5);
			}
		} else {
			// The list hands back a recycled view only for the same type, because it groups
			// recycled rows by getItemViewType, so each cast matches the holder set at inflation.
			switch (type) {
			case text:
				holder0 = (Holder0) convertView.getTag();
				break;
			case imgtext:
				holder1 = (Holder1) convertView.getTag();
				break;
			case imgtextmulti:
				holder2 = (Holder2) convertView.getTag();
				break;
			case video:
				holder3 = (Holder3) convertView.getTag();
				break;
			case vr:
				holder4 = (Holder4) convertView.getTag();
				break;
			case article:
				holder5 = (Holder5) convertView.getTag();
				break;
			}
		}

		// Every branch follows the same steps: avatar, name, content line with a fallback, then
		// read count. Type-specific media and click handling come after.
		if (type == text) {
			// The avatar URL is the fixed base plus userAttavar; the placeholder drawable shows
			// while loading or when the load fails.
			MyFunc.displayImage("http://203.0.113.10:8081/"+data.get(pos).userAttavar, holder0.iv_header,
					R.drawable.default_user_bg_img);
			holder0.tv_name.setText(data.get(pos).userName+"");

			if (!TextUtils.isEmpty(data.get(pos).content)) {
				holder0.tv_content.setVisibility(View.VISIBLE);
				// An original value of exactly 1 prefixes the text with 【原创】; any other value
				// shows the content unchanged.
				if(data.get(pos).original==1){
					holder0.tv_content.setText("【原创】"+data.get(pos).content);
				}else{
					holder0.tv_content.setText(data.get(pos).content+"");
				}
			} else {
				// The content line stays visible even with no content, showing a fixed fallback
				// sentence instead of hiding.
				holder0.tv_content.setVisibility(View.VISIBLE);
				if(data.get(pos).original==1){
					holder0.tv_content.setText("【原创】用户分享了内容");
				}else{
					holder0.tv_content.setText("用户分享了内容");
				}
			}
			
			// Counts above 1000000 show the capped label "100w+人看过"; exactly 1000000 still prints
			// the number; zero or negative clears the text, so a recycled row shows no stale
			// count.
			if(data.get(pos).readNum>0){
				if(data.get(pos).readNum>1000000){
					holder0.tv_comment.setText("100w+人看过");
				}else{
					holder0.tv_comment.setText(data.get(pos).readNum+"人看过");
				}
			}else{
				holder0.tv_comment.setText("");
			}
		} else if (type == imgtext) {

			MyFunc.displayImage("http://203.0.113.10:8081/"+data.get(pos).userAttavar,
					holder1.iv_header, R.drawable.default_user_bg_img);
			holder1.tv_name.setText(data.get(pos).userName+"");

			if (!TextUtils.isEmpty(data.get(pos).content)) {
				holder1.tv_content.setVisibility(View.VISIBLE);
				if(data.get(pos).original==1){
					holder1.tv_content.setText("【原创】"+data.get(pos).content);
				}else{
					holder1.tv_content.setText(data.get(pos).content+"");
				}
			} else {
				holder1.tv_content.setVisibility(View.VISIBLE);
				if(data.get(pos).original==1){
					holder1.tv_content.setText("【原创】用户分享了内容");
				}else{
					holder1.tv_content.setText("用户分享了图片");
				}
			}	
			
			// Only the first attachment is shown here, even when the post has two.
			MyFunc.displayImage("http://203.0.113.10:8081/"+data.get(pos).attachs.get(0),
					holder1.iv_pic, R.drawable.default_loading_rectangle_img);
			// Width is twoFifthsWidth minus 5dp, and height is two thirds of twoFifthsWidth by
			// integer division; for example, with twoFifthsWidth = 300 the height is 300/3*2 = 200
			// pixels.
			holder1.iv_pic.setLayoutParams(new LinearLayout.LayoutParams(
					MyConstant.twoFifthsWidth-ScreenUtil.dipToPx(ctx, 5), MyConstant.twoFifthsWidth/3*2));
			if(!StringUtil.isEmpty(data.get(pos).attachs.get(0))){
				// The key is the full URL, so a repeat post overwrites rather than duplicates; the
				// value is 0 here, video thumbnails store 1, VR covers store 2 and article covers
				// store 0.
				MyApplication.mRobotAutoChatImageDatas.put("http://203.0.113.10:8081/"+data.get(pos).attachs.get(0), 0);
			}
			
			if(data.get(pos).readNum>0){
				if(data.get(pos).readNum>1000000){
					holder1.tv_comment.setText("100w+人看过");
				}else{
					holder1.tv_comment.setText(data.get(pos).readNum+"人看过");
				}
			}else{
				holder1.tv_comment.setText("");
			}
		} else if (type == imgtextmulti) {
			MyFunc.displayImage("http://203.0.113.10:8081/"+data.get(pos).userAttavar,
					holder2.iv_header, R.drawable.default_user_bg_img);
			holder2.tv_name.setText(data.get(pos).userName+"");

			if (!TextUtils.isEmpty(data.get(pos).content)) {
				holder2.tv_content.setVisibility(View.VISIBLE);
				if(data.get(pos).original==1){
					holder2.tv_content.setText("【原创】"+data.get(pos).content);
				}else{
					holder2.tv_content.setText(data.get(pos).content+"");
				}
			} else {
				holder2.tv_content.setVisibility(View.VISIBLE);
				if(data.get(pos).original==1){
					holder2.tv_content.setText("【原创】用户分享了图片");
				}else{
					holder2.tv_content.setText("用户分享了图片");
				}
			}	
			if(data.get(pos).readNum>0){
				if(data.get(pos).readNum>1000000){
					holder2.tv_comment.setText("100w+人看过");
				}else{
					holder2.tv_comment.setText(data.get(pos).readNum+"人看过");
				}
			}else{
				holder2.tv_comment.setText("");
			}
			// A new inner adapter is built on every bind from the full attachment list, so a
			// recycled row never shows the previous post's images.
			ImageHorizontalAdapter mImageHorizontalAdapter = new ImageHorizontalAdapter(ctx, data.get(pos).attachs, R.drawable.default_loading_square_img);
			holder2.horizon_listview.setAdapter(mImageHorizontalAdapter);
			// The strip fills the row's width, and its height is squareOneThirdWidth, set on every
			// bind.
			holder2.horizon_listview.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, MyConstant.squareOneThirdWidth));
		} else if (type == video) {
			MyFunc.displayImage("http://203.0.113.10:8081/"+data.get(pos).userAttavar,
					holder3.iv_header, R.drawable.default_user_bg_img);
			holder3.tv_name.setText(data.get(pos).userName+"");

			if (!TextUtils.isEmpty(data.get(pos).content)) {
				holder3.tv_content.setVisibility(View.VISIBLE);
				if(data.get(pos).original==1){
					holder3.tv_content.setText("【原创】"+data.get(pos).content);
				}else{
					holder3.tv_content.setText(data.get(pos).content+"");
				}
			} else {
				holder3.tv_content.setVisibility(View.VISIBLE);
				if(data.get(pos).original==1){
					holder3.tv_content.setText("【原创】用户分享了视频内容");
				}else{
					holder3.tv_content.setText("用户分享了视频内容");
				}
			}	
			if(data.get(pos).readNum>0){
				if(data.get(pos).readNum>1000000){
					holder3.tv_comment.setText("100w+人看过");
				}else{
					holder3.tv_comment.setText(data.get(pos).readNum+"人看过");
				}
			}else{
				holder3.tv_comment.setText("");
			}
			// For video posts, attachUrl2 is the image displayed and recorded, while attachUrl1 is
			// the address handed to the player on click.
			if(!StringUtil.isEmpty(data.get(pos).attachUrl2)){
				MyApplication.mRobotAutoChatImageDatas.put("http://203.0.113.10:8081/"+data.get(pos).attachUrl2, 1);
			}
			MyFunc.displayImage("http://203.0.113.10:8081/"+data.get(pos).attachUrl2,
					holder3.iv_video, R.drawable.default_video_bg_img);
			// The thumbnail spans the full screen width at the fixed videoLayoutHeight.
			holder3.iv_video.setLayoutParams(new FrameLayout.LayoutParams(
					ScreenUtil.getScreenWidth(ctx), MyConstant.videoLayoutHeight));
			// The listener is replaced on every bind and captures the final pos, so a tap opens
			// the video of the post currently bound to the row.
			holder3.iv_video.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					JudgeOpenOnlineVideoUtil.openVideo(ctx, "http://203.0.113.10:8081/"+data.get(pos).attachUrl1);
					
				}
			});
		} else if (type == vr) {
			MyFunc.displayImage("http://203.0.113.10:8081/"+data.get(pos).userAttavar,
					holder4.iv_header, R.drawable.default_user_bg_img);
			holder4.tv_name.setText(data.get(pos).userName+"");

			// VR and article rows show the title instead of the content; the same 【原创】 prefix rule
			// and fallback text apply.
			if (!TextUtils.isEmpty(data.get(pos).title)) {
				holder4.tv_content.setVisibility(View.VISIBLE);
				if(data.get(pos).original==1){
					holder4.tv_content.setText("【原创】"+data.get(pos).title);
				}else{
					holder4.tv_content.setText(data.get(pos).title+"");
				}
			} else {
				holder4.tv_content.setVisibility(View.VISIBLE);
				if(data.get(pos).original==1){
					holder4.tv_content.setText("【原创】用户分享了VR内容");
				}else{
					holder4.tv_content.setText("用户分享了VR内容");
				}
			}
			if(data.get(pos).readNum>0){
				if(data.get(pos).readNum>1000000){
					holder4.tv_comment.setText("100w+人看过");
				}else{
					holder4.tv_comment.setText(data.get(pos).readNum+"人看过");
				}
			}else{
				holder4.tv_comment.setText("");
			}
			// For VR posts, attachUrl1 is the cover image, recorded in the shared map with value
			// 2.
			if(!StringUtil.isEmpty(data.get(pos).attachUrl1)){
				MyApplication.mRobotAutoChatImageDatas.put("http://203.0.113.10:8081/"+data.get(pos).attachUrl1, 2);
			}
			MyFunc.displayImage("http://203.0.113.10:8081/"+data.get(pos).attachUrl1,
					holder4.iv_video, R.drawable.default_loading_rectangle_img);
			holder4.iv_video.setLayoutParams(new FrameLayout.LayoutParams(
					ScreenUtil.getScreenWidth(ctx), MyConstant.videoLayoutHeight));
			holder4.iv_video.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A tap passes the title, the content and the whole MoodShare item to
					// BrowserActivity.launche, read from data at tap time.
					BrowserActivity.launche(ctx, data.get(pos).title, data.get(pos).content, data.get(pos));
					
				}
			});
		} else if (type == article) {
			MyFunc.displayImage("http://203.0.113.10:8081/"+data.get(pos).userAttavar,
					holder5.iv_header, R.drawable.default_user_bg_img);
			holder5.tv_name.setText(data.get(pos).userName+"");
			
			if (!TextUtils.isEmpty(data.get(pos).title)) {
				holder5.tv_content.setVisibility(View.VISIBLE);
				if(data.get(pos).original==1){
					holder5.tv_content.setText("【原创】"+data.get(pos).title);
				}else{
					holder5.tv_content.setText(data.get(pos).title+"");
				}
			} else {
				holder5.tv_content.setVisibility(View.VISIBLE);
				if(data.get(pos).original==1){
					holder5.tv_content.setText("【原创】用户分享了图文内容");
				}else{
					holder5.tv_content.setText("用户分享了图文内容");
				}
			}
			// For article posts, attachUrl1 is the cover image, recorded with value 0 like
			// single-image posts.
			if(!StringUtil.isEmpty(data.get(pos).attachUrl1)){
				MyApplication.mRobotAutoChatImageDatas.put("http://203.0.113.10:8081/"+data.get(pos).attachUrl1, 0);
			}
			
			MyFunc.displayImage("http://203.0.113.10:8081/"+data.get(pos).attachUrl1,
					holder5.iv_pic, R.drawable.default_loading_rectangle_img);
			// Uses the same size rule as single-image rows, so article and image covers line up in
			// the list.
			holder5.iv_pic.setLayoutParams(new LinearLayout.LayoutParams(
					MyConstant.twoFifthsWidth-ScreenUtil.dipToPx(ctx, 5), MyConstant.twoFifthsWidth/3*2));
			if(data.get(pos).readNum>0){
				if(data.get(pos).readNum>1000000){
					holder5.tv_comment.setText("100w+人看过");
				}else{
					holder5.tv_comment.setText(data.get(pos).readNum+"人看过");
				}
			}else{
				holder5.tv_comment.setText("");
			}
			
		}
		// The row returned may be the recycled convertView, now rebound to position pos.
		return convertView;
	}

	/**
	 * Each holder class caches the child views of one layout, filled once at inflation and reused
	 * on every rebind; Holder0 belongs to the text layout.
	 */
	class Holder0 {
		TextView tv_name;
		ImageView iv_header;
		TextView tv_content;
		TextView tv_comment;
	}

	class Holder1 {
		TextView tv_name;
		ImageView iv_header;
		TextView tv_content;
		TextView tv_comment;
		ImageView iv_pic;
	}

	/**
	 * Holder2 holds the horizontal RecyclerView that shows every attachment of multi-image posts.
	 */
	class Holder2 {
		TextView tv_name;
		ImageView iv_header;
		TextView tv_content;
		TextView tv_comment;
		RecyclerView horizon_listview;
	}

	/**
	 * Holder3 and Holder4 share the same fields, but their iv_video clicks do different things:
	 * play a video or open the browser screen.
	 */
	class Holder3 {
		TextView tv_name;
		ImageView iv_header;
		TextView tv_content;
		TextView tv_comment;
		ImageView iv_video;
	}
	class Holder4 {
		TextView tv_name;
		ImageView iv_header;
		TextView tv_content;
		TextView tv_comment;
		ImageView iv_video;
	}
	
	class Holder5 {
		TextView tv_name;
		ImageView iv_header;
		TextView tv_content;
		TextView tv_comment;
		ImageView iv_pic;
	}

}
