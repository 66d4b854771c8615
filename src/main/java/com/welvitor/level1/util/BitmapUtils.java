package com.welvitor.level1.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Decodes image files at reduced size and encodes bitmaps to bytes or files.
 */
public class BitmapUtils {

    /** Encodes the bitmap as JPEG of quality 90; a null bitmap gives null. */
    public static byte[] bmpToBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Saves the bitmap as dirPath + fileName with the given quality (0-100), creating the folder
     * when missing. A ".png" name is written as PNG, any other as JPEG. A null bitmap writes
     * nothing.
     */
    public static void compressAndSaveBitmap(Bitmap bitmap, String dirPath, String fileName,
                                             int quality) {
        if (bitmap == null) {
            return;
        }
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        Bitmap.CompressFormat format = fileName.toLowerCase(Locale.ROOT).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            bitmap.compress(format, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the image file as a width x height thumbnail, scaled and cropped from the centre,
     * for grid cells. Gives null when the file is missing or cannot be decoded.
     */
    public static Bitmap getBitampFromPath(String path, int width, int height) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        if (width > 0 && height > 0) {
            // Halve while the next decode still covers the requested size.
            while (options.outWidth / (sampleSize * 2) >= width
                    && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * Decodes the image file reduced by a power of two until its longer side is at most
     * maxLongSide and its shorter side at most maxShortSide pixels, e.g. (path, 2000, 1000)
     * decodes a 4000 x 3000 photo as 1000 x 750. Gives null when the file is missing or cannot
     * be decoded.
     */
    public static Bitmap getImage(String path, float maxLongSide, float maxShortSide) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int longSide = Math.max(options.outWidth, options.outHeight);
        int shortSide = Math.min(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (longSide / sampleSize > maxLongSide || shortSide / sampleSize > maxShortSide) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
