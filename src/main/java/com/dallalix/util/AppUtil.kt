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
        sApp = context.applicationContext as Application
    }

    /**
     * 未调用init时取当前进程的Application
     */
    @SuppressLint("PrivateApi")
    @JvmStatic
    fun getApp(): Application? {
        if (sApp == null) {
            try {
                val activityThread = Class.forName("android.app.ActivityThread")
                sApp = activityThread.getMethod("currentApplication").invoke(null) as Application?
            } catch (e: Exception) {
                LegoLog.e("Library_Widget", e)
            }
        }
        return sApp
    }
}
