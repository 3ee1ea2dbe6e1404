/*
 * The constructor builds the GestureDrawLine with the given mode, code and callback and sizes it
 * to mSide by mSide. Callers attach the pad with setParentView and reset it between attempts with
 * clearDrawlineState, which only passes the call on.
 */
package com.telbera.meshequ.view.WidgetGesture;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The gesture-lock pad: a square, as wide as GestureConstants.getScreenDispaly allows, holding the
 * GestureDrawLine that draws the 3x3 points and reports each drawn path to the callback.
 * setParentView puts the pad into the screen's container.
 */
public class GestureContentView extends FrameLayout {

    private final GestureDrawLine mDrawLine;
    private final int mSide;

    /**
     * @param isVerify true to check drawings against passWord (checkedSuccess/checkedFail),
     *                 false to hand every drawing to onGestureCodeInput
     * @param passWord the stored gesture code, used only when verifying
     */
    public GestureContentView(Context context, boolean isVerify, String passWord,
                              GestureDrawLine.GestureCallBack callBack) {
        super(context);
        // Index 0 of the returned array becomes the square's side; the draw line and the pad's own
        // layout params both use it, so the point grid fills the pad.
        mSide = GestureConstants.getScreenDispaly(context)[0];
        mDrawLine = new GestureDrawLine(context, isVerify, passWord, callBack);
        addView(mDrawLine, new LayoutParams(mSide, mSide));
    }

    /** Adds the pad to parent, centred at the top of it. */
    public void setParentView(ViewGroup parent) {
        // Detaching first lets the pad be moved between containers; addView throws if the view
        // still has a parent.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mSide, mSide);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        parent.addView(this, lp);
    }

    /** Clears the drawn path after delayTime ms (0 clears at once); the pad takes no drawing until then. */
    public void clearDrawlineState(long delayTime) {
        mDrawLine.clearDrawlineState(delayTime);
    }
}
