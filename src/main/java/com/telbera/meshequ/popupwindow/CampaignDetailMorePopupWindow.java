/*
 * Builds a full-width menu for a campaign detail screen. Four action buttons report clicks to a
 * listener passed in by the caller, while the cancel button and touches above the view with id top
 * close the window. All four buttons share that listener, so it must tell them apart by the
 * clicked view.
 */
package com.telbera.meshequ.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.telbera.meshequ.R;

public class CampaignDetailMorePopupWindow extends PopupWindow {
	View menuView;
	Button order_manage;
	Button campaign_edit;
	Button option_market;
	Button delete;
	Button cancel;

	public CampaignDetailMorePopupWindow(Context ctx, int market, OnClickListener onClickListener) { 
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		menuView = inflater.inflate(R.layout.popupwindow_campaign_detail_more, null);
		
		order_manage = (Button) menuView.findViewById(R.id.order_manage);
		campaign_edit = (Button) menuView.findViewById(R.id.campaign_edit);
		option_market = (Button) menuView.findViewById(R.id.option_market);
		delete = (Button) menuView.findViewById(R.id.delete);

		order_manage.setOnClickListener(onClickListener);
		campaign_edit.setOnClickListener(onClickListener);
		option_market.setOnClickListener(onClickListener);
		delete.setOnClickListener(onClickListener);
		// Only a market value of exactly 1 shows "下架"; 0, negative or any other value shows "上架".
		if(market == 1){
			option_market.setText("下架");
		}else{
			option_market.setText("上架");
		}
		cancel = (Button) menuView.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) { 
				dismiss(); 
			} 
		});

		setContentView(menuView); 
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		menuView.setOnTouchListener(new OnTouchListener() { 
			public boolean onTouch(View v, MotionEvent event) { 
				// The touch's Y is compared with the top edge of the view with id top, and touches
				// above that edge dismiss the window. Returning true marks every touch that
				// reaches the root as handled.
				int height = menuView.findViewById(R.id.top).getTop();
				int selectedPosition = (int) event.getY();
				if (selectedPosition < height) {
					dismiss();
				}
				return true;
			}
		});
	} 
}
