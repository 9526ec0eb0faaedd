package com.utils;

import android.content.Context;

/** Converts density-independent pixels to pixels of the screen. */
public class DensityUtils {

    public static int dip2px(Context context, int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }
}
