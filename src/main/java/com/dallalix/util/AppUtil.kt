/*
 * Keeps a reachable Application for library code that has no Context. getApp first asks the
 * framework for the current application through reflection, then falls back to the one stored by
 * init, so init matters only when the reflective lookup fails or returns null.
 */
package com.dallalix.util

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context

/**
 * 持有Application,供库内无Context处使用
 */
object AppUtil {

    private var sApp: Application? = null

    @JvmStatic
    fun init(context: Context) {
        // The cast requires the application context to be an Application; otherwise it throws
        // ClassCastException.
        sApp = context.applicationContext as Application
    }

    /**
     * 当前进程的Application; 取不到时用init传入的
     */
    @SuppressLint("PrivateApi")
    @JvmStatic
    fun getApp(): Application? {
        try {
            val activityThread = Class.forName("android.app.ActivityThread")
            val app = activityThread.getMethod("currentApplication").invoke(null) as Application?
            if (app != null) {
                return app
            }
        } catch (e: Exception) {
            LegoLog.e("Library_Widget", e)
        }
        // Null when neither the reflective lookup nor init supplied an app; SystemUtil
        // dereferences this result with !!.
        return sApp
    }
}
