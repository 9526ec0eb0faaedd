/*
 * Converts between dp, sp and px using the display metrics of the Application from AppUtil, and
 * reports the screen size in pixels. Every call needs AppUtil.getApp() to be non-null, or the !!
 * throws.
 */
package com.dallalix.util

import android.util.DisplayMetrics

/**
 * 屏幕与尺寸换算
 */
object SystemUtil {

    private fun getDisplayMetrics(): DisplayMetrics {
        return AppUtil.getApp()!!.resources.displayMetrics
    }

    @JvmStatic
    fun dp2px(dp: Float): Int {
        // Adding 0.5 before truncating rounds positive values to the nearest integer: 1dp at
        // density 2.75 is 3.25, which gives 3.
        return (dp * getDisplayMetrics().density + 0.5f).toInt()
    }

    @JvmStatic
    fun px2dp(px: Int): Int {
        return (px / getDisplayMetrics().density + 0.5f).toInt()
    }

    @JvmStatic
    fun sp2px(sp: Float): Int {
        // scaledDensity includes the user's font scale, so sp results grow with the system font
        // size.
        return (sp * getDisplayMetrics().scaledDensity + 0.5f).toInt()
    }

    @JvmStatic
    fun sp2px(sp: Int): Int {
        return sp2px(sp.toFloat())
    }

    /**
     * @return [0]屏幕宽 [1]屏幕高, 单位px
     */
    @JvmStatic
    fun getScreenPixels(): IntArray {
        val dm = getDisplayMetrics()
        return intArrayOf(dm.widthPixels, dm.heightPixels)
    }
}
