/*
 * setPath turns a code string into the nine flags of mOn and invalidates. onDraw lays out the same
 * centred 3x3 grid as the gesture pad, scaled to this view, and paints each point filled or as a
 * ring. Only which digits appear matters, not their order. When the parent sets no size, the view
 * asks for 36 dp square.
 */
package com.telbera.meshequ.view.WidgetGesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The small 3x3 preview above the gesture pad: the points named in the path code ("1" top-left to
 * "9" bottom-right) are filled, the others drawn as rings.
 */
public class GestureIndicatorView extends View {

    /**
     * One flag per point, index 0 top-left to 8 bottom-right.
     */
    private final boolean[] mOn = new boolean[9];
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    public GestureIndicatorView(Context context) {
        this(context, null);
    }

    public GestureIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mPaint.setStrokeWidth(mDensity);
    }

    /** Shows the points of inputCode; "" or null shows none. */
    public void setPath(String inputCode) {
        for (int i = 0; i < 9; i++) {
            mOn[i] = false;
        }
        if (inputCode != null) {
            for (int i = 0; i < inputCode.length(); i++) {
                // '1' gives 0 and '9' gives 8. Other characters, '0' included, fall outside 0..8
                // and are skipped; a repeated digit just sets the same flag again.
                int n = inputCode.charAt(i) - '1';
                if (n >= 0 && n < 9) {
                    mOn[n] = true;
                }
            }
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize takes the parent's size under EXACTLY, the smaller of 36 dp and the limit
        // under AT_MOST, and 36 dp when unspecified.
        int want = (int) (36 * mDensity);
        setMeasuredDimension(resolveSize(want, widthMeasureSpec), resolveSize(want, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a 72 px square at density 2 gives cell 24, radius 7.2, and centres at 12, 36
        // and 60 on each axis; rings are 1 dp wide.
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        float left = (getWidth() - cell * 3) / 2f;
        float top = (getHeight() - cell * 3) / 2f;
        float r = cell * 0.3f;
        for (int i = 0; i < 9; i++) {
            float cx = left + cell * (i % 3 + 0.5f);
            float cy = top + cell * (i / 3 + 0.5f);
            mPaint.setColor(mOn[i] ? Color.parseColor("#FF2D9CDB") : Color.parseColor("#FFBBBBBB"));
            mPaint.setStyle(mOn[i] ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(cx, cy, r, mPaint);
        }
    }
}
