/*
 * Shows a red-packet popup for one PacketBean and lets the user open the packet through a server
 * request. The constructor inflates the view, starts a frame animation on the open button, wires
 * the open, close and detail clicks, and renders the packet with refreshUI. Tapping open swaps to
 * the opening animation and calls packetCheckGet. A successful reply is parsed into a new
 * PacketBean and fed back into refreshUI, so the same view moves from the unopened to the opened
 * state.
 */
package com.telbera.meshequ.popupwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.money.RedPacketRecordActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.PacketBean;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;

public class PacketShowPopWindow extends PopupWindow {
	View menuView;
	TextView tv_subtitle,tv_showinfo,tv_detail;
	ImageView iv_openpacket,iv_close;
	
	public PacketShowPopWindow(final Context ctx, final PacketBean packetData){
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		menuView = inflater.inflate(R.layout.pop_packet_show, null);

		tv_subtitle = (TextView)menuView.findViewById(R.id.tv_subtitle);
		tv_showinfo = (TextView)menuView.findViewById(R.id.tv_showinfo);
		tv_detail = (TextView)menuView.findViewById(R.id.tv_detail);
		iv_openpacket = (ImageView)menuView.findViewById(R.id.iv_openpacket);
		showImage(ctx, R.drawable.adi);
		iv_openpacket.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				showImage(ctx, R.drawable.anim_redpacket_open);
				packetCheckGet(packetData.id);
			}
		});
		iv_close = (ImageView)menuView.findViewById(R.id.iv_close);
		iv_close.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// This visibility only lasts for states that refreshUI does not handle, because states 0,
		// 1 and 2 set tv_detail again in refreshUI below.
		if(packetData.recordState==1){
			tv_detail.setVisibility(View.VISIBLE);
		}else{
			tv_detail.setVisibility(View.GONE);
		}
		tv_detail.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				Intent actIntent=new Intent(ctx, RedPacketRecordActivity.class);
				// The packet id is passed as a string extra under "packetId".
				actIntent.putExtra("packetId", "" + packetData.id);
				ctx.startActivity(actIntent);
				dismiss();
			}
		});
		refreshUI(packetData);
		this.setContentView(menuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.PopWinAnimation);
	}
	
	/**
	 * Stops any running frame animation on the button background, then installs and starts the
	 * given drawable. Both casts assume an AnimationDrawable. Any other background throws
	 * ClassCastException, which is caught and printed, leaving the image without a started
	 * animation.
	 */
	private void showImage(Context ctx,int giftDrawable){
		try {
			if (iv_openpacket.getBackground() != null && ((AnimationDrawable) iv_openpacket.getBackground()).isRunning()) {
                ((AnimationDrawable) iv_openpacket.getBackground()).stop();
                iv_openpacket.clearAnimation();
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			iv_openpacket.setBackground(ContextCompat.getDrawable(ctx, giftDrawable));
	            // 启动动画
	         ((AnimationDrawable) iv_openpacket.getBackground()).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Supplies id and type "1" through buildParams. On success, the reply's obj field is parsed as
	 * a PacketBean and shown. A parse error or a null result is printed or skipped, and the view
	 * is left unchanged.
	 */
	private void packetCheckGet(final String packetId) {
		new MyHttpRequest(MyUrl.IP + "operationPacketController.do?"
				+ "openPacket") {
			@Override
			public void onSuccess(String result) {
				
				JsonResult jsonResult = MyFunc.jsonParce(result, JsonResult.class);
				try {
					PacketBean dataObj = MyFunc.jsonParce(jsonResult.obj, PacketBean.class);
			        if(dataObj!=null){
			        	refreshUI(dataObj);
			        }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Failure is ignored, so the opening animation keeps running and the packet keeps its
			// current display.
			@Override
			public void onFailure(String error) {
				
			}

			@Override
			public void buildParams() {
				addParam("id", packetId);
				addParam("type", "1");
			}
		};
	}
	
	private void refreshUI(PacketBean packetData){
		// State 0 shows the invite text and the open button. State 1 shows the amount in me币 and
		// the detail link. State 2 hides the subtitle and shows the packet words. Any other state
		// leaves the view as it was. INVISIBLE keeps the layout space, unlike GONE.
		switch (packetData.state) {
		case 0:
			tv_subtitle.setVisibility(View.VISIBLE);
			tv_subtitle.setText("邀请你一起拆红包");
			// The "" + concatenation displays the text "null" when showWords is null.
			tv_showinfo.setText(""+packetData.showWords);
			tv_detail.setVisibility(View.INVISIBLE);
			iv_openpacket.setVisibility(View.VISIBLE);
			break;
		case 1:
			tv_subtitle.setVisibility(View.VISIBLE);
			tv_subtitle.setText("给你发了一个红包");
			tv_showinfo.setText(packetData.meCashNum+"me币");
			tv_detail.setVisibility(View.VISIBLE);
			iv_openpacket.setVisibility(View.INVISIBLE);
			break;
		case 2:
			tv_subtitle.setVisibility(View.INVISIBLE);
			tv_detail.setVisibility(View.VISIBLE);
			tv_showinfo.setText(""+packetData.showWords);
			iv_openpacket.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}
}
