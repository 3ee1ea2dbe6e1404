// Stand-in for the photo picker module's Bimp: the photos picked so far, shared by the album, the
// gallery and the app's screens, and a decoder that scales a photo file down.
package com.example.selectphoto.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Bimp {

    private static final int MAX_SIDE = 1000;

    public static List<ImageItem> tempSelectBitmap = new ArrayList<>();

    /** How many of tempSelectBitmap the app's grid has shown so far. */
    public static int max = 0;

    /**
     * Decodes the file at path, halving its size until both sides fit MAX_SIDE. A missing or
     * unreadable file throws IOException; a file that is not an image gives null.
     */
    public static Bitmap revitionImageSize(String path) throws IOException {
        if (path == null) {
            throw new FileNotFoundException("no image path");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int sample = 1;
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
