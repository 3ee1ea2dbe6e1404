/*
 * Builds a full-width, focusable popup from an inflated layout that has two choice buttons and a
 * cancel button. Both choice buttons share the listener the caller passes in, while cancel only
 * dismisses the popup. A touch on the content view above the view with id top also dismisses it.
 */
package com.seldania.xiaome.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.telbera.meshequ.R;

public class SelectSexPopupWindow extends PopupWindow {
	View menuView;

	Button cancel;

	Button select_woman;

	Button select_man;

	public SelectSexPopupWindow(Context context, View.OnClickListener itemsOnClick) {
		super();

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		menuView = inflater.inflate(R.layout.cm_popupwindow_select_sex, null);

		select_man = (Button) menuView.findViewById(R.id.select_man);
		// Both choice buttons get the same listener, so the caller tells them apart by the clicked
		// view's id.
		select_man.setOnClickListener(itemsOnClick);
		select_woman = (Button) menuView.findViewById(R.id.select_woman);
		select_woman.setOnClickListener(itemsOnClick);

		cancel = (Button) menuView.findViewById(R.id.cancel);
		// 取消按钮
		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});

		setContentView(menuView);

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		setFocusable(true);

		// 点击内容区域上方时关闭弹出框
		menuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// getTop is in the coordinates of its parent, and event.getY is relative to
				// menuView, so this assumes top sits directly in menuView.
				int height = menuView.findViewById(R.id.top).getTop();
				int y = (int) event.getY();
				if (y < height) {
					dismiss();
				}
				// Returning true consumes every touch on the content view, including touches below
				// the top view that do not dismiss.
				return true;
			}
		});
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (menuView==null) {
					menuView=null;
				}
			}
		});

	}
}
