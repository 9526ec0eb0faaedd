/*
 * Stateless window helpers for the status bar. Immersion sets layout flags on the decor view so
 * content draws beneath a transparent bar, FLAG_FULLSCREEN hides or shows the bar itself, and
 * light mode switches to dark icons on API 23 and up. The setters that touch systemUiVisibility
 * read its current value and change only their own bits, so they combine with each other and with
 * flags set elsewhere.
 */
package com.dallalix.widget.common

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

/**
 * 状态栏: 沉浸、显示隐藏、亮暗模式
 */
object StatusBarUtil {

    /**
     * 内容延伸到状态栏下,状态栏透明
     */
    @JvmStatic
    fun statusBarImmersion(activity: Activity) {
        val window = activity.window
        // From Lollipop the translucent flag must be cleared and bar backgrounds enabled, or
        // statusBarColor has no effect; older versions only offer the translucent flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        val decorView = window.decorView
        // OR keeps existing visibility flags; LAYOUT_FULLSCREEN lets the layout extend under the
        // status bar and LAYOUT_STABLE keeps insets steady when bars show or hide.
        decorView.systemUiVisibility = decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    @JvmStatic
    fun isStatusBarImmersion(activity: Activity?): Boolean {
        if (activity == null) {
            return false
        }
        // Only the LAYOUT_FULLSCREEN bit that statusBarImmersion sets is tested; Kotlin applies
        // the infix and before the comparison.
        return activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN != 0
    }

    @JvmStatic
    fun hideStatusBar(activity: Activity) {
        // Works through a window flag, separate from the systemUiVisibility bits used by the
        // immersion and light-mode methods.
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    @JvmStatic
    fun showStatusBar(activity: Activity) {
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    @JvmStatic
    fun getStatusBarHeight(context: Context?): Int {
        if (context == null) {
            return 0
        }
        // An absent resource gives id 0 and therefore a height of 0, as does a null context.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
    }

    /**
     * 亮色模式: 状态栏文字图标为深色
     */
    @JvmStatic
    fun isStatusBarLightMode(activity: Activity?): Boolean {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so older versions report false
        // and statusBarMode does nothing.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false
        }
        return activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0
    }

    @JvmStatic
    fun statusBarMode(activity: Activity?, lightMode: Boolean) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }
        val decorView = activity.window.decorView
        decorView.systemUiVisibility = if (lightMode) {
            decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            // inv() masks out only the light-status-bar bit, leaving every other visibility flag
            // as it was.
            decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }
}
