/*
 * Holds the shared request state: URL, headers, POST body and the sourceMode that later setters
 * overwrite. It turns a URL into an HttpRequest or an HttpRequestPost.
 */
package com.dallalix.imageloader.builder

import com.dallalix.imageloader.source.HttpRequest
import com.dallalix.imageloader.source.HttpRequestPost

/**
 * 请求基类
 */
abstract class HttpRequestBuilder<T : HttpRequestBuilder<T>> {
    protected var url: String? = null
    protected var headers: Map<String, String>? = null
    protected var sourceMode: Any? = null
    protected var post = false
    protected var body: String? = null

    fun url(url: String): T {
        this.url = url
        sourceMode = url
        return this as T
    }

    fun headers(headers: Map<String, String>): T {
        this.headers = headers
        return this as T
    }

    fun post(body: String): T {
        this.body = body
        // The flag is never cleared, so one post() call makes every later buildHttpRequest a POST.
        post = true
        return this as T
    }

    fun buildHttpRequest(url: String): HttpRequest {

        // POST wins over the header branch and passes headers as they are, for example
        // HttpRequestPost(url, null, "a") when none were set.
        if (post) {
            return HttpRequestPost(url, headers, body ?: "")
        }

        if (headers == null) {
            return HttpRequest(url)
        }
        val httpRequest = HttpRequest(url)
        httpRequest.headers = headers
        return httpRequest
    }
}
