/*
 * Cuts photos to a centred square before they are shown or sent from the face screen.
 */
package com.seldania.xiaome.ui.compound;

import android.graphics.Bitmap;

/**
 * Crops photos for the face screen.
 */
public class BitmapCut {

    /**
     * The largest centred square of the bitmap. With recycle, the source is recycled once a new bitmap exists.
     */
    public static Bitmap ImageCrop(Bitmap bitmap, boolean recycle) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int side = Math.min(w, h);
        // The offsets centre the square. A 400x300 bitmap gives a side of 300 and a crop that
        // starts at (50,0).
        Bitmap square = Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
        // createBitmap can return the source itself when the crop covers the whole image, as with
        // an already square bitmap. The check skips recycling in that case, so the returned bitmap
        // stays usable.
        if (recycle && square != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return square;
    }
}
