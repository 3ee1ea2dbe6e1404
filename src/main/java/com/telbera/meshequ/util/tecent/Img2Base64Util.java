/*
 * Turns Base64 text into a bitmap, first cutting off a data-URI head; empty or bad input yields
 * null rather than an exception.
 */
package com.telbera.meshequ.util.tecent;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

/**
 * Pictures sent as Base64 text (the face service answers with its image this way).
 */
public class Img2Base64Util {

    /**
     * Decodes Base64 text (with or without a "data:image/...;base64," head) into a bitmap; null
     * when the text is empty or no picture.
     */
    public static Bitmap stringtoBitmap(String string) {
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        String data = string.trim();
        int comma = data.indexOf(',');
        // Only a head that starts with "data:" is cut, so "data:image/png;base64,AAAA" keeps
        // "AAAA", while plain text containing a comma is decoded whole.
        if (data.startsWith("data:") && comma >= 0) {
            data = data.substring(comma + 1);
        }
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            // decodeByteArray returns null for bytes that are valid Base64 but not an image.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
