package com.welvitor.level1;

import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Screen size, unit conversion and input checks shared by the screens.
 */
public class Level1Util {

    /** Chinese mobile number: 11 digits, a leading 1 and a second digit from 3 to 9. */
    private static final Pattern MOBILE_PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * Converts a length in dp to whole pixels for the context's screen density, rounded to the
     * nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }

    /** Width of the display in pixels. */
    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Height of the display in pixels. */
    public static int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Height of the system status bar in pixels, or 0 when the system defines none. */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /** Tells whether the text is a Chinese mobile phone number, e.g. 13812345678. */
    public static boolean isMobilePhone(String phone) {
        return !TextUtils.isEmpty(phone) && MOBILE_PHONE.matcher(phone).matches();
    }
}
