/*
 * Maps a file name to an icon resource. A fixed extension table is checked first, then MIME-type
 * prefixes for audio and video, then an unknown-file icon. For APK paths, the drawable variant
 * tries the package's own icon before falling back to the resource.
 */
package com.dallalix.widget.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import com.dallalix.util.MimeUtil
import com.dallalix.widget.R

/**
 * 按文件名后缀给出文件类型图标
 */
object FileTypeUtil {

    /**
     * Keys are lowercase because lookups lowercase the extension first.
     */
    private val EXTENSION_IMAGE_MAP = mapOf(
        "doc" to R.mipmap.download_word, "docx" to R.mipmap.download_word, "wps" to R.mipmap.download_word,
        "xls" to R.mipmap.download_excel, "xlsx" to R.mipmap.download_excel,
        "ppt" to R.mipmap.download_ppt, "pptx" to R.mipmap.download_ppt,
        "pdf" to R.mipmap.download_pdf, "txt" to R.mipmap.download_txt,
        "zip" to R.mipmap.download_zip, "rar" to R.mipmap.download_zip, "7z" to R.mipmap.download_zip,
        "tar" to R.mipmap.download_zip, "gz" to R.mipmap.download_zip, "tgz" to R.mipmap.download_zip,
        "jar" to R.mipmap.download_zip, "apk" to R.mipmap.download_apk
    )

    @JvmStatic
    fun getFileTypeImageRes(fileName: String?): Int {
        // Takes the text after the last dot. It is "" for a null name or a name without a dot. For
        // example, "Report.PDF" gives "pdf" and maps to download_pdf.
        val extension = fileName?.substringAfterLast('.', "")?.lowercase() ?: ""
        EXTENSION_IMAGE_MAP[extension]?.let { return it }
        // Extensions outside the table fall back to MimeUtil. A null MIME type becomes "", which
        // ends in the unknown icon.
        val mime = MimeUtil.getFileMimeTypeFromMap(extension) ?: ""
        return when {
            mime.startsWith("audio/") -> R.mipmap.download_audio
            mime.startsWith("video/") -> R.mipmap.download_video
            else -> R.mipmap.download_unknown
        }
    }

    /**
     * 安装包取其应用图标，其他文件取类型图标
     */
    @JvmStatic
    fun getFileTypeImageDrawable(path: String, context: Context): Drawable? {
        if (path.endsWith(".apk", true)) {
            val pm = context.packageManager
            // sourceDir and publicSourceDir point at the archive so that loadIcon can read the
            // icon from the uninstalled file. If the archive cannot be parsed, the call falls
            // through to the generic apk icon.
            pm.getPackageArchiveInfo(path, 0)?.applicationInfo?.let {
                it.sourceDir = path
                it.publicSourceDir = path
                return it.loadIcon(pm)
            }
        }
        return ContextCompat.getDrawable(context, getFileTypeImageRes(path))
    }
}
