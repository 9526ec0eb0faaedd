/*
 * Backs DiskCache with Glide's DiskLruCache, which is opened lazily on first use. put hashes the
 * Key, reuses or opens an editor, and lets the Writer fill the editor's file. An incomplete write
 * leaves the editor in editors, so a later put with the same key continues in the same file.
 * editors and contentLengths are shared between threads and guarded by this object's lock.
 */
package com.dallalix.widget.fileloader.cache

import com.bumptech.glide.disklrucache.DiskLruCache

import java.io.File
import java.io.IOException
import java.security.MessageDigest

/**
 * 基于[DiskLruCache]的[DiskCache]；未写完的文件保留在编辑中的dirty文件里，下次写入同一key时接着写
 */
class DiskLruCacheWrapper private constructor(private val directory: File, private val maxSize: Long) : DiskCache {

    private var diskLruCache: DiskLruCache? = null
    private val editors = mutableMapOf<String, DiskLruCache.Editor>()
    private val contentLengths = mutableMapOf<String, Long>()

    companion object {
        private const val APP_VERSION = 1
        private const val VALUE_COUNT = 1

        @JvmStatic
        fun create(directory: File, maxSize: Long): DiskCache = DiskLruCacheWrapper(directory, maxSize)
    }

    @Synchronized
    private fun getDiskCache(): DiskLruCache {
        // The cache is opened at most once per instance while the lock is held; clear() resets it
        // so the next call reopens the directory.
        return diskLruCache ?: DiskLruCache.open(directory, APP_VERSION, VALUE_COUNT, maxSize).also {
            diskLruCache = it
        }
    }

    override fun getKey(key: Key): String {
        val messageDigest = MessageDigest.getInstance("SHA-256")
        key.updateDiskCacheKey(messageDigest)
        // SHA-256 yields 32 bytes, and each byte formats as two lowercase hex digits. Negative
        // bytes print unsigned (-1 becomes ff), giving a 64-character key.
        return messageDigest.digest().joinToString("") { String.format("%02x", it) }
    }

    override fun get(key: Key): File? = get(getKey(key))

    fun get(key: String): File? {
        return try {
            getDiskCache().get(key)?.getFile(0)
        } catch (e: IOException) {
            null
        }
    }

    override fun put(key: Key, writer: DiskCache.Writer): Boolean {
        val safeKey = getKey(key)
        val editor = synchronized(this) {
            // edit() returns null while DiskLruCache already has an edit open for the key, and put
            // then fails with false.
            editors[safeKey] ?: getDiskCache().edit(safeKey)?.also { editors[safeKey] = it }
        } ?: return false
        synchronized(this) { contentLengths[safeKey] = writer.getContentLength() }
        val file = editor.getFile(0)
        // 写完整才提交；停止或失败时保留dirty文件和编辑器，以便续传
        val contentLength = writer.getContentLength()
        // A negative length means unknown, so any successful write commits. Example: with a length
        // of 1000 and 600 bytes written, put returns false and keeps the editor for resuming.
        if (writer.write(file) && (contentLength < 0 || file.length() == contentLength)) {
            synchronized(this) {
                editors.remove(safeKey)
                contentLengths.remove(safeKey)
            }
            editor.commit()
            return true
        }
        return false
    }

    override fun getDirtyFile(key: Key): File? = getDirtyFile(getKey(key))

    fun getDirtyFile(key: String): File? = synchronized(this) { editors[key] }?.getFile(0)

    override fun getDirtyFileContentLength(key: String): Long = synchronized(this) { contentLengths[key] } ?: 0L

    @Synchronized
    override fun clear() {
        // Open edits are aborted first so their dirty files are not left behind. Delete errors are
        // ignored, and the instance reopens on next use.
        editors.values.forEach { it.abortUnlessCommitted() }
        editors.clear()
        contentLengths.clear()
        try {
            getDiskCache().delete()
        } catch (e: IOException) {
        } finally {
            diskLruCache = null
        }
    }
}
