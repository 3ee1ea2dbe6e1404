// Stand-in for the chat UI kit's EaseTitleBar: a title bar with a left (back) area, a centred title and a right action area.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class EaseTitleBar extends RelativeLayout {
    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private TextView leftText;
    private TextView titleView;
    private TextView rightText;

    public EaseTitleBar(Context context) {
        super(context);
        init(context);
    }

    /**
     * The attribute set goes only to the superclass in this stub, unlike EaseUI's title bar, which
     * reads its title, images and background from the XML attributes.
     */
    public EaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        int pad = dp(12);
        setMinimumHeight(dp(48));
        setBackgroundColor(Color.rgb(0x3F, 0x51, 0xB5));

        leftLayout = new LinearLayout(context);
        leftLayout.setGravity(Gravity.CENTER_VERTICAL);
        leftLayout.setPadding(pad, 0, pad, 0);
        leftText = text(context, "\u2039", 24);
        leftLayout.addView(leftText);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, dp(48));
        lp.addRule(ALIGN_PARENT_LEFT);
        lp.addRule(CENTER_VERTICAL);
        addView(leftLayout, lp);

        titleView = text(context, "", 18);
        RelativeLayout.LayoutParams tp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tp.addRule(CENTER_IN_PARENT);
        addView(titleView, tp);

        rightLayout = new LinearLayout(context);
        rightLayout.setGravity(Gravity.CENTER_VERTICAL);
        rightLayout.setPadding(pad, 0, pad, 0);
        rightText = text(context, "", 15);
        rightLayout.addView(rightText);
        rightLayout.setVisibility(GONE);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, dp(48));
        rp.addRule(ALIGN_PARENT_RIGHT);
        rp.addRule(CENTER_VERTICAL);
        addView(rightLayout, rp);
    }

    private TextView text(Context context, String s, int sp) {
        TextView t = new TextView(context);
        t.setText(s);
        t.setTextColor(Color.WHITE);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        t.setSingleLine(true);
        return t;
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setLeftLayoutVisibility(int visibility) {
        leftLayout.setVisibility(visibility);
    }

    public void setLeftLayoutClickListener(View.OnClickListener listener) {
        leftLayout.setOnClickListener(listener);
    }

    public void setRightLayoutVisibility(int visibility) {
        rightLayout.setVisibility(visibility);
    }

    /** Shows the text in the right action area (and makes the area visible). */
    public void setRightText(String text) {
        rightText.setText(text);
        rightLayout.setVisibility(VISIBLE);
    }

    public void setRightLayoutClickListener(View.OnClickListener listener) {
        rightLayout.setOnClickListener(listener);
    }
}
