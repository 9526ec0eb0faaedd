/*
 * Thin wrappers over android.util.Log. The one-argument d uses the fixed tag, and every other
 * method takes the caller's tag; the methods that take a Throwable pass it on so Log can print its
 * stack trace.
 */
package com.dallalix.util

import android.util.Log

/**
 * 日志
 */
object LegoLog {

    private const val TAG = "Library_Widget"

    @JvmStatic
    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun d(tag: String, tr: Throwable) {
        Log.d(tag, tr.message, tr)
    }

    @JvmStatic
    fun v(tag: String, msg: String) {
        Log.v(tag, msg)
    }

    @JvmStatic
    fun w(tag: String, tr: Throwable) {
        Log.w(tag, tr)
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    @JvmStatic
    fun e(tag: String, tr: Throwable) {
        Log.e(tag, tr.message, tr)
    }

    @JvmStatic
    fun e(tag: String, msg: String, tr: Throwable) {
        Log.e(tag, msg, tr)
    }
}
