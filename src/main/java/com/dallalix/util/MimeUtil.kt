/*
 * Maps file extensions to MIME type strings using one shared table filled when the object
 * initializes, and returns null when nothing matches. The File overloads take the extension
 * through FileUtil, lowercase it and pass it to the string lookups. The Uri overload checks the
 * table first and asks the ContentResolver only when the table gives null or an empty string.
 * addMimeMap can add to or override the table at any time, and every lookup sees the change.
 */
package com.dallalix.util

import android.content.Context
import android.net.Uri
import java.io.File
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object MimeUtil {

    /**
     * Keys are bare lowercase extensions with no dot, and each maps to one MIME string; a later
     * put on the same key replaces the earlier value.
     */
    private val MIME_MapTable: MutableMap<String, String> = LinkedHashMap()

    init {
        initMap()
    }

    private fun initMap() {
        //{后缀名，文件类型}
        //“application/vnd.android.package-archive” ：apk文件
        MIME_MapTable["apk"] = "application/vnd.android.package-archive"
        MIME_MapTable["apk.1"] = "application/vnd.android.package-archive"

        // 视频文件
        MIME_MapTable["3gp"] = "video/3gpp"
        MIME_MapTable["asf"] = "video/x-ms-asf"
        MIME_MapTable["avi"] = "video/x-msvideo"
        MIME_MapTable["m4u"] = "video/vnd.mpegurl"
        MIME_MapTable["m4v"] = "video/x-m4v"
        MIME_MapTable["mov"] = "video/quicktime"
        MIME_MapTable["mp4"] = "video/mp4"
        MIME_MapTable["class"] = "video/3gpp"
        MIME_MapTable["mpe"] = "video/mpeg"
        MIME_MapTable["mpeg"] = "video/mpeg"
        MIME_MapTable["mpg"] = "video/mpeg"
        MIME_MapTable["mpg4"] = "video/mp4"

        // 图像文件
        MIME_MapTable["png"] = "image/png"
        MIME_MapTable["gif"] = "image/gif"
        MIME_MapTable["jpeg"] = "image/jpeg"
        MIME_MapTable["jpg"] = "image/jpeg"

        MIME_MapTable["bmp"] = "image/bmp"

        MIME_MapTable["m3u"] = "audio/x-mpegurl"
        MIME_MapTable["m4a"] = "audio/mp4a-latm"
        MIME_MapTable["m4b"] = "audio/mp4a-latm"
        MIME_MapTable["m4p"] = "audio/mp4a-latm"
        MIME_MapTable["mp2"] = "audio/x-mpeg"
        MIME_MapTable["mp3"] = "audio/x-mpeg"
        MIME_MapTable["mpga"] = "audio/mpeg"
        MIME_MapTable["ogg"] = "audio/ogg"
        MIME_MapTable["wav"] = "audio/x-wav"
        MIME_MapTable["wma"] = "audio/x-ms-wma"
        MIME_MapTable["wmv"] = "audio/x-ms-wmv"
        MIME_MapTable["amr"] = "audio/amr"
        MIME_MapTable["rmvb"] = "audio/x-pn-realaudio"

        MIME_MapTable["mpc"] = "application/vnd.mpohun.certificate"
        MIME_MapTable["msg"] = "application/vnd.ms-outlook"

        MIME_MapTable["pdf"] = "application/pdf"

        MIME_MapTable["doc"] = "application/msword"
        MIME_MapTable["docx"] = "application/vnd.openxmlformats-officedocument.wordprocessingml.document"

        MIME_MapTable["xls"] = "application/vnd.ms-excel"
        MIME_MapTable["xlsx"] = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"

        MIME_MapTable["pps"] = "application/vnd.ms-powerpoint"
        MIME_MapTable["ppt"] = "application/vnd.ms-powerpoint"
        MIME_MapTable["pptx"] = "application/vnd.openxmlformats-officedocument.presentationml.presentation"

        MIME_MapTable["wps"] = "application/vnd.ms-works"

        MIME_MapTable["rtf"] = "application/rtf"

        MIME_MapTable["sh"] = "text/plain"
        MIME_MapTable["c"] = "text/plain"
        MIME_MapTable["prop"] = "text/plain"
        MIME_MapTable["rc"] = "text/plain"
        MIME_MapTable["conf"] = "text/plain"
        MIME_MapTable["cpp"] = "text/plain"
        MIME_MapTable["txt"] = "text/plain"
        MIME_MapTable["xml"] = "text/plain"
        MIME_MapTable["h"] = "text/plain"
        MIME_MapTable["java"] = "text/plain"
        MIME_MapTable["log"] = "text/plain"
        MIME_MapTable["cfa"] = "text/plain"


        MIME_MapTable["htm"] = "text/html"
        MIME_MapTable["html"] = "text/html"

        MIME_MapTable["gtar"] = "application/x-gtar"
        MIME_MapTable["gz"] = "application/x-gzip"
        MIME_MapTable["jar"] = "application/java-archive"
        MIME_MapTable["tar"] = "application/x-tar"

        MIME_MapTable["tgz"] = "application/x-compressed"

        MIME_MapTable["z"] = "application/x-compress"
        MIME_MapTable["zip"] = "application/zip"
        MIME_MapTable["rar"] = "application/rar"
        MIME_MapTable["7z"] = "application/x-7z-compressed"

        MIME_MapTable["bin"] = "application/octet-stream"

        MIME_MapTable[""] = "*/*"
    }

    /**
     * 根据后缀添加MimeType
     */
    fun addMimeMap(extention: String, mime: String) {
        // Lookups lowercase their key before reading the table, so a key added here with uppercase
        // letters can never be matched.
        MIME_MapTable.put(extention, mime)
    }

    /**
     * 根据后缀名获得相对应的MIME类型。
     */
    @JvmStatic
    @JvmOverloads
    fun getFileMimeType(context: Context = AppUtil.getApp()!!, uri: Uri, file: File): String? {
        // The default context is evaluated only when a caller omits it, and the !! throws if
        // AppUtil.getApp() returns null.
        val extension = FileUtil.getFileExtension(file).lowercase()

        return getFileMimeType(context, uri, extension)
    }


    /**
     * 根据后缀名获得相对应的MIME类型，查不到时交给ContentResolver。
     */
    @JvmStatic
    fun getFileMimeType(context: Context, uri: Uri, fileName: String?): String? {
        // The table is already filled by init; initMap only adds entries, so refilling it puts
        // back the defaults without removing anything.
        if (MIME_MapTable.isEmpty()) {
            initMap()
        }

        //获取文件的后缀名
        val extension = FileUtil.getFileExtension(fileName ?: "")

        var minType = getFileMimeTypeFromMap(extension)
        // Example: "data.xyz" has no table entry, so the resolver's type for the uri is used; that
        // result can itself be null, which is why the return type stays nullable.
        if (minType == null || minType.isEmpty()) {
            minType = context.contentResolver.getType(uri)
        }

        return minType
    }

    /**
     * 根据后缀名获得相对应的MIME类型。
     */
    @JvmStatic
    fun getFileMimeTypeFromMap(file: File): String? {
        val extension = FileUtil.getFileExtension(file).lowercase()

        return getFileMimeTypeFromMap(extension)
    }

    /**
     * 根据后缀名获得相对应的MIME类型。
     */
    @JvmStatic
    fun getFileMimeTypeFromMap(extension: String?): String? {
        var minType: String? = null
        // A null extension skips the lookup and returns null.
        if (extension != null) {
            var newStr = extension.lowercase()
            // Example: ".PDF" starts with a dot, so the first dot is removed to give "PDF", which
            // is lowercased to "pdf" and returns "application/pdf"; only the first dot is
            // stripped.
            if (extension.startsWith(".")) {
                val s = extension.replaceFirst(".", "")
                newStr = s.lowercase()
            }
            minType = MIME_MapTable[newStr]
        }

        return minType
    }
}
