package com.welvitor.utils;

import java.io.File;

/**
 * Cleans the app's cache folders.
 */
public class DataCleanUtil {

    /**
     * Deletes everything inside the folder at filePath, sub-folders included, and keeps the
     * folder itself. A missing folder is left alone.
     */
    public static void cleanCustomCache(String filePath) {
        File dir = new File(filePath);
        if (dir.isDirectory()) {
            deleteContents(dir);
        }
    }

    private static void deleteContents(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }
}
