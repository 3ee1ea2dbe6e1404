// Stand-in for the bubble popup library's BubblePopupWindow: shows a view in a rounded bubble
// below an anchor, with a small arrow pointing up at it.
package com.bubble.popupwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class BubblePopupWindow extends PopupWindow {

    private final float density;
    private final LinearLayout root;
    private final ArrowView arrow;
    private final FrameLayout bubble;

    public BubblePopupWindow(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        arrow = new ArrowView(context);
        root.addView(arrow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (8 * density)));
        bubble = new FrameLayout(context);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.WHITE);
        shape.setCornerRadius(6 * density);
        bubble.setBackground(shape);
        root.addView(bubble, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setBubbleView(View view) {
        setBubbleView(view, true);
    }

    /** The view to show; showArrow false leaves out the arrow above the bubble. */
    public void setBubbleView(View view, boolean showArrow) {
        bubble.removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        bubble.addView(view);
        arrow.setVisibility(showArrow ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the bubble below anchor, moved by xOffset and yOffset pixels; the arrow's tip sits
     * arrowX pixels from the bubble's left edge (kept inside the bubble).
     */
    public void showDown(View anchor, int arrowX, int xOffset, float yOffset) {
        arrow.tipX = arrowX;
        arrow.invalidate();
        showAsDropDown(anchor, xOffset, (int) yOffset);
    }

    private class ArrowView extends View {

        int tipX;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        ArrowView(Context context) {
            super(context);
            paint.setColor(Color.WHITE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float half = getHeight();
            float x = Math.max(half, Math.min(getWidth() - half, tipX));
            path.reset();
            path.moveTo(x - half, getHeight());
            path.lineTo(x, 0);
            path.lineTo(x + half, getHeight());
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
