/*
 * Base for dialogs in this module. The sizing helpers read the window's LayoutParams, set the
 * width or height to a fraction of the screen size from ScreenUtil, and write the params back. The
 * toast helpers catch any exception and print it, so a failed toast never reaches the caller.
 * Subclasses call the sizing helpers once their window exists, as CMTipDialog does in onCreate
 * after setContentView.
 */
package com.seldania.chat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.Toast;

import com.telbera.meshequ.util.ScreenUtil;

public abstract class CMBaseDialog   extends Dialog {

    public CMBaseDialog(Context context) {
        super(context);
    }

    public CMBaseDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 设置dialog横向屏幕尺寸
     */
    protected void setScreenSize()
    {
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // The int arithmetic multiplies first and then divides, truncating: a 1080-pixel-wide
        // screen gives 1080*4/5 = 864.
        lp.width = ScreenUtil.getScreenWidth(getContext()) * 4 / 5;
        this.getWindow().setAttributes(lp);
    }


    /**
     * 设置dialog横向屏幕尺寸
     */
    protected void setScreenSize(float scale)
    {
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Truncates toward zero: scale 0.8 on a 1080-pixel screen gives 864. A scale above 1 makes
        // the dialog wider than the screen.
        lp.width = (int) ((int)((scale) * ScreenUtil.getScreenWidth(getContext())));
        this.getWindow().setAttributes(lp);
    }


    /**
     * 横向屏幕 dialog的高度
     * @param scale 设置的高度比例
     */
    protected void setDialogHeight(float scale)
    {
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Same calculation as the width helpers, but applied to the screen height: scale 0.5 on
        // 1920 gives 960.
        lp.height = (int) ((int)((scale) * ScreenUtil.getScreenHeight(getContext())));
        this.getWindow().setAttributes(lp);
    }

    /**
     * 设置dialog竖向屏幕的尺寸
     */
    protected void setScreenSizeVertical(float scale)
    {
        // The body matches setScreenSize(float); the name only marks which orientation the caller
        // has in mind.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = (int) ((int)((scale) * ScreenUtil.getScreenWidth(getContext())));
        this.getWindow().setAttributes(lp);
    }


    /**
     * 竖向屏幕 dialog的高度
     * @param scale 设置的高度比例
     */
    protected void setDialogHeightVertical(float scale)
    {
        // The body matches setDialogHeight; it differs only in name.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.height = (int) ((int)((scale) * ScreenUtil.getScreenHeight(getContext())));
        this.getWindow().setAttributes(lp);
    }


    //短Toast
    public void showToast(String text) {
        try {
            Toast.makeText(this.getContext(), text, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The int is passed to Toast as a string resource id; an id that cannot be resolved throws,
     * and that exception is caught below.
     */
    public void showToast(int resId) {
        try {
            Toast.makeText(this.getContext(), resId, Toast.LENGTH_SHORT)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //长Toast
    public void showToastLong(String text) {
        try {
            Toast.makeText(this.getContext(), text, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showToastLong(int resId) {
        try {
            Toast.makeText(this.getContext(), resId, Toast.LENGTH_LONG)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
