/*
 * Builds one plain-text send intent from a ShareBean and shows the system chooser, with a toast
 * when no app can take it.
 */
package com.telbera.meshequ.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.telbera.meshequ.bean.ShareBean;

/**
 * Shares a link through Android's own share sheet (ACTION_SEND as plain text).
 */
public class ShareUtil {

    /**
     * Opens the share sheet with the bean's title as subject and its text followed by its url
     * as the message. Nothing happens without an activity or a bean.
     */
    public static void share(Activity activity, ShareBean share) {
        if (activity == null || share == null || activity.isFinishing()) {
            return;
        }
        StringBuilder text = new StringBuilder();
        // Text and url are joined with one space only when both are present: text "Look" and url
        // "u" give "Look u"; url alone gives "u".
        if (!TextUtils.isEmpty(share.text)) {
            text.append(share.text);
        }
        if (!TextUtils.isEmpty(share.url)) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(share.url);
        }
        // A null title is sent as "", in both the subject and the title extras.
        String title = share.title == null ? "" : share.title;

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TITLE, title);
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        try {
            // createChooser shows the list even when a default app exists for text/plain.
            activity.startActivity(Intent.createChooser(send, "分享到"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "没有可以分享的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
