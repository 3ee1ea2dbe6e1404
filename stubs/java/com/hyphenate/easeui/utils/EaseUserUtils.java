// Stand-in for the chat UI kit's EaseUserUtils: shows a user's avatar and nickname from the stored user rows (FriendProvider).
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hyphenate.easeui.database.FriendProvider;
import com.hyphenate.easeui.database.FriendSqlBean;

public class EaseUserUtils {
    public static void setUserAvatar(Context context, String username, ImageView imageView) {
        FriendSqlBean row = FriendProvider.findById(username);
        showAvatar(context, row == null ? null : row.getAvatarUrl(), imageView);
    }

    public static void setUserNick(String username, TextView textView) {
        if (textView == null) return;
        FriendSqlBean row = FriendProvider.findById(username);
        if (row != null && !TextUtils.isEmpty(row.getUserName())) {
            textView.setText(row.getUserName());
        } else {
            textView.setText(username);
        }
    }

    /** Loads the picture at url into the view (Glide), or shows a plain round placeholder when there is none. */
    public static void showAvatar(Context context, String url, ImageView imageView) {
        if (imageView == null) return;
        Drawable placeholder = defaultAvatar(imageView.getContext());
        if (TextUtils.isEmpty(url)) {
            imageView.setImageDrawable(placeholder);
            return;
        }
        try {
            Glide.with(context != null ? context : imageView.getContext()).load(url)
                    .apply(new RequestOptions().placeholder(placeholder).error(placeholder))
                    .into(imageView);
        } catch (IllegalArgumentException e) {
            // the activity is already destroyed
            imageView.setImageDrawable(placeholder);
        }
    }

    private static Drawable defaultAvatar(Context context) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(Color.rgb(0xCC, 0xCC, 0xCC));
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        d.setSize(size, size);
        return d;
    }
}
