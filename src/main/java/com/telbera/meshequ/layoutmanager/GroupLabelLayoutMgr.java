/*
 * Fills a horizontal LinearLayout with label chips built from a comma-separated string. Each label
 * inflates R.layout.item_label_text and gets a background drawable chosen by exact match against
 * sixteen fixed names. A 10-pixel transparent spacer goes before each chip except the first and
 * the overflow slot. At most five chips appear, and the fifth always reads "...".
 */
package com.telbera.meshequ.layoutmanager;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbera.meshequ.R;

/**
 * 群组标签
 */
public class GroupLabelLayoutMgr {

    /**
     * 设置标签布局
     */
    public static void setLabelLayoutMgr(Context ctx, String labelText, LinearLayout label_text_layout){
        // Null or empty text returns at once and leaves chips from an earlier call in place,
        // because only non-empty input clears the layout.
        if (!TextUtils.isEmpty(labelText)){
            label_text_layout.removeAllViews();
            // Splitting on commas keeps empty middle entries, so "a,,b" gives three chips with a
            // blank one in the middle.
            String[] label = labelText.split(",");
            for (int i=0; i<label.length; i++){
                // This caps the chips at five. For "a,b,c,d,e,f", indexes 0 to 3 show their text,
                // index 4 becomes "..." and index 5 ends the loop.
                if (i >= 5)
                    break;
                View view = View.inflate(ctx, R.layout.item_label_text, null);
                TextView tv_lab_text = (TextView) view.findViewById(R.id.tv_label_text);
                tv_lab_text.setText(""+label[i]);
                // The overflow slot overwrites the text set just above and is recoloured. It takes
                // none of the label backgrounds below, so it keeps whatever the item layout gives
                // it.
                if (i == 4){
                    tv_lab_text.setText("...");
                    tv_lab_text.setTextColor(Color.parseColor("#333333"));
                } else if (label[i].equals("旅行")){
                    tv_lab_text.setBackgroundResource(R.drawable.label_bg_01);
                } else if (label[i].equals("美食")){
                    tv_lab_text.setBackgroundResource(R.drawable.label_bg_02);
                } else if (label[i].equals("读书")){
                    tv_lab_text.setBackgroundResource(R.drawable.label_bg_03);
                } else if (label[i].equals("娱乐")){
                    tv_lab_text.setBackgroundResource(R.drawable.label_bg_04);
                } else if (label[i].equals("DIY")){
                    tv_lab_text.setBackgroundResource(R.drawable.label_bg_05);
                } else if (label[i].equals("摄影")){
                    tv_lab_text.setBackgroundResource(R.drawable.label_bg_06);
                } else if (label[i].equals("亲子")){
                    tv_lab_text.setBackgroundResource(R.drawable.label_bg_07);
                } else if (label[i].equals("运动")){
                    tv_lab_text.setBackgroundResource(R.drawable.label_bg_08);
                } else if (label[i].equals("时尚")){
                    tv_lab_text.setBackgroundResource(R.drawable.label_bg_09);
                } else if (label[i].equals("艺术")){
                    tv_lab_text.setBackgroundResource(R.drawable.label_bg_10);
                } else if (label[i].equals("科技")){
                    tv_lab_text.setBackgroundResource(R.drawable.label_bg_11);
                } else if (label[i].equals("美妆")){
                    tv_lab_text.setBackgroundResource(R.drawable.label_bg_12);
                } else if (label[i].equals("养生")){
                    tv_lab_text.setBackgroundResource(R.drawable.label_bg_13);
                } else if (label[i].equals("宠物")){
                    tv_lab_text.setBackgroundResource(R.drawable.label_bg_14);
                } else if (label[i].equals("汽车")){
                    tv_lab_text.setBackgroundResource(R.drawable.label_bg_15);
                } else if (label[i].equals("其他")){
                    tv_lab_text.setBackgroundResource(R.drawable.label_bg_16);
                } else {
                    // Names outside the fixed list fall back to the same drawable as the first
                    // name.
                    tv_lab_text.setBackgroundResource(R.drawable.label_bg_01);
                }

                // For six labels this gives chip, spacer, chip, spacer, chip, spacer, chip, and
                // then the "..." chip with no spacer before it.
                if (i != 0 && i != 4){
                    LinearLayout ll = new LinearLayout(ctx);
                    ll.setBackgroundColor(Color.parseColor("#00000000"));
                    // The width is in pixels, not dp, so the gap's size on screen varies with
                    // screen density.
                    ll.setLayoutParams(new LinearLayout.LayoutParams(10, LinearLayout.LayoutParams.MATCH_PARENT));
                    label_text_layout.addView(ll);
                }

                label_text_layout.addView(view);
            }
        }
    }
}
