/*
 * Describes an HTTP request by URL, method and optional headers. Equality and hash cover all
 * three, but the default cache key is the URL alone, so requests that differ only in method or
 * headers share one key.
 */
package com.dallalix.imageloader.source

open class HttpRequest(
        val url: String) {
    var headers: Map<String, String>? = null
    var method = "GET"
    open fun getCacheKey() = url
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HttpRequest) return false
        if (url != other.url) return false
        if (method != other.method) return false
        if (headers != other.headers) return false
        return true
    }

    override fun hashCode(): Int {
        var result = url.hashCode()
        result = 31 * result + method.hashCode()
        // A null header map hashes as 0, matching equals, which treats two null maps as equal.
        result = 31 * result + (headers?.hashCode() ?: 0)
        return result
    }

    constructor(url: String, headers: Map<String, String>?) : this(url) {
        this.headers = headers
    }
}
