/*
 * Bottom-sheet popup menu for publishing content: campaign, group, live, mood post, article and
 * VR. Every entry first checks login through Tools.isUnLogin. A logged-out user is sent to
 * AppUtil.toLogin and the popup stays open. Otherwise the popup is dismissed and the matching
 * screen is opened from the constructor's Context, which the listeners capture. Cancel and touches
 * above the top view only dismiss.
 */
package com.telbera.meshequ.popupwindow;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.campaign.PublishCampaignActivity;
import com.telbera.meshequ.activity.group.CreateGroupActivity;
import com.telbera.meshequ.activity.live.CreateLiveActivity;
import com.telbera.meshequ.activity.share.AddPublishActivity;
import com.telbera.meshequ.activity.share.PublishArticleNewActivity;
import com.telbera.meshequ.activity.share.PublishVRActivity;
import com.telbera.meshequ.util.AppUtil;
import com.telbera.meshequ.util.Tools;

public class ShareThingsPopupWindow extends PopupWindow {

	View menuView;
	TextView tv_share_campaign;
	TextView tv_share_group;
	TextView tv_share_live;
	TextView tv_share_moodshare;
	TextView tv_share_vr;
	TextView tv_share_head;
	Button cancel;

	/**
	 * ctx is final because the anonymous listeners below capture it and start activities from it
	 * long after construction.
	 */
	public ShareThingsPopupWindow(final Context ctx) {

		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		menuView = inflater.inflate(R.layout.share_things_menu, null);

		tv_share_campaign = (TextView) menuView.findViewById(R.id.tv_share_campaign);
		tv_share_group = (TextView) menuView.findViewById(R.id.tv_share_group);
		tv_share_live = (TextView) menuView.findViewById(R.id.tv_share_live);
		tv_share_moodshare = (TextView) menuView.findViewById(R.id.tv_share_moodshare);	
		tv_share_head = (TextView) menuView.findViewById(R.id.tv_share_head);	
		tv_share_vr = (TextView) menuView.findViewById(R.id.tv_share_vr);
		// Each entry follows the same order: login check first, then dismiss, then navigation.
		// When logged out, only the login redirect happens and the popup stays on screen.
		tv_share_campaign.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Tools.isUnLogin()) {
					AppUtil.toLogin();
				} else {
					dismiss();
					Intent intent = new Intent();
					// Campaign and group are started with an explicit Intent; the other entries
					// use their activity's static launche helper instead.
					intent.setClass(ctx, PublishCampaignActivity.class);
					ctx.startActivity(intent);
				}
			}
		});
		tv_share_group.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Tools.isUnLogin()) {
					AppUtil.toLogin();
				} else {
					dismiss();
					Intent intent = new Intent();
					intent.setClass(ctx, CreateGroupActivity.class);
					ctx.startActivity(intent);
				}
			}
		});
		tv_share_live.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Tools.isUnLogin()) {
					AppUtil.toLogin();
				} else {
					dismiss();
					// launche receives the same Context that inflated the popup; nothing is passed
					// back to the caller.
					CreateLiveActivity.launche(ctx);
				}
			}
		});
		tv_share_moodshare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Tools.isUnLogin()) {
					AppUtil.toLogin();
				} else {
					dismiss();
					AddPublishActivity.launche(ctx);
				}
			}
		});
		tv_share_head.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Tools.isUnLogin()) {
					AppUtil.toLogin();
				} else {
					dismiss();
					PublishArticleNewActivity.launche(ctx);
				}
			}
		});
		tv_share_vr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Tools.isUnLogin()) {
					AppUtil.toLogin();
				} else {
					dismiss();
					PublishVRActivity.launche(ctx);
				}
			}
		});
		// Cancel is the only Button here; the menu entries are TextViews used as clickable rows.
		cancel = (Button) menuView.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}

		});

		this.setContentView(menuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// Unlike the gender popup, this one sets PopWinAnimation for showing and hiding.
		this.setAnimationStyle(R.style.PopWinAnimation);

		// Dismiss when the touch lands above the popup content
		menuView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// A touch at y 80 with the top view starting at 250 dismisses; a touch at y 400 is
				// inside the content and is ignored apart from being consumed.
				int height = menuView.findViewById(R.id.top).getTop();
				int y = (int) event.getY();
				if (y < height) {
					dismiss();
				}
				// Always true, so the touch event never reaches views underneath through this
				// listener.
				return true;
			}

		});
	}

}
