/*
 * Adapts an HttpRequest to Glide's Key. The disk cache key comes from the request's cache-key
 * string, while memory-cache equality and hashing go to the wrapped request.
 */
package com.dallalix.imageloader.glide.module

import com.bumptech.glide.load.Key
import com.dallalix.imageloader.source.HttpRequest
import java.security.MessageDigest

class HttpRequestWrapper(val httpRequest: HttpRequest) : Key {
    /**
     * Caches the encoded key once it is computed; volatile makes a write visible to other threads.
     */
    @Volatile
    private var cacheKeyBytes: ByteArray? = null

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(getCacheKeyBytes())
    }

    /**
     * Encodes lazily on first use. Concurrent first calls may each compute it, and the last write
     * is kept.
     */
    private fun getCacheKeyBytes(): ByteArray? {
        if (cacheKeyBytes == null) {
            cacheKeyBytes = httpRequest.getCacheKey().toByteArray(Key.CHARSET)
        }
        return cacheKeyBytes
    }

    /**
     * Delegates to the wrapped request, matching hashCode, so wrappers of equal requests map to
     * the same cache entry.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            (other !is HttpRequestWrapper) -> false
            else -> httpRequest == other.httpRequest
        }
    }

    override fun hashCode(): Int {
        return httpRequest.hashCode()
    }

}
