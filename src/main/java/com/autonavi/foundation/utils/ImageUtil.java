package com.autonavi.foundation.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Base64;

import com.autonavi.utils.io.IOUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture helpers of the photo pages: decoding at reduced size, scaling, saving as JPEG,
 * Base64 text, and simple button backgrounds.
 */
public class ImageUtil {
    private static final int JPEG_QUALITY = 90;

    /**
     * Decodes the file subsampled by a power of two, keeping the longer side at least
     * maxLength; null when it is no picture.
     */
    public static Bitmap decodeThumbBitmapForFile(String path, int maxLength) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the size; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        // Width and height stay zero or negative when the file can't be decoded as a picture.
        if (longer <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles while one more halving still leaves the longer side at or above maxLength. E.g.
        // longer 4000, maxLength 1000: 2000 and 1000 pass, 500 fails, so sample is 4. A maxLength
        // of 0 or less decodes at full size.
        while (maxLength > 0 && longer / (sample * 2) >= maxLength) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The bitmap scaled down so its longer side is maxLength; the same bitmap when it fits. */
    public static Bitmap captureScaleBitmap(Bitmap bitmap, int maxLength) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Never scales up; a maxLength of 0 or less means no limit. The caller gets the same
        // instance back, so it must not recycle "both".
        if (maxLength <= 0 || longer <= maxLength) {
            return bitmap;
        }
        // E.g. 4000x3000 with maxLength 1000 gives scale 0.25 and 1000x750. Math.max(1, ...) keeps
        // a very thin side from rounding to 0.
        float scale = (float) maxLength / longer;
        // A new bitmap; the source is left for the caller to recycle.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * Accepts null and bitmaps that are already recycled.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** A JPEG file name for a copy of the source picture, unique by time. */
    public static String newFileName(String sourcePath) {
        String name = sourcePath == null ? "image" : new File(sourcePath).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that only starts with a dot whole. E.g. "IMG_1.png" becomes
        // "IMG_1_<millis>.jpg".
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        // Two calls in the same millisecond for the same source give the same name.
        return name + "_" + System.currentTimeMillis() + ".jpg";
    }

    /** Saves the bitmap as JPEG into the folder; the file's path, or null on failure. */
    public static String saveBitToSD(String dir, Bitmap bitmap, String fileName) {
        File folder = new File(dir);
        // Goes on with an existing folder or one created here. A path that is a file, or a failed
        // mkdirs, ends in null.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return null;
        }
        File file = new File(folder, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                return null;
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            // Closes the stream on every return path, including the early null.
            IOUtil.closeQuietly(out);
        }
    }

    /** The file's bytes as Base64 text; null when it can't be read. */
    public static String getImageStrInBase64(String path) {
        byte[] data = path == null ? null : FileUtil.readFileData(new File(path));
        // NO_WRAP keeps the text on one line, without line breaks.
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** A rounded rectangle of the colour drawn with the given alpha (0-255). */
    public static Drawable createRoundRectDrawable(int color, int alpha) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // A 4dp corner using the system display density, not a context's.
        drawable.setCornerRadius(4 * Resources.getSystem().getDisplayMetrics().density);
        drawable.setAlpha(alpha);
        return drawable;
    }

    /** A background that shows pressed while pressed and normal otherwise. */
    public static StateListDrawable generatePressedSelector(Drawable pressed, Drawable normal) {
        StateListDrawable selector = new StateListDrawable();
        // Order matters: the first matching state wins and the empty set matches everything, so
        // normal must come last.
        selector.addState(new int[]{android.R.attr.state_pressed}, pressed);
        selector.addState(new int[]{}, normal);
        return selector;
    }
}
