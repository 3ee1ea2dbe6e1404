/*
 * Maps a banner's type and content to the screen that shows it. launche first tests content for a
 * web address, then asks shareTypeOf for a share number, then checks for campaign. Whatever
 * remains is treated as text.
 */
package com.telbera.meshequ.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.telbera.meshequ.activity.campaign.CampaignDetailActivity;
import com.telbera.meshequ.activity.jshare.JShareMainDetailActivity;
import com.telbera.meshequ.activity.other.CommonWebViewActivity;
import com.telbera.meshequ.activity.other.StringContentActivity;

/**
 * Opens what a banner (or a link inside a share's web text) points to.
 */
public class BannerJumpUtil {

    /**
     * type says what content is:
     * <ul>
     * <li>content that is a web address (http://, https://, www.) opens in CommonWebViewActivity
     * under title, whatever the type;</li>
     * <li>a share type, as its number 0-8 or its name (share, publiship, skill, commodity,
     * activity, article, live, resource, seekhelp, the numbering of JShareBean), opens
     * JShareMainDetailActivity for the share whose id is content;</li>
     * <li>"campaign" opens CampaignDetailActivity for the campaign whose id is content;</li>
     * <li>any other non-empty content is text (HTML) and is shown in StringContentActivity.</li>
     * </ul>
     * extra is not used by any banner kind. Nothing happens without a context or content.
     */
    public static void launche(Context ctx, String type, String title, String content, String extra) {
        if (ctx == null || TextUtils.isEmpty(content)) {
            return;
        }
        String t = type == null ? "" : type.trim();
        String c = content.trim();
        String lower = c.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("www.")) {
            CommonWebViewActivity.launche(ctx, title == null ? "" : title, lower.startsWith("www.") ? "http://" + c : c);
            return;
        }
        // Share types are checked before campaign. A null or unknown type yields -1, which ends at
        // the text screen.
        int shareType = shareTypeOf(t);
        if (shareType >= 0) {
            Intent intent = new Intent(ctx, JShareMainDetailActivity.class);
            intent.putExtra("shareId", c);
            intent.putExtra("shareType", shareType);
            // Starting an activity from a context that is not an activity needs a new task.
            if (!(ctx instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ctx.startActivity(intent);
            return;
        }
        if ("campaign".equalsIgnoreCase(t)) {
            CampaignDetailActivity.launche(ctx, c, false);
            return;
        }
        // Unlike the other branches, this one shows the untrimmed content.
        StringContentActivity.launche(ctx, title == null ? "" : title, content);
    }

    /** 0-8 for a share type given as its number or its name, -1 for anything else. */
    private static int shareTypeOf(String type) {
        // matches must cover the whole string, so 3 gives 3, but 03 or 9 fall through to the names
        // and end as -1.
        if (type.matches("[0-8]")) {
            return Integer.parseInt(type);
        }
        String[] names = {"share", "publiship", "skill", "commodity", "activity", "article", "live", "resource", "seekhelp"};
        for (int i = 0; i < names.length; i++) {
            // The array index is the type number, so Commodity, in any case, gives 3.
            if (names[i].equalsIgnoreCase(type)) {
                return i;
            }
        }
        return -1;
    }
}
