/*
 * Holds the constants the file picker uses to classify entries: integer codes for folder, file and
 * storage root, MIME lists for documents, archives, audio and apks, and lookups from MIME type or
 * extension to a category name and from a category name to a drawable. Every MIME value is
 * resolved through getMIME when the object is first used. A category name links the lookups: "pdf"
 * maps to "PDF", which maps to R.mipmap.download_pdf.
 */
package com.dallalix.widget.filepicker.util

import com.dallalix.widget.R
import com.dallalix.widget.mediapicker.Util.getMIME

object FileTypeConstance {
    /**
     * Type codes compared against FileItem.type, as SortByName does; any code can read them, but
     * only this object can reassign them.
     */
    var FILE_TYPE_FOLDER = 1
        private set
    var FILE_TYPE_FILE = 2
        private set
    var FILE_TYPE_SDCARD = 3
        private set

    val DOCUMENT_MIME_LIST = arrayListOf(
        getMIME("doc"), getMIME("docx"),
        getMIME("xls"), getMIME("xlsx"), getMIME("ppt"), getMIME("pptx"),
        getMIME("pdf"), getMIME("wps"), getMIME("txt")
    )

    val DOCUMENT_TYPE_NAMES = arrayListOf("WORD", "EXCEL",  "PDF","PPT", "WPS","TXT")

    /**
     * Keyed by MIME string, so if two extensions resolved to the same string, mapOf would keep
     * only the last pair.
     */
    val DOCUMENT_MIME_NAME_MAP = mapOf(
        getMIME("doc") to "WORD",
        getMIME("docx") to "WORD",
        getMIME("wps") to "WORD",
        getMIME("xls") to "EXCEL",
        getMIME("xlsx") to "EXCEL",
        getMIME("pdf") to "PDF",
        getMIME("pptx") to "PPT",
        getMIME("ppt") to "PPT",
        getMIME("txt") to "TXT"
    )

    /**
     * Same categories keyed by bare lowercase extension without the dot; lookups are
     * case-sensitive.
     */
    val DOCUMENT_EXTENTION_NAME_MAP = mapOf(
        "doc" to "WORD",
        "docx" to "WORD",
        "wps" to "WORD",
        "xls" to "EXCEL",
        "xlsx" to "EXCEL",
        "pdf" to "PDF",
        "pptx" to "PPT",
        "ppt" to "PPT",
        "txt" to "TXT"
    )
    /**
     * Also has AUDIO, COMP, APK and VIDEO keys, which neither name map above yields.
     */
    val DOCUMENT_NAME_IMAGE_MAP = mapOf(
        "WORD" to R.mipmap.download_word,
        "EXCEL" to R.mipmap.download_excel,
        "PDF" to R.mipmap.download_pdf,
        "PPT" to R.mipmap.download_ppt,
        "TXT" to R.mipmap.download_txt,
        "AUDIO" to R.mipmap.download_audio,
        "COMP" to R.mipmap.download_zip,
        "APK" to R.mipmap.download_apk,
        "VIDEO" to R.mipmap.download_video
    )

    /**
     * One archive MIME type is written out literally instead of coming from getMIME.
     */
    val COMPRESS_MIME_LIST = arrayListOf(
        getMIME("tar"), getMIME("tgz"), getMIME("z"),
        getMIME("zip"), getMIME("rar"), getMIME("7z"), getMIME("gtar"), getMIME("jar"),
        getMIME("gz"), "application/x-zip-compressed"
    )

    val AUDIO_MIME_LIST =
        arrayListOf(
            getMIME("amr"),
            getMIME("mpga"),
            getMIME("mp3"),
            getMIME("m4a"),
            getMIME("wav"),
            getMIME("wma")
        )

    val APK_MIME_LIST=arrayListOf(getMIME("apk"))
}
