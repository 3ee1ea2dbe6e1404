/*
 * Draws its image inside the largest circle that fits the view by clipping the canvas before the
 * normal ImageView drawing. The background is drawn outside onDraw and is not clipped.
 */
package com.seldania.xiaome.view.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture clipped to a circle (round avatars and feature icons).
 */
public class CoreImageView extends ImageView {
    /**
     * Reused on each draw so that drawing allocates no new Path. It is reset and rebuilt every
     * time, so it always matches the current size.
     */
    private final Path clip = new Path();

    public CoreImageView(Context context) {
        super(context);
    }

    public CoreImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoreImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w > 0 && h > 0) {
            clip.reset();
            // The circle is centred with a radius of half the shorter side. A 200x120 view gives a
            // circle at (100,60) with radius 60, and the side strips stay empty.
            clip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
            // Saving first and restoring after super.onDraw keeps the clip from spreading to
            // drawing that follows on the same canvas.
            canvas.save();
            canvas.clipPath(clip);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            // Before layout the size can be 0, so the image is drawn unclipped instead of building
            // a circle with a radius of 0.
            super.onDraw(canvas);
        }
    }
}
