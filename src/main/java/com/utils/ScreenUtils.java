/*
 * Reads the screen's width, height and status bar height in pixels from the resources, and
 * switches an activity's window to full screen.
 */
package com.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/** Screen sizes and the full-screen switch. */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name; the result is 0 when that
        // resource id is not found.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void hideStatuesBar(Activity activity) {
        // FLAG_FULLSCREEN is passed as both the value and the mask, so only that bit changes and
        // other window flags are kept.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
