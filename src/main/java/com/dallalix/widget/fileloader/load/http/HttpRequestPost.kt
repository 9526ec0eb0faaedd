/*
 * POST variant that adds the body to the url in its cache key, equality and hash, so one url with
 * different bodies gives separate entries.
 */
package com.dallalix.widget.fileloader.load.http

public class HttpRequestPost : HttpRequest {

    public var body: String

    public constructor(url: String, headers : Map<String, String>?, body: String) : super(url, headers) {
        this.body = body
    }

    override fun getCacheKey(): String {
        return url + body
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is HttpRequestPost) {
            return false
        }
        // Requires both HttpRequest's url check and an equal body.
        return super.equals(other) && body == other.body
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + body.hashCode()
        return result
    }

}
