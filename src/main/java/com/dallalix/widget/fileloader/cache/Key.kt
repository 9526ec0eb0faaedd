/*
 * Identity of a cache entry: implementations feed their identifying bytes into the MessageDigest
 * that builds the disk key.
 */
package com.dallalix.widget.fileloader.cache

import java.nio.charset.Charset
import java.security.MessageDigest

/**
 * 标识一个缓存文件：相同摘要内容的[Key]共用同一个磁盘缓存
 */
interface Key {

    val key: String

    fun updateDiskCacheKey(messageDigest: MessageDigest)

    companion object {
        val CHARSET: Charset = Charsets.UTF_8
    }
}
