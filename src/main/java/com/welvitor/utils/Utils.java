package com.welvitor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;
import java.util.UUID;

/**
 * Device, package and id helpers.
 */
public class Utils {

    /** Width of the display in pixels. */
    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Height of the display in pixels. */
    public static int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * A new 16-digit numeric id for a record about to be sent: "1" followed by the non-negative
     * hash of a random UUID, padded with zeros to 15 digits.
     */
    public static String getOrderIdByUUId() {
        int hash = UUID.randomUUID().toString().hashCode() & Integer.MAX_VALUE;
        return "1" + String.format(Locale.US, "%015d", hash);
    }

    /** The app's versionName from its manifest, or "" when it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Hides the soft keyboard if it is showing for the activity's window. */
    public static void hideInput(Activity activity) {
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
