/*
 * Picks a background for campaign and group views from a keyword category found in a text, testing
 * the sixteen keywords in a fixed order so the first keyword in that order wins, not the first one
 * that appears in the text. setCampaignBgLayoutMgr maps the keywords through an if-else chain to
 * act_an drawables on a RelativeLayout. setGroupBgLayoutMgr maps the same keywords, in the same
 * order, to label_bg drawables on a TextView through two parallel arrays. Both fall back to the
 * first drawable of their set for null, empty or unmatched text.
 */
package com.telbera.meshequ.layoutmanager;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbera.meshequ.R;

public class GroupCampaignBgLayoutMgr {

    /**
     * A null or empty item and text with none of the keywords both give act_an1, the same drawable
     * as 旅行. The tests run in the chain's order, so "摄影 美食" gets act_an2 because 美食 is tested
     * before 摄影. Keep this order in step with GROUP_KEYWORDS if both methods should agree on a
     * category.
     */
    public static void setCampaignBgLayoutMgr(Context ctx, String item, RelativeLayout bg_layout) {
        if (TextUtils.isEmpty(item)) {
            bg_layout.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.act_an1));
        } else {
            if(item.contains("旅行")) {
                bg_layout.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.act_an1));
            } else if(item.contains("美食")) {
                bg_layout.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.act_an2));
            } else if(item.contains("读书")) {
                bg_layout.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.act_an3));
            } else if(item.contains("娱乐")) {
                bg_layout.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.act_an4));
            } else if(item.contains("DIY")) {
                bg_layout.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.act_an5));
            } else if(item.contains("摄影")) {
                bg_layout.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.act_an6));
            } else if(item.contains("亲子")) {
                bg_layout.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.act_an7));
            } else if(item.contains("运动")) {
                bg_layout.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.act_an8));
            } else if(item.contains("时尚")) {
                bg_layout.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.act_an9));
            } else if(item.contains("艺术")) {
                bg_layout.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.act_an10));
            } else if(item.contains("科技")) {
                bg_layout.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.act_an11));
            } else if(item.contains("美妆")) {
                bg_layout.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.act_an12));
            } else if(item.contains("养生")) {
                bg_layout.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.act_an13));
            } else if(item.contains("宠物")) {
                bg_layout.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.act_an14));
            } else if(item.contains("汽车")) {
                bg_layout.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.act_an15));
            } else if(item.contains("其他")) {
                bg_layout.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.act_an16));
            } else {
                bg_layout.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.act_an1));
            }
        }
    }

    /**
     * Entry i here pairs with entry i of GROUP_BGS, so both arrays must keep the same length and
     * order. Otherwise a keyword gets another keyword's colour, or the lookup runs past the end of
     * GROUP_BGS.
     */
    private static final String[] GROUP_KEYWORDS = {"旅行", "美食", "读书", "娱乐", "DIY", "摄影", "亲子", "运动",
            "时尚", "艺术", "科技", "美妆", "养生", "宠物", "汽车", "其他"};
    private static final int[] GROUP_BGS = {R.drawable.label_bg_01, R.drawable.label_bg_02, R.drawable.label_bg_03,
            R.drawable.label_bg_04, R.drawable.label_bg_05, R.drawable.label_bg_06, R.drawable.label_bg_07,
            R.drawable.label_bg_08, R.drawable.label_bg_09, R.drawable.label_bg_10, R.drawable.label_bg_11,
            R.drawable.label_bg_12, R.drawable.label_bg_13, R.drawable.label_bg_14, R.drawable.label_bg_15,
            R.drawable.label_bg_16};

    /**
     * 地图上群组标记的背景: the label colour of the first keyword found in the group's labels, as
     * GroupLabelLayoutMgr colours labels; no keyword gives the first one.
     */
    public static void setGroupBgLayoutMgr(String item, TextView tv) {
        // This default stays when item is null, empty or holds none of the keywords.
        int bg = GROUP_BGS[0];
        if (!TextUtils.isEmpty(item)) {
            // The scan follows array order and stops at the first hit. For "摄影 美食", index 1 (美食)
            // matches before index 5 (摄影), so label_bg_02 is used.
            for (int i = 0; i < GROUP_KEYWORDS.length; i++) {
                if (item.contains(GROUP_KEYWORDS[i])) {
                    bg = GROUP_BGS[i];
                    break;
                }
            }
        }
        tv.setBackgroundResource(bg);
    }
}
