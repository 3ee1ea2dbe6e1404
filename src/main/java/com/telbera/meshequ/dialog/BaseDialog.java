/*
 * Base for dialogs that size and place their window as a fraction of the screen and show toasts
 * without letting exceptions escape. Each layout helper reads the window's current LayoutParams,
 * changes width, height, gravity or offset, and writes them back, so calls stack and a later call
 * can overwrite a field set by an earlier one.
 */
package com.telbera.meshequ.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.telbera.meshequ.R;
import com.telbera.meshequ.util.ScreenUtil;

/**
 * 自定义Dialog基类
 */
public abstract class BaseDialog extends Dialog {

	public BaseDialog(final Context context, final int theme) {
		super(context, theme);
	}

	public BaseDialog(final Context context) {
		super(context);
	}
	

	/**
	 * 设置屏幕尺寸(80%)
	 */
	protected void setScreenSize() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// On a 1080-pixel-wide screen this gives 864 pixels.
		lp.width = (int) (ScreenUtil.getScreenWidth(getContext())*4/5); // 宽度
		getWindow().setAttributes(lp);
	}
	
	/**
	 * 自定义设置屏幕尺寸
	 */
	protected void setScreenSize(float percent) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The product is truncated, e.g. 1080 * 0.9 = 972.0 gives 972; a percent of 1 gives full
		// width.
		lp.width = (int) (ScreenUtil.getScreenWidth(getContext()) * percent); // 宽度
		getWindow().setAttributes(lp);
	}

	/**
	 * 自定义设置dialog高度
	 */
	protected void setDialogHeight(float percent) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// e.g. 0.4 of a 1920-pixel-high screen gives 768 pixels.
		lp.height = (int) (ScreenUtil.getScreenHeight(getContext()) * percent); // 高度
		getWindow().setAttributes(lp);
	}

	/**
	 * 将dialog set to 屏幕宽度100%,并且显示在底部
	 */
	protected void setFullScreenAndLayoutBottom() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Replaces any width set earlier with the full screen width and also sets the push-up
		// window animation.
		lp.gravity = Gravity.BOTTOM;
		lp.width = ScreenUtil.getScreenWidth(getContext());
		getWindow().setAttributes(lp);
		getWindow().setWindowAnimations(R.style.BottomPushAni);
	}
	
	
	/**
	 * 显示toast信息
	 * @param msg
	 */
	public void showToast(String msg){
		// Any exception while building or showing the toast is printed and swallowed, so a toast
		// never makes the caller fail.
		try {
			Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 显示toast信息
	 * @param msgId
	 */
	public void showToast(int msgId){
		try {
			Toast.makeText(getContext(), msgId, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示toast信息
	 * @param msg
	 */
	public void showToastLong(String msg){
		try {
			Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 显示toast信息
	 * @param msgId
	 */
	public void showToastLong(int msgId){
		try {
			Toast.makeText(getContext(), msgId, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 自定义显示dialog位置
	 * top 距离titlebar高度 半透明高度
	 * @param dipTop
	 * @param leftOrRightWidthPercent
	 * @param dipRight
	 * 
	 */
	protected void setTopRightBlowTitle(int dipTop,float leftOrRightWidthPercent,int dipRight) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// With RIGHT|TOP gravity, x is measured from the right edge and y from the top, both
		// converted from dip to pixels.
		lp.gravity = Gravity.RIGHT|Gravity.TOP;
		lp.width = (int) (ScreenUtil.getScreenWidth(getContext()) * leftOrRightWidthPercent);
		lp.y = ScreenUtil.dipToPx(getContext(), dipTop);
		lp.x = ScreenUtil.dipToPx(getContext(), dipRight);
		getWindow().setAttributes(lp);
		// The scale animation is set last, after the new position has been written to the window.
		getWindow().setWindowAnimations(R.style.TopRightScaleAni);
	}




}
