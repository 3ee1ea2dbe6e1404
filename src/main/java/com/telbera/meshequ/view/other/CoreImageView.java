package com.telbera.meshequ.view.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture (a user or group logo) is drawn with rounded corners.
 */
public class CoreImageView extends ImageView {

    private final Path mClip = new Path();
    private final RectF mRect = new RectF();
    private final float mRadius;

    public CoreImageView(Context context) {
        this(context, null);
    }

    public CoreImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = 6 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getWidth() > 0 && getHeight() > 0) {
            mRect.set(0, 0, getWidth(), getHeight());
            mClip.reset();
            mClip.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(mClip);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
