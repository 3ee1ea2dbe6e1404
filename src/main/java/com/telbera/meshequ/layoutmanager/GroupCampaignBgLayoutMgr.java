package com.telbera.meshequ.layoutmanager;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.telbera.meshequ.R;

/**
 * Chooses a background for a group campaign from the keywords found in its category text.
 */
public class GroupCampaignBgLayoutMgr {

    /**
     * The branches are checked in order and the first keyword found wins, so text holding two
     * keywords gets the earlier one's background. Reordering the branches changes which background
     * such text gets.
     */
    public static void setCampaignBgLayoutMgr(Context ctx, String item, RelativeLayout bg_layout) {
        // TextUtils.isEmpty is also true for null, so a null item falls back to act_an1 here
        // instead of throwing.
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
}
