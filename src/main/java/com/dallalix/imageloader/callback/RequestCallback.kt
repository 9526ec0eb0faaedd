/*
 * Result contract for a request: onSuccess may receive null, and failures arrive as a message
 * string.
 */
package com.dallalix.imageloader.callback

/**
 * 请求回调
 */
interface RequestCallback<T> {
    fun onSuccess(result: T?)

    fun onFail(detailMessage: String)
}
