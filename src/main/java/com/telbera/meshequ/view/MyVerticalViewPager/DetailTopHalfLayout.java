/*
 * Forces a vertical column in both constructors, so children stack top to bottom whether the view
 * is built in code or inflated from XML.
 */
package com.telbera.meshequ.view.MyVerticalViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The upper page of the campaign detail's VerticalViewPager: a vertical column holding the banner,
 * name, price and the other summary rows (from campaign_detail_top_content_layout).
 */
public class DetailTopHalfLayout extends LinearLayout {

    public DetailTopHalfLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public DetailTopHalfLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super has read the XML attributes, so it overrides any orientation given in
        // the layout file.
        setOrientation(VERTICAL);
    }
}
