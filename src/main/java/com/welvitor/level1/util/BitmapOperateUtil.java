package com.welvitor.level1.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes bitmaps to files as JPEG data, whatever the file's extension. Missing parent folders are
 * created; a null bitmap writes nothing.
 */
public class BitmapOperateUtil {

    /** Saves the bitmap as a JPEG of quality 90. */
    public static void saveBitmapFile(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        write(bytes, file);
    }

    /**
     * Saves the bitmap as a JPEG no larger than maxKb kilobytes, lowering the quality in steps of
     * 10 until it fits; quality 10 is kept even when still larger.
     */
    public static void saveBitmapFile(Bitmap bitmap, File file, int maxKb) {
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (bytes.size() > maxKb * 1024 && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        write(bytes, file);
    }

    private static void write(ByteArrayOutputStream bytes, File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bytes.writeTo(out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
