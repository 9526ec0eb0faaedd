/*
 * Adapts a Retrofit call whose body is a DefaultNetworkResult to RequestListener callbacks.
 * onStart fires before enqueue, then at most one of success or failure, and onFinish runs on every
 * path.
 */
@file:JvmName("ExtendKt")

package com.dallalix.widget.login.fusionlogin

import android.widget.EditText
import com.dallalix.widget.login.fusionlogin.entity.DefaultNetworkResult
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 发起网络请求
 *
 *@param listener:请求过程回调
 */
fun <T, V : DefaultNetworkResult<T>> Call<V>.asyncInvoke(listener: RequestListener<T>) {
    listener.onStart()
    this.enqueue(object : Callback<V> {

        override fun onResponse(call: Call<V>, response: Response<V>) {
            // Only HTTP 200 counts as success; another 2xx such as 201 goes to onFailure as the
            // response message plus " [201]".
            if (response.isSuccessful && response.code() == 200) {
                val result = response.body()
                // A null body reports neither success nor failure, so only onFinish follows.
                if (result != null) {
                    if (result.isRequestSucceed) {
                        listener.onSuccessWithCodeAndMessage(result.result, result.code)
                    } else {
                        listener.onFailure(result.message)
                    }
                }
            } else {
                listener.onFailure(response.message() + " [${response.code()}]")
            }
            listener.onFinish()
        }

        override fun onFailure(call: Call<V>, t: Throwable) {
            listener.onFailure(t.message ?: "error")
            listener.onFinish()
        }
    })
}

/**
 * 获取该编辑框当前文字
 */
fun EditText.text() = editableText.toString()
