/*
 * Reports the top display-cutout inset through NotchCallback: before Android P the callback fires
 * at once with 0, otherwise later, from a message posted to the decor view.
 */
package com.dallalix.widget.common

import android.app.Activity
import android.os.Build

/**
 * 刘海屏高度
 */
object NotchUtils {

    interface NotchCallback {
        fun onNotchHeight(height: Int)
    }

    /**
     * 窗口附着后回调刘海高度, 无刘海为0
     */
    @JvmStatic
    fun getNotchHeight(activity: Activity, callback: NotchCallback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            callback.onNotchHeight(0)
            return
        }
        val decorView = activity.window.decorView
        // Posting defers the read until the decor view is attached, since rootWindowInsets is null
        // before that; null insets or no cutout yield 0.
        decorView.post {
            val cutout = decorView.rootWindowInsets?.displayCutout
            callback.onNotchHeight(cutout?.safeInsetTop ?: 0)
        }
    }
}
