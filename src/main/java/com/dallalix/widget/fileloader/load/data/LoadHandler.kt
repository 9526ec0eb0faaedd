/*
 * Handle to one started load, used to cancel it or to ask whether it ran or was cancelled.
 */
package com.dallalix.widget.fileloader.load.data

/**
 * 一次加载的句柄，可取消
 */
interface LoadHandler {
    fun cancel()

    fun isExecuted(): Boolean

    fun isCanceled(): Boolean
}
