/*
 * Prepares a face photo in steps that a caller chains. cropPicture hands a picked photo to the
 * system crop screen, and saveBitmapToFile stores the returned bitmap in the one fixed cache file
 * named by getImagePath. readPictureDegree with rotateImage turns a photo upright from its EXIF
 * orientation. The methods are static and share only that file path, which each save overwrites.
 */
package com.telbera.meshequ.util.face;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Photo steps of the face feature: cropping a picked photo, keeping the crop in a file of the
 * app, and turning photos upright.
 */
public class FaceUtil {

    /** Request code of the crop screen; the caller handles its result as request 3. */
    private static final int REQUEST_CROP_IMAGE = 3;

    /**
     * Opens the system crop screen on uri for a square crop of at most 500 x 500 returned as the
     * "data" extra of the result (request code 3).
     */
    public static void cropPicture(Activity activity, Uri uri) {
        if (activity == null || uri == null) {
            return;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // Lets the crop app read a content uri that this app holds the read grant for.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("scale", true);
        // With return-data, the cropped bitmap travels inside the result Intent, so the 500 x 500
        // output also bounds the size of that Intent.
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        try {
            activity.startActivityForResult(intent, REQUEST_CROP_IMAGE);
        } catch (ActivityNotFoundException e) {
            // Devices with no app that handles the crop action get a toast instead of a crash.
            Toast.makeText(activity, "没有可以裁剪图片的应用", Toast.LENGTH_SHORT).show();
        }
    }

    /** The file where the cropped picture is kept (in the app's cache folder). */
    public static String getImagePath(Context context) {
        // getExternalCacheDir returns null when external storage is unavailable, and the internal
        // cache is used instead.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name is fixed, so each new crop replaces the previous one.
        return new File(dir, "face_crop.jpg").getAbsolutePath();
    }

    /** Writes the bitmap as a JPEG to getImagePath(context). */
    public static void saveBitmapToFile(Context context, Bitmap bitmap) {
        if (context == null || bitmap == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(getImagePath(context));
            // Encodes as JPEG at quality 90 of 100, overwriting any earlier file at that path.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** How far the photo at path is turned by its EXIF orientation: 0, 90, 180 or 270. */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A photo without an orientation tag reads as normal and therefore gives 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored and transposed orientations also fall here and give 0.
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A file that cannot be opened gives 0, so callers leave the photo as it is.
            return 0;
        }
    }

    /** The bitmap turned clockwise by degree; the bitmap itself when that fails. */
    public static Bitmap rotateImage(int degree, Bitmap bitmap) {
        // Any multiple of 360, including 0 and -360, returns the same bitmap without a copy.
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            // Builds a new, filtered bitmap; at 90 or 270 degrees width and height swap, so 400 x
            // 300 becomes 300 x 400.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            // Too little memory for the copy keeps the unrotated bitmap instead of failing.
            e.printStackTrace();
            return bitmap;
        }
    }
}
