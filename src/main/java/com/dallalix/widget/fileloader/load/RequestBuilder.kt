/*
 * Collects url, headers and an optional POST body through chained setters, then build turns them
 * into an HttpRequestPost or an HttpRequest, returned as the base Request type.
 */
package com.dallalix.widget.fileloader.load

import com.dallalix.widget.fileloader.load.http.HttpRequest
import com.dallalix.widget.fileloader.load.http.HttpRequestPost

/**
 * 1、使用builder模式简化生成[Request]<br>
 * 2、返回基类
 */
class RequestBuilder {

    protected var url: String? = null

    fun url(url: String): RequestBuilder {
        this.url = url
        return this;
    }

    protected var headers: Map<String, String>? = null

    /**
     * Replaces any map set earlier rather than merging with it.
     */
    fun headers(headers: Map<String, String>): RequestBuilder {
        this.headers = headers
        return this;
    }

    protected var body: String? = null

    protected var post: Boolean = false
    /**
     * Once called, post stays true for this builder, since nothing resets it.
     */
    fun post(body: String): RequestBuilder {
        this.body = body
        this.post = true
        return this
    }

    fun build(): Request {
        // build throws IllegalStateException when url was never set.
        val url = this.url ?: throw IllegalStateException("url is null")

        if (post) {
            // Headers may be passed as null here, and a missing body becomes an empty string.
            return HttpRequestPost(url, this.headers, this.body ?: "")
        } else {
            val headers = this.headers
            return if (headers == null) HttpRequest(url) else HttpRequest(url, headers)
        }
    }
}
