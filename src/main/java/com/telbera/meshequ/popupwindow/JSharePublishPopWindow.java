/*
 * Builds a publish menu popup whose entries send the user to a publishing screen, to live
 * creation, or to login. The constructor inflates the layout, reads the stored user type once, and
 * wires every entry. Each click first checks login through Tools.isUnLogin and falls back to
 * toLogin. For several entries, a user type of 0 reveals an in-popup panel (schedule_main_rl)
 * instead of navigating, and that panel's buttons lead to JAuthUserActivity or close the popup.
 * Entries that navigate dismiss the popup before starting the activity and pass the chosen kind as
 * the "shareType" extra.
 */
package com.telbera.meshequ.popupwindow;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.live.CreateLiveActivity;
import com.telbera.meshequ.activity.login.QuickLoginActivity;
import com.telbera.meshequ.activity.person.JAuthUserActivity;
import com.telbera.meshequ.activity.share.JSharePublishActivity;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.Tools;

public class JSharePublishPopWindow extends PopupWindow {
	Context context;
	View menuView;
	TextView tv_jshare_type_all,tv_jshare_type_ip,tv_jshare_type_skill,tv_jshare_type_goods,
	tv_jshare_type_campaign,tv_jshare_type_article,tv_jshare_type_live,tv_jshare_type_resource,tv_jshare_type_help;
	Button schedule_cancel_btn,schedule_ok_btn;
	RelativeLayout schedule_main_rl;
	Button btn_jshare_cancel;
	/**
	 * Snapshot of the stored user type taken in the constructor. 0 is the value that blocks the
	 * gated entries and shows schedule_main_rl, and a later change in preferences is not seen by a
	 * popup that is already built.
	 */
	int userType=0;

	public JSharePublishPopWindow(final Context ctx,OnClickListener itemsOnClick){
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		menuView = inflater.inflate(R.layout.pop_jshare_publish, null);
		// Read only here, with a default of 0, so a missing preference behaves exactly like user
		// type 0.
		userType=PrefereUtil.getInt(PrefereUtil.USERTYPE, 0);
		
		schedule_main_rl=(RelativeLayout)menuView.findViewById(R.id.schedule_main_rl);
		
		schedule_ok_btn = (Button) menuView.findViewById(R.id.schedule_ok_btn);
		schedule_ok_btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Confirming in the panel opens JAuthUserActivity, then hides the panel and closes
				// the popup.
				Intent intent=new Intent(ctx, JAuthUserActivity.class);
				ctx.startActivity(intent);
				schedule_main_rl.setVisibility(View.GONE);
				JSharePublishPopWindow.this.dismiss();
			}
		});
		
		schedule_cancel_btn = (Button) menuView.findViewById(R.id.schedule_cancel_btn);
		schedule_cancel_btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				JSharePublishPopWindow.this.schedule_main_rl.setVisibility(View.VISIBLE);
				JSharePublishPopWindow.this.dismiss();
			}
		});
		
		// The panel starts hidden, and only the gated entries below make it visible, so the type
		// list is what shows first.
		schedule_main_rl.setVisibility(View.GONE);
		
		tv_jshare_type_all = (TextView) menuView.findViewById(R.id.tv_jshare_type_all);
		tv_jshare_type_ip = (TextView) menuView.findViewById(R.id.tv_jshare_type_ip);
		tv_jshare_type_skill = (TextView) menuView.findViewById(R.id.tv_jshare_type_skill);
		tv_jshare_type_goods = (TextView) menuView.findViewById(R.id.tv_jshare_type_goods);
		tv_jshare_type_campaign = (TextView) menuView.findViewById(R.id.tv_jshare_type_campaign);
		tv_jshare_type_article =(TextView) menuView.findViewById(R.id.tv_jshare_type_article);
		tv_jshare_type_live =(TextView) menuView.findViewById(R.id.tv_jshare_type_live);
		tv_jshare_type_resource =(TextView) menuView.findViewById(R.id.tv_jshare_type_resource);
		tv_jshare_type_help =(TextView) menuView.findViewById(R.id.tv_jshare_type_help);
		
		tv_jshare_type_all.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When not logged in, the login screen is started but the popup is not dismissed
				// and stays open.
				if(Tools.isUnLogin()){
					toLogin(ctx);
				}else{
					 // Gated entry: with user type 0 the popup stays open and shows the panel; any
					 // other type dismisses and opens JSharePublishActivity with shareType 0. The
					 // same pattern repeats for skill (2), goods (3), campaign (4) and help (8).
					 if(userType==0){
						 schedule_main_rl.setVisibility(View.VISIBLE);
					}else{ 
						JSharePublishPopWindow.this.dismiss();
						Intent intent = new Intent();
						intent.setClass(ctx, JSharePublishActivity.class);
						intent.putExtra("shareType", 0);
						ctx.startActivity(intent);
					}
				}
			}
		});
		
		tv_jshare_type_ip.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Tools.isUnLogin()){
					toLogin(ctx);
				}else{
					// Ungated entry: ip (1), like article (5) and resource (7), skips the user
					// type check and navigates whenever the user is logged in.
					JSharePublishPopWindow.this.dismiss();
					Intent intent = new Intent();
					intent.setClass(ctx, JSharePublishActivity.class);
					intent.putExtra("shareType", 1);
					ctx.startActivity(intent);
				}
			}
		});
		
		tv_jshare_type_skill.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 绝活
				if(Tools.isUnLogin()){
					toLogin(ctx);
				}else{
					if(userType==0){
						schedule_main_rl.setVisibility(View.VISIBLE);
					}else{
						JSharePublishPopWindow.this.dismiss();
						Intent intent = new Intent();
						intent.setClass(ctx, JSharePublishActivity.class);
						intent.putExtra("shareType", 2);
						ctx.startActivity(intent);
					}
				}
			}
		});
		
		tv_jshare_type_goods.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 商品
				if(Tools.isUnLogin()){
					toLogin(ctx);
				}else{
					if(userType==0){
						schedule_main_rl.setVisibility(View.VISIBLE);
					}else{
						JSharePublishPopWindow.this.dismiss();
						Intent intent = new Intent();
						intent.setClass(ctx, JSharePublishActivity.class);
						intent.putExtra("shareType", 3);
						ctx.startActivity(intent);
					}
				}
			}
		});
		
		tv_jshare_type_campaign.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 促销活动
				if(Tools.isUnLogin()){
					toLogin(ctx);
				}else{
					if(userType==0){
					 
						schedule_main_rl.setVisibility(View.VISIBLE);
					}else{
						JSharePublishPopWindow.this.dismiss();
						Intent intent = new Intent();
						intent.setClass(ctx, JSharePublishActivity.class);
						intent.putExtra("shareType", 4);
						ctx.startActivity(intent);
					}
				}
			}
		});
		
		tv_jshare_type_article.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 文章
				if(Tools.isUnLogin()){
					toLogin(ctx);
				}else{
					JSharePublishPopWindow.this.dismiss();
					Intent intent = new Intent();
					intent.setClass(ctx, JSharePublishActivity.class);
					intent.putExtra("shareType", 5);
					ctx.startActivity(intent);
				}
			}
		});
		
		tv_jshare_type_live.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 直播
				if(Tools.isUnLogin()){
					toLogin(ctx);
				}else{
					JSharePublishPopWindow.this.dismiss();
					Intent intent = new Intent();
					// Live goes to CreateLiveActivity instead, with no shareType extra.
					intent.setClass(ctx, CreateLiveActivity.class);
					ctx.startActivity(intent);
				}
			}
		});
		
		tv_jshare_type_resource.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 找货源
				if(Tools.isUnLogin()){
					toLogin(ctx);
				}else{
					JSharePublishPopWindow.this.dismiss();
					Intent intent = new Intent();
					intent.setClass(ctx, JSharePublishActivity.class);
					intent.putExtra("shareType", 7);
					// Resource is the only entry that adds a second extra, resourceType 1,
					// alongside shareType 7.
					intent.putExtra("resourceType", 1);
					ctx.startActivity(intent);
				}
			}
		});
		
		tv_jshare_type_help.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 求救
				if(Tools.isUnLogin()){
					toLogin(ctx);
				}else{
					if(userType==0){
						schedule_main_rl.setVisibility(View.VISIBLE);
					}else{
						JSharePublishPopWindow.this.dismiss();
						Intent intent = new Intent();
						intent.setClass(ctx, JSharePublishActivity.class);
						intent.putExtra("shareType", 8);
						ctx.startActivity(intent);
					}
				}
			}
		});
		
		btn_jshare_cancel = (Button) menuView.findViewById(R.id.btn_jshare_cancel);
		btn_jshare_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JSharePublishPopWindow.this.dismiss();
			}
		});

		// Window setup comes after all views are wired: full width, height of the content,
		// focusable so the popup takes input focus, and the shared PopWinAnimation style.
		this.setContentView(menuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.PopWinAnimation);
	}
	/**
	 * Starts QuickLoginActivity from the given context. It does not dismiss the popup, so callers
	 * leave it open.
	 */
	public void toLogin(Context ctx) {
		Intent intent = new Intent();
		intent.setClass(ctx, QuickLoginActivity.class);
		ctx.startActivity(intent);
	}
}
