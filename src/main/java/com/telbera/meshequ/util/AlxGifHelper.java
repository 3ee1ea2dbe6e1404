/*
 * Either shows the placeholder directly for an unusable url or hands the load to Glide, with the
 * placeholder serving as both the loading and the error image.
 */
package com.telbera.meshequ.util;

import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.telbera.meshequ.MyApplication;

import pl.droidsonroids.gif.GifImageView;

/**
 * Loads a picture or an animated GIF from a url into a GifImageView (Glide decodes GIFs into an
 * animated drawable, which the view starts).
 */
public class AlxGifHelper {

    /**
     * Shows url in view; placeholder (a drawable id, 0 for none) is shown while loading and when
     * the load fails or the url is empty.
     */
    public static void displayImage(String url, GifImageView view, int placeholder) {
        if (view == null) {
            return;
        }
        // A url ending in /null, as when a null path is appended to a base, is treated like an
        // empty one.
        if (TextUtils.isEmpty(url) || url.endsWith("/null")) {
            if (placeholder != 0) {
                view.setImageResource(placeholder);
            } else {
                // Clearing the drawable keeps a reused view from showing its previous picture.
                view.setImageDrawable(null);
            }
            return;
        }
        RequestOptions options = new RequestOptions();
        if (placeholder != 0) {
            options = options.placeholder(placeholder).error(placeholder);
        }
        // The application context ties the request to no screen, so Glide does not pause or clear
        // it when an activity stops.
        Glide.with(MyApplication.applicationContext).load(url).apply(options).into(view);
    }
}
