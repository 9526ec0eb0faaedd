/*
 * Looks up the platform dimension by name at run time; getIdentifier returns 0 for an unknown
 * name, so the height then falls back to 0.
 */
package com.dallalix.widget.camera.util;

import android.content.Context;
import android.content.res.Resources;

public class ScreenUtils {

    /**
     * 导航栏高度（px），系统未定义时为 0
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
