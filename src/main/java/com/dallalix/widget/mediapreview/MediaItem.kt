/*
 * Holds one previewable media entry: a type code, a Uri, a legacy string path kept alongside it,
 * an optional display name and a focus flag. Both constructors fill uri and path, so getUri and
 * getPath return a value whichever constructor built the item.
 */
package com.dallalix.widget.mediapreview

import android.net.Uri
import com.dallalix.widget.mediapicker.commonpreview.IMedia
import java.io.File

class MediaItem : IMedia {
    val MEDIA_TYPE_IMAGE = 1
    val MEDIA_TYPE_VIDEO = 3

    @MediaType
    private var mediaType: Int
    private var uri: Uri
    @Deprecated("为兼容android10,请使用Uri")
    private var path: String

    /**
     * @param mediaType  {@link MediaStore.Files.FileColumns#MEDIA_TYPE_VIDEO {@link MediaStore.Files.FileColumns#MEDIA_TYPE_IMAGE}
     */
    constructor(@MediaType mediaType: Int, uri: Uri) {
        this.mediaType = mediaType
        // A Uri-built item exposes the Uri's string form as its path, so older callers of getPath
        // still get a value.
        this.path = uri.toString()
        this.uri = uri
    }

    /**
     * @param mediaType  {@link MediaStore.Files.FileColumns#MEDIA_TYPE_VIDEO {@link MediaStore.Files.FileColumns#MEDIA_TYPE_IMAGE}
     */
    @Deprecated("为兼容android10,请使用 constructor(@MediaType mediaType:Int, uri: Uri)")
    constructor(@MediaType mediaType: Int, path: String) {
        this.mediaType = mediaType
        this.path = path
        // 非 URI 形式的路径按本地文件处理
        if (!path.startsWith("content://", true) && !path.startsWith("file://", true) && !path.startsWith("http://", true) && !path.startsWith("https://", true)) {
            this.uri = Uri.fromFile(File(path))
        } else {
            this.uri = Uri.parse(path)
        }
    }

    override fun getMediaType(): Int {
        return mediaType
    }

    override fun getUri(): Uri {
        return uri
    }

    @Deprecated("为兼容android10,getUri")
    fun getPath(): String {
        return path
    }

    private var name: String? = null

    fun name(name: String?) {
        this.name = name
    }

    override fun getName(): String {
        // A name that was never set, or set to null, reads as an empty string.
        return name ?: ""
    }

    /**
     * Set by MediaPreviewActivity as focus moves along its thumbnail strip.
     */
    internal var isFocused: Boolean = false

    override fun isFocused(): Boolean {
        return isFocused
    }
}
