/*
 * Extends HttpRequest with a body string that joins the cache key, equality and hash.
 */
package com.dallalix.imageloader.source

class HttpRequestPost(
        url: String, headers: Map<String, String>?,
        var body: String) : HttpRequest(url, headers) {
    override fun getCacheKey(): String {
        // Plain concatenation with no separator, so url "a/b" with body "c" and url "a/" with body
        // "bc" give the same key.
        return url + body
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HttpRequestPost) return false
        if (!super.equals(other)) return false
        if (body != other.body) return false
        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + body.hashCode()
        return result
    }
}
