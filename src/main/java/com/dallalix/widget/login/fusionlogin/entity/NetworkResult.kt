/*
 * Holds a server response that Gson decodes from the status, code, timestamp, message and result
 * keys, and exposes it through the DefaultNetworkResult accessors.
 */
package com.dallalix.widget.login.fusionlogin.entity

import com.google.gson.annotations.SerializedName

/**
 * 网络结果
 */
data class NetworkResult<T>(
    @SerializedName("status")
    val statusCode: Int,
    @SerializedName("code")
    val errorCode: String,
    @SerializedName("timestamp")
    val timeStamp: Long,
    @SerializedName("message")
    val errorMsg: String,
    @SerializedName("result")
    private val result: T
) : DefaultNetworkResult<T> {

    override fun getResult(): T = result

    /**
     * A response with status 200 and a null result still counts as a failure.
     */
    override fun isRequestSucceed(): Boolean = statusCode == 200 && result != null

    override fun getCode(): Int = statusCode

    override fun getMessage(): String = errorMsg
}
