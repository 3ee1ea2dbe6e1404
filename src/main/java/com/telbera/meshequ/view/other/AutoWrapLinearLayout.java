/*
 * onMeasure and onLayout run the same line-breaking pass over the visible children in order. Each
 * child's margin box follows the previous one, and a new line starts when the box would pass the
 * right padding edge. onMeasure sums the line heights and takes the widest line to size the view;
 * onLayout then places the children using their measured sizes. LinearLayout's orientation and
 * weights play no part.
 */
package com.telbera.meshequ.view.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A horizontal row of children (search tags) that wraps onto a new line when the next child
 * would not fit, like words in a paragraph. Child margins are kept.
 */
public class AutoWrapLinearLayout extends LinearLayout {

    public AutoWrapLinearLayout(Context context) {
        super(context);
    }

    public AutoWrapLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An UNSPECIFIED width gives unlimited room, so every child lands on one line.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0, lineHeight = 0, usedWidth = 0, totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Used width is passed as 0 because any child may take a whole line for itself.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A line breaks only once it holds a child, so a child wider than maxWidth still gets
            // a line of its own. Example: maxWidth 300 and children 120, 120 and 100 wide: the
            // first two make a 240 line, and the third would reach 340, so it starts line two.
            if (lineWidth > 0 && lineWidth + w > maxWidth) {
                totalHeight += lineHeight;
                usedWidth = Math.max(usedWidth, lineWidth);
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += w;
            lineHeight = Math.max(lineHeight, h);
        }
        // Closes the last line, which the loop never adds.
        totalHeight += lineHeight;
        usedWidth = Math.max(usedWidth, lineWidth);
        int wantW = usedWidth + getPaddingLeft() + getPaddingRight();
        int wantH = totalHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the parent's EXACTLY size, caps the wanted size under AT_MOST, and
        // uses it as is when unspecified.
        setMeasuredDimension(resolveSize(wantW, widthMeasureSpec), resolveSize(wantH, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // In the view's own coordinates; when the final width equals the measured spec size, the
        // breaks here match those in onMeasure.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The same rule as onMeasure: never break before the first child of a line.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            // The child's box starts inside its margins, while w and h include them, so the next
            // child and the next line clear them.
            int cl = x + lp.leftMargin;
            int ct = y + lp.topMargin;
            child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
            x += w;
            // Line height is the tallest margin box, so shorter children sit at the top of their
            // line.
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
