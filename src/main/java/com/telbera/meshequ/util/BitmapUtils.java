/*
 * Static helpers grouped by use. scaleBitmap decodes a content uri in two passes through decode.
 * BitmapToFile and saveFile share write with different qualities, and compressImage works in
 * memory. The two QR methods share encode and toBitmap, and the logo variant draws on a copy.
 * createVideoThumbnail reads a frame with MediaMetadataRetriever and sizes it by kind.
 */
package com.telbera.meshequ.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Bitmap helpers: reading and shrinking picked photos, writing bitmaps to files, QR codes and
 * video thumbnails.
 */
public class BitmapUtils {

    /** Side of a generated QR code, in pixels. */
    private static final int QR_SIZE = 500;

    /**
     * Reads the image at uri, shrunk for upload: it is decoded with a power-of-two sample size
     * that keeps it at least width x height, then scaled down (keeping its shape) until one side
     * meets the target. Returns null when the image cannot be read.
     */
    public static Bitmap scaleBitmap(Context context, Uri uri, int width, int height) {
        if (context == null || uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The first pass reads only the size. The stream is opened again for the real decode
            // because a content stream cannot be rewound.
            decode(context, uri, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            // The sample doubles while the next power still leaves both sides at least the target.
            // A 4000 x 3000 photo with target 800 x 600 stops at 4, because the next step would
            // make it 500 wide, and decodes at about 1000 x 750.
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = decode(context, uri, options);
            if (bitmap == null) {
                return null;
            }
            // The larger ratio keeps both sides at or above the target; for 1000 x 750 against 800
            // x 600 it is 0.8, giving 800 x 600. A scale of 1 or more means the image is already
            // small enough, and it is never enlarged.
            float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            if (scale < 1f) {
                int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
                int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
                // createScaledBitmap may return the same bitmap when the size does not change;
                // recycling it then would destroy the result.
                if (scaled != bitmap) {
                    bitmap.recycle();
                }
                bitmap = scaled;
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        // A null stream gives a null bitmap. In the bounds pass it leaves the sizes at 0, which
        // scaleBitmap rejects.
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * Writes the bitmap as a JPEG named fileName into dir (made if missing) and returns the file,
     * or null when there is no bitmap or the file cannot be written.
     */
    public static File BitmapToFile(Bitmap bitmap, String dir, String fileName) {
        return write(bitmap, dir, fileName, 90);
    }

    /** Saves the bitmap as fileName in dirPath (made if missing); the file, or null on failure. */
    public static File saveFile(Bitmap bitmap, String fileName, String dirPath) {
        return write(bitmap, dirPath, fileName, 100);
    }

    private static File write(Bitmap bitmap, String dir, String fileName, int quality) {
        if (bitmap == null || TextUtils.isEmpty(dir) || TextUtils.isEmpty(fileName)) {
            return null;
        }
        File folder = new File(dir);
        // A missing folder that mkdirs cannot make gives null rather than an exception.
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        File file = new File(folder, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The format follows the name, not the caller: a name ending in .png, in any case, is
            // written as PNG, where the quality value has no effect.
            Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            bitmap.compress(format, quality, out);
            out.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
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

    /**
     * JPEG-compresses the bitmap, starting at quality and lowering it in steps of 10 until the
     * data is at most maxSizeKb kilobytes (or quality reaches 10), and returns the decoded result.
     */
    public static Bitmap compressImage(Bitmap image, int quality, long maxSizeKb) {
        if (image == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality is clamped to 10-100 before the first try, so from 100 the loop runs at most
        // nine more times.
        int q = Math.max(10, Math.min(100, quality));
        image.compress(Bitmap.CompressFormat.JPEG, q, baos);
        // Integer division rounds the size down, so 103,000 bytes count as 100 KB and pass a 100
        // KB limit. For example, with that limit and quality 80, a picture of 250 KB at 80, 150 KB
        // at 70 and 95 KB at 60 stops at 60.
        while (baos.size() / 1024 > maxSizeKb && q > 10) {
            q -= 10;
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, q, baos);
        }
        Bitmap result = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
        // If the JPEG data cannot be decoded, the uncompressed input is returned instead of null.
        return result != null ? result : image;
    }

    /** Draws content as a black-on-white code of the given format (QR_CODE here). */
    public static Bitmap createQRCode(String content, BarcodeFormat format) throws WriterException {
        return toBitmap(encode(content, format, ErrorCorrectionLevel.M));
    }

    /**
     * Like createQRCode, with the logo drawn in the middle (a fifth of the side) on a white
     * border; the code is made with high error correction so it still reads. No logo gives the
     * plain code.
     */
    public static Bitmap createQRCodeWithLogo(Context context, String content, BarcodeFormat format, Bitmap logo)
            throws WriterException {
        Bitmap code = toBitmap(encode(content, format, ErrorCorrectionLevel.H));
        // Even without a usable logo the code is made with level H, so it is denser than
        // createQRCode's level M code for the same content.
        if (logo == null || logo.getWidth() <= 0 || logo.getHeight() <= 0) {
            return code;
        }
        Bitmap result = code.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        // For a 500 px code the logo side is 100, left and top are 200, and the border is about
        // 8.3 px. The white square is therefore roughly 117 px wide in the middle.
        float side = result.getWidth() / 5f;
        float left = (result.getWidth() - side) / 2f;
        float top = (result.getHeight() - side) / 2f;
        float border = side / 12f;
        Paint white = new Paint(Paint.ANTI_ALIAS_FLAG);
        white.setColor(Color.WHITE);
        canvas.drawRect(left - border, top - border, left + side + border, top + side + border, white);
        // A null source rect draws the whole logo stretched into the square, so a logo that is not
        // square is distorted.
        canvas.drawBitmap(logo, null, new RectF(left, top, left + side, top + side), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    private static BitMatrix encode(String content, BarcodeFormat format, ErrorCorrectionLevel level)
            throws WriterException {
        // A null content is turned into the WriterException that callers already catch.
        if (content == null) {
            throw new WriterException("no content");
        }
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        // UTF-8 lets text such as Chinese be encoded. Margin 1 leaves a one-module quiet zone
        // instead of the writer's wider default.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        if (format == BarcodeFormat.QR_CODE) {
            hints.put(EncodeHintType.ERROR_CORRECTION, level);
        }
        return new MultiFormatWriter().encode(content, format, QR_SIZE, QR_SIZE, hints);
    }

    private static Bitmap toBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row: pixel (x, y) sits at y * width + x, and a set
                // module is black.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * A frame of the video at url (a web address or a file path), or null. kind is a
     * MediaStore.Video.Thumbnails kind: MICRO_KIND (3) gives a 96 x 96 square, MINI_KIND (1) at
     * most 512 px on the long side, anything else the whole frame.
     */
    public static Bitmap createVideoThumbnail(String url, int kind) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                // A web address goes through the overload with a header map, which the retriever
                // uses for network sources. Anything else is taken as a local path.
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            bitmap = retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // release runs even when reading failed. It can itself throw on some platform levels,
            // hence the broad catch.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bitmap == null) {
            return null;
        }
        if (kind == MediaStore.Video.Thumbnails.MICRO_KIND) {
            // extractThumbnail center-crops to 96 x 96 and recycles the full frame, so bitmap must
            // not be used after this call.
            return ThumbnailUtils.extractThumbnail(bitmap, 96, 96, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        if (kind == MediaStore.Video.Thumbnails.MINI_KIND) {
            int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (max > 512) {
                // For example, a 1920 x 1080 frame scales by 512/1920 to 512 x 288. A frame
                // already within 512 is returned as read.
                float scale = 512f / max;
                Matrix m = new Matrix();
                m.setScale(scale, scale);
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            }
        }
        return bitmap;
    }
}
