/*
 * Callbacks for asyncInvoke; the code-aware success hook forwards to onSuccess unless it is
 * overridden.
 */
package com.dallalix.widget.login.fusionlogin

/**
 * 封装请求过程回调，简化请求调用
 */
abstract class RequestListener<T> {
    open fun onStart() {}
    abstract fun onSuccess(data: T)
    open fun onSuccessWithCodeAndMessage(data: T, code: Int) {
        onSuccess(data)
    }

    abstract fun onFailure(msg: String)
    open fun onFinish() {}
}
