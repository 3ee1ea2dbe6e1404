/*
 * Bottom-sheet popup offering three gender choices plus a cancel button. The caller passes one
 * click listener that is shared by the all/man/woman buttons, so that listener has to tell them
 * apart by view id. Cancel only dismisses the popup. A touch on the content view that falls above
 * the view with id top also dismisses it.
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

public class SelectShowSexPopupWindow extends PopupWindow{

	View menuView;
	Button btn_all;
	Button btn_man;
	Button btn_woman;
	Button cancel;
	
	public SelectShowSexPopupWindow(Context ctx, OnClickListener onClickListener){
		
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		menuView = inflater.inflate(R.layout.popupwindow_select_show_sex, null);
		
		btn_all = (Button)menuView.findViewById(R.id.btn_all);
		btn_all.setOnClickListener(onClickListener);
		
		btn_man = (Button)menuView.findViewById(R.id.btn_man);
		btn_man.setOnClickListener(onClickListener);
		
		btn_woman = (Button)menuView.findViewById(R.id.btn_woman);
		btn_woman.setOnClickListener(onClickListener);
		
		cancel = (Button)menuView.findViewById(R.id.cancel);
	    // Cancel has its own listener, so the caller's listener never receives a click from this
	    // button.
	    cancel.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				dismiss();
			}
	    	
	    });
	    
	    this.setContentView(menuView);
	    this.setWidth(LayoutParams.MATCH_PARENT);
	    this.setHeight(LayoutParams.WRAP_CONTENT);
	    // Making the popup focusable lets it take key events such as back while it is shown.
	    this.setFocusable(true);
	    
	    // Dismiss when the touch lands above the popup content
	    menuView.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// getTop() is measured in the parent of the top view and getY() in menuView; for
				// example, top at 300 and a touch at y 120 dismisses, while y 450 keeps the popup
				// open.
				int height = menuView.findViewById(R.id.top).getTop();
				int y=(int) event.getY();
				if(y<height){
					dismiss();
				}
				// Returning true consumes every touch on the content view, whether or not it
				// dismissed.
				return true;
			}
	    	
	    });
	    
	    this.setOnDismissListener(new OnDismissListener(){

			@Override
			public void onDismiss() {
				if (menuView == null) {
	                menuView = null;
	            }
			}
	    	
	    });
	}
	
}
