/*
 * Describes an HTTP GET download and feeds it into the disk cache key: getCacheKey, which is the
 * url by default, is encoded once with Key.CHARSET and its bytes go into the digest. Equality and
 * hashing use only the url, so requests that differ only in headers count as equal.
 */
package com.dallalix.widget.fileloader.load.http

import com.dallalix.widget.fileloader.cache.Key
import com.dallalix.widget.fileloader.load.Request

import java.security.MessageDigest

public open class HttpRequest : Request {

    public val url: String;
    private var method: String
    public var headers: Map<String, String>? = null
        private set

    /**
     * Cached encoding of getCacheKey(), null until the first digest update.
     */
    @Volatile
    private var cacheKeyBytes: ByteArray? = null

    public constructor(url: String) : super() {
        this.method = "GET"
        this.url = url
    }

    public constructor(url: String, headers: Map<String, String>?) : this(url) {
        this.headers = headers
    }

    public open fun getCacheKey(): String {
        return url;
    }

    public override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(getCacheKeyBytes())
    }

    // Encodes the cache key once and keeps the bytes for later digests
    private fun getCacheKeyBytes(): ByteArray {
        if (cacheKeyBytes == null) {
            cacheKeyBytes = getCacheKey().toByteArray(Key.CHARSET)
        }
        return cacheKeyBytes!!
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is HttpRequest) {
            return false
        }
        return url == other.url
    }

    override fun hashCode(): Int {
        // Only the url, as in equals
        return url.hashCode()
    }


}
