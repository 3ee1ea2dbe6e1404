/*
 * Converts bitmaps to Base64 JPEG text and back, for sending images inside text fields and showing
 * images that arrive as text.
 */
package com.seldania.xiaome.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Bitmaps to and from Base64 text (JPEG).
 */
public class RBImg2Base64Util {

    public static String bitmaptoString(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90 carries no alpha channel, so a transparent image loses its
        // transparency on the round trip.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // NO_WRAP gives a single line with no newlines. The DEFAULT decode below accepts both
        // wrapped and unwrapped text.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** null when the text is not a Base64 image. */
    public static Bitmap stringtoBitmap(String base64) {
        try {
            // decode throws IllegalArgumentException on bad Base64. decodeByteArray returns null
            // when the bytes are not an image, so both cases end as null.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
