package com.welvitor.level1;

import android.os.Environment;

import java.io.File;

/**
 * App-wide constants.
 */
public class Level1Bean {

    /**
     * Root of the app's storage on external storage, ending with a slash. Callers append their
     * own folders, e.g. {@code SD_ROOTPATH + "Smart_River_Chief_System/Temp/"}.
     */
    public static final String SD_ROOTPATH =
            Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
}
