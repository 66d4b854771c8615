package com.welvitor.level1.util;

import android.os.Environment;

/**
 * External storage (SD card) checks.
 */
public class SDCardUtil {

    private static final SDCardUtil INSTANCE = new SDCardUtil();

    private SDCardUtil() {
    }

    public static SDCardUtil getInstance() {
        return INSTANCE;
    }

    /** Tells whether external storage is mounted and writable. */
    public boolean getSDCardState() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
