/*
 * Holds app-wide static state: a map from string keys to softly referenced bitmap drawables, plus
 * user identifiers; clearCache empties the map but leaves the identifiers.
 */
package com.welvitor.fusion;

import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 类CacheField
 * 简单说明: 应用全局变量字段
 */
public class CacheField {

    public static Map<String, SoftReference<BitmapDrawable>> mAdvPicCache = new HashMap<>();
    public static String userId;  //融合用户ID
    public static String staffId;
    public static String sim;


    public static void clearCache() {
        if (mAdvPicCache != null)
            mAdvPicCache.clear();
    }
}
