package com.telbera.meshequ.view.other;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A small red count badge laid over an order-state icon. It is hidden while the count is 0 and
 * shows "99+" above 99.
 */
public class NewBadgeView extends TextView {

    private int mCount;

    public NewBadgeView(Context context) {
        this(context, null);
    }

    public NewBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#FFE53935"));
        bg.setCornerRadius(9 * density);
        setBackground(bg);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        setMinWidth((int) (18 * density));
        setMinHeight((int) (18 * density));
        int pad = (int) (4 * density);
        setPadding(pad, 0, pad, 0);
        setBadgeCount(0);
    }

    public void setBadgeCount(int count) {
        mCount = Math.max(0, count);
        setText(mCount > 99 ? "99+" : String.valueOf(mCount));
        setVisibility(mCount > 0 ? VISIBLE : GONE);
    }

    public int getBadgeCount() {
        return mCount;
    }
}
