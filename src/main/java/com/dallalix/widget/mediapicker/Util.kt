/*
 * Shared, stateless helpers for the media picker. They format durations and byte sizes, read image
 * bounds and media durations, open files through ACTION_VIEW intents, and tint drawables. They
 * also assemble picker options: getDefaultMediaPickerOptions builds fresh defaults,
 * mergeMediaPickerOptions overlays caller values onto them, and handleMaxPickCount can then
 * reconcile the image, video and total limits for the pick mode. Style attributes reach UIOptions
 * through parseStyle and mergeStyleUiOptions, which only fill fields left at zero or null.
 * Selection checks show a toast and return false when a limit is hit, and
 * converMedia2MediaPickerResult turns a picked Media into the returned result.
 */
package com.dallalix.widget.mediapicker

import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.Uri
import android.provider.MediaStore
import android.support.annotation.ColorInt
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.text.TextUtils
import com.dallalix.util.AppUtil
import com.dallalix.util.MimeUtil
import com.dallalix.widget.R
import com.dallalix.widget.ToastUtil
import com.dallalix.widget.WidgetLibSetting
import com.dallalix.widget.WidgetProvider
import com.dallalix.widget.mediapicker.bean.Folder
import com.dallalix.widget.mediapicker.bean.Media
import com.dallalix.widget.mediapicker.bean.MediaPickerOptions
import com.dallalix.widget.mediapicker.bean.MediaPickerOptions.UIOptions
import com.dallalix.widget.mediapicker.bean.MediaPickerResult
import com.dallalix.widget.mediapreview.PlayVideoActivity
import com.dallalix.widget.util.Utils
import com.dallalix.widget.util.vector.CustomVectorDrawableCompat
import java.io.File
import java.io.IOException
import java.text.DecimalFormat
import kotlin.math.log10
import kotlin.math.pow

object Util {

    /**
     * 把视频播放时长的毫秒数格式化为字符串
     */
    @JvmStatic
    fun fromatDurationTime(milliseconds: Int): String {
        // Integer division drops any leftover milliseconds before hours, minutes and seconds are
        // split. The hour part appears only when it is above zero, so 50000 gives "00:50" and
        // 7258000 gives "02:00:58".
        val second = milliseconds / 1000
        var str = ""
        val h = second / 3600
        val m = second % 3600 / 60
        // The extra "% 60" steps do not change the value: 5454 seconds leaves 1854 after "% 3600",
        // which gives m = 30 and s = 54, so the result is "01:30:54".
        val s = second % 3600 % 60 % 60
        if (h > 0) {
            str = if (h < 10) 0.toString() + h.toString() + ":" else h.toString() + ":"
        }
        str += if (m < 10) 0.toString() + m.toString() + ":" else m.toString() + ":"
        str += if (s < 10) 0.toString() + s.toString() else s.toString()
        return str
    }

    /**
     * A console entry point that prints sample outputs of fromatDurationTime. The results are
     * s1:02:00:58, s2:00:50, s3:02:05 and s4:01:30:54.
     */
    @JvmStatic
    fun main(args: Array<String>) {
        val s1 = fromatDurationTime(7258000)
        val s2 = fromatDurationTime(50000)
        val s3 = fromatDurationTime(125000)
        val s4 = fromatDurationTime(5454000)

        println("s1:$s1")
        println("s2:$s2")
        println("s3:$s3")
        println("s4:$s4")
    }

    @JvmStatic
    fun showToast(context: Context, message: String) {
        // AppUtil is initialised with the given context on every call, before ToastUtil shows the
        // message. The toast call itself receives no context.
        AppUtil.init(context)
        ToastUtil.showFilteredDefaultToast(message)
    }

    /**
     *
     * 将文件大小（字节数）格式化
     *
     */
    @JvmStatic
    fun fileSize(size: Long): String {
        // Zero and negative sizes return the bare string "0" with no unit.
        if (size <= 0) return "0"
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        // The unit index is floor(log base 1024 of size). For 1536 bytes it is 1, so the value
        // 1536 / 1024 = 1.5 formats as "1.5 KB". For 500 bytes it is 0, which gives "500 B".
        val digitGroups = (log10(size.toDouble()) / log10(1024.0)).toInt()
        val len: Double = size / 1024.0.pow(digitGroups.toDouble())
        return DecimalFormat("#,##0.#").format(len) + " " + units[digitGroups]
    }

    /**
     * Returns the file length in bytes. It returns -1 when the path is null or empty, does not
     * exist, or names a directory, so callers must check for a negative result before using it as
     * a size.
     */
    fun getFileSize(path: String?): Long {
        if (!TextUtils.isEmpty(path)) {
            val file = File(path)
            if (file.exists() && file.isFile) {
                return file.length()
            }
        }
        return -1
    }

    @Deprecated(message = "为适配Android10，请使用getBitmapSize(uri: Uri,context: Context)")
    fun getBitmapSize(file: File): IntArray {
        val opt = BitmapFactory.Options()
        // With inJustDecodeBounds set, BitmapFactory only reads the image header and fills
        // outWidth and outHeight. No pixel data is allocated.
        opt.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.path, opt)
        val picWidth = opt.outWidth //获取图片的宽度
        val picHeight = opt.outHeight //获取图片的高度
        return intArrayOf(picWidth, picHeight)
    }

    fun getBitmapSize(uri: Uri, context: Context): IntArray {
        val opt = BitmapFactory.Options()
        opt.inJustDecodeBounds = true
        // The file descriptor is opened read-only and closed by use{}. If the resolver returns
        // null, decoding is skipped and the result is whatever the Options fields still hold.
        context.contentResolver.openFileDescriptor(uri, "r")?.use {
            BitmapFactory.decodeFileDescriptor(it.fileDescriptor, null, opt)
        }

        val picWidth = opt.outWidth //获取图片的宽度
        val picHeight = opt.outHeight //获取图片的高度
        return intArrayOf(picWidth, picHeight)
    }

    /**
     * Starts PlayVideoActivity for the given uri. The uri is passed as a string extra, and
     * accentColor defaults to 0 when the caller gives none.
     */
    fun openPlayVideoActivity(
        uri: Uri,
        context: Context,
        name: String?,
        accentColor: Int=0
    ) {
        val intent = Intent(context, PlayVideoActivity::class.java)
        intent.putExtra(PlayVideoActivity.EXTRA_FILE_NAME, name)
        intent.putExtra(PlayVideoActivity.EXTRA_URI, uri.toString())
        intent.putExtra(PlayVideoActivity.EXTRA_FILE_NAME, name)
        intent.putExtra(PlayVideoActivity.EXTRA_ACCENT_COLOR, accentColor)
        context.startActivity(intent)
    }

    fun getMIME(fileType: String): String {
        val mimeType = MimeUtil.getFileMimeTypeFromMap(fileType)
        // MimeUtil's null lookup result becomes an empty string, so callers only need an emptiness
        // check.
        return if (mimeType == null) "" else mimeType
    }

    //打开视频文件
    fun openVideoFile(uri: Uri, context: Context, suffix: String?): Int {
        var type = MimeUtil.getFileMimeType(context, uri, suffix)
        if (TextUtils.isEmpty(type)) {
            type = "video/*"
        }
        var uri: Uri = uri
        val scheme: String? = uri.getScheme()
        if (ContentResolver.SCHEME_FILE == scheme) {
            uri = WidgetProvider.getUriForFile(context, File(uri.getPath()))
        }
        val intent = Intent(Intent.ACTION_VIEW)
        // The read-permission grant lets the receiving app open the content uri. NEW_TASK allows
        // starting from a non-Activity context.
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.setDataAndType(uri, type)
        // Returns 0 when an activity was started and -1 when no activity handles the intent or the
        // start throws.
        return try {
            context.startActivity(intent)
            0
        } catch (e: ActivityNotFoundException) {
            -1
        } catch (e: Exception) {
            -1
        }
    }

    /**
     * Same flow as openVideoFile but stricter. It returns -1 at once when the MIME type is empty,
     * and package archives are routed to Utils.openApkFile, whose return value is passed back
     * unchanged.
     */
    fun openFile(uri: Uri, context: Context, suffix: String?): Int {
        val type = MimeUtil.getFileMimeType(context, uri, suffix)
        if (TextUtils.isEmpty(type)) {
            return -1
        }
        //关于uri只能是content
        var contentUri: Uri = uri
        val scheme: String? = uri.getScheme()
        if (ContentResolver.SCHEME_FILE == scheme) {
            contentUri = WidgetProvider.getUriForFile(context, File(uri.getPath()))
        }
        if ("application/vnd.android.package-archive" == type) {
            return Utils.openApkFile(context, contentUri)
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.setDataAndType(contentUri, type)
        return try {
            context.startActivity(intent)
            0
        } catch (e: ActivityNotFoundException) {
            -1
        } catch (e: Exception) {
            -1
        }
    }

    /**
     * Tints a copy of the drawable with one colour for all states, by way of a single-colour
     * ColorStateList.
     */
    fun setTint(drawable: Drawable, @ColorInt color: Int): Drawable? {
        return getStateDrawable(drawable, ColorStateList.valueOf(color))
    }

    fun getStateDrawable(drawable: Drawable, colorStateList: ColorStateList?): Drawable? {
        // A new drawable from the constant state, followed by mutate(), keeps the tint from
        // reaching other drawables that share the same resource state. When there is no constant
        // state, the original instance is wrapped and tinted instead.
        val state = drawable.constantState
        val newDrawable = if (state == null) drawable else state.newDrawable()
        val wrappenDrawable = DrawableCompat.wrap(newDrawable).mutate()
        DrawableCompat.setTintList(wrappenDrawable, colorStateList)
        return wrappenDrawable
    }

    /**
     * Each call builds fresh defaults, so the in-place changes made by mergeMediaPickerOptions
     * never touch options from an earlier call.
     */
    fun getMergeMediaPickerOptions(
        context: Context,
        userOptions: MediaPickerOptions?
    ): MediaPickerOptions {
        return mergeMediaPickerOptions(getDefaultMediaPickerOptions(context), userOptions)
    }


    /**
     * The colour read from R.color.lib_media_picker_accent is replaced by
     * WidgetLibSetting.primaryColor, which is the value returned.
     */
    fun getDefaultColorAccent(context: Context): Int {
        var defaultColorAccent = ContextCompat.getColor(context, R.color.lib_media_picker_accent)
        val primary: Int = WidgetLibSetting.primaryColor
        defaultColorAccent = primary
        return defaultColorAccent
    }

    /**
     * Defaults are pickMode 101, up to 10 picks, and a 100 * 1024 * 1024 = 104857600 byte
     * file-size cap. The UIOptions object is attached first and filled in afterwards, so the
     * options hold the filled-in object.
     */
    fun getDefaultMediaPickerOptions(context: Context): MediaPickerOptions {
        val options = MediaPickerOptions()
        val uiOptions = UIOptions()
        options.pickMode = 101
        options.setMaxPickerCount(10)
        options.maxFileSize = (100 * 1024 * 1024).toLong()
        options.setUIOptions(uiOptions)
        val defaultColorAccent: Int = getDefaultColorAccent(context)
        uiOptions.colorAccent = defaultColorAccent
        uiOptions.finishPickButtonText = "发送"
        uiOptions.originIconResId = R.mipmap.lib_mediapicker_origin_checked
        uiOptions.notOriginIconResId = R.mipmap.lib_mediapicker_origin_unchecked
        uiOptions.pickedIconResId = R.drawable.lib_mediapicker_media_selected
        uiOptions.unPickedIconResId = R.mipmap.lib_mediapicker_media_unselected
        uiOptions.previewUnPickedIconResId = R.mipmap.lib_mediapicker_uncheck
        uiOptions.previewPickedIconResId = R.drawable.lib_mediapicker_check
        uiOptions.titleBarBgResId = R.color.lib_media_picker_horizantal_preview_bg
        uiOptions.folderSelectedIconResId = R.mipmap.lib_mediapicker_type_selected
        return options
    }

    /**
     * Mutates and returns defaultOptions; userOptions is only read. The total count, maxFileSize
     * and UI fields are taken only when the user set them to a positive or non-null value. The
     * per-type counts, pickMode, showCamera, cameraOptions and videoMaxDuration are always copied,
     * whatever their values.
     */
    fun mergeMediaPickerOptions(
        defaultOptions: MediaPickerOptions,
        userOptions: MediaPickerOptions?
    ): MediaPickerOptions {
        // When userOptions is null, the defaults come back untouched.
        if (userOptions == null) {
            return defaultOptions
        }
        if (userOptions.maxPickCount > 0) {
            defaultOptions.setMaxPickerCount(userOptions.maxPickCount)
        }
        defaultOptions.maxPickImageCount = userOptions.maxPickImageCount
        defaultOptions.maxPickVideoCount = userOptions.maxPickVideoCount
        if (userOptions.maxFileSize > 0) {
            defaultOptions.maxFileSize = userOptions.maxFileSize
        }
        defaultOptions.pickMode = userOptions.pickMode
        defaultOptions.setShowCamera(userOptions.showCamera)
        val userUi = userOptions.uiOptions
        if (userUi != null) {
            // A colorAccent of 0 counts as "not set", so an explicit fully transparent black
            // cannot override the default accent.
            if (userUi.colorAccent != 0) {
                val uiOptions = defaultOptions.uiOptions
                uiOptions?.setColorAccent(userUi.colorAccent)
            }
            if (userUi.finishPickButtonText != null) {
                val uiOptions: UIOptions? = defaultOptions.uiOptions
                uiOptions?.finishPickButtonText = userUi.finishPickButtonText
            }
            if (userUi.folderSelectedIconResId > 0) {
                val uiOptions = defaultOptions.uiOptions
                uiOptions?.folderSelectedIconResId = userUi.folderSelectedIconResId
            }
            if (userUi.notOriginIconResId > 0) {
                val uiOptions = defaultOptions.uiOptions
                uiOptions?.notOriginIconResId = userUi.notOriginIconResId
            }
            if (userUi.originIconResId > 0) {
                val uiOptions = defaultOptions.uiOptions
                uiOptions?.originIconResId = userUi.originIconResId
            }
            if (userUi.pickedIconResId > 0) {
                val uiOptions = defaultOptions.uiOptions
                uiOptions?.pickedIconResId = userUi.pickedIconResId
            }
            if (userUi.unPickedIconResId > 0) {
                val uiOptions = defaultOptions.uiOptions
                uiOptions?.unPickedIconResId = userUi.unPickedIconResId
            }
            if (userUi.previewPickedIconResId > 0) {
                val uiOptions: UIOptions? = defaultOptions.uiOptions
                if (uiOptions != null) {
                    uiOptions.previewPickedIconResId = userUi.previewPickedIconResId
                }
            }
            if (userUi.previewUnPickedIconResId > 0) {
                val uiOptions: UIOptions? = defaultOptions.uiOptions
                uiOptions?.previewUnPickedIconResId = userUi.previewUnPickedIconResId
            }
            if (userUi.titleBarBgResId > 0) {
                val uiOptions: UIOptions? = defaultOptions.uiOptions
                uiOptions?.titleBarBgResId = userUi.titleBarBgResId
            }
        }
        defaultOptions.cameraOptions = userOptions.cameraOptions
        defaultOptions.setVideoMaxDuration(userOptions.videoMaxDuration)
        return defaultOptions
    }

    /**
     * Fills in the per-type limits from maxPickCount according to pickMode. Mode 100 gives images
     * the whole total and videos 0, and mode 102 does the reverse. Any other mode leaves the
     * options unchanged.
     */
    fun handleMaxPickCount(mediaPickerOptions: MediaPickerOptions) {
        when (mediaPickerOptions.pickMode) {
            100 -> {
                mediaPickerOptions.maxPickImageCount = mediaPickerOptions.maxPickCount
                mediaPickerOptions.setMaxPickVideoCount(0)
            }
            // In mode 101 with maxPickCount 10: if neither type limit is set, both become 10. If
            // only videos are set to 3, images get 10 - 3 = 7. If images are 4 and videos 3, the
            // total is reset to 7.
            101 -> if (mediaPickerOptions.maxPickImageCount <= 0 && mediaPickerOptions.maxPickVideoCount <= 0) {
                mediaPickerOptions.maxPickImageCount = mediaPickerOptions.maxPickCount
                mediaPickerOptions.setMaxPickVideoCount(mediaPickerOptions.maxPickCount)
            } else if (mediaPickerOptions.maxPickImageCount <= 0) {
                mediaPickerOptions.maxPickImageCount =
                    mediaPickerOptions.maxPickCount - mediaPickerOptions.maxPickVideoCount
            } else if (mediaPickerOptions.maxPickVideoCount <= 0) {
                mediaPickerOptions.setMaxPickVideoCount(
                    mediaPickerOptions.maxPickCount - mediaPickerOptions.maxPickImageCount
                )
            } else if (mediaPickerOptions.maxPickVideoCount > 0 && mediaPickerOptions.maxPickImageCount > 0) {
                mediaPickerOptions.setMaxPickerCount(mediaPickerOptions.maxPickVideoCount + mediaPickerOptions.maxPickImageCount)
            }
            102 -> {
                mediaPickerOptions.setMaxPickVideoCount(mediaPickerOptions.maxPickCount)
                mediaPickerOptions.setMaxPickImageCount(0)
            }
        }
    }

    /**
     * 限制所选的文件
     *
     * @return true 未超出限制，false 超出限制
     */
    fun limitSelectMedia(
        context: Context,
        media: Media,
        maxFileSize: Long,
        videoMaxDuration: Int?
    ): Boolean {
        // A maxFileSize of zero or less turns off every check in this method, including the video
        // duration limit.
        if (maxFileSize <= 0) {
            return true
        }
        if (media.size > maxFileSize) {
            Util.showToast(
                context,
                context.getString(R.string.msg_size_limit) + Util.fileSize(
                    maxFileSize
                )
            )
            return false
        }
        if (media.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO && videoMaxDuration != null) {
            val maxDuration = videoMaxDuration
            // videoMaxDuration is in seconds and the media duration is compared as milliseconds.
            // For example, a 15-second limit rejects a video longer than 15000. A limit of zero or
            // less is not applied.
            if (maxDuration > 0 && media.videoDurationTime > maxDuration * 1000) {
                Util.showToast(
                    context,
                    context.getString(R.string.msg_duration_limit) + maxDuration + "秒"
                )
                return false
            }
        }
        return true
    }

    /**
     * The check runs before a new item is added. With maxSelect 9 and 9 already selected it shows
     * the limit toast and returns false, while 8 selected returns true.
     */
    fun limitMaxSelectCount(context: Context, selectCount: Int, maxSelect: Int): Boolean {
        if (selectCount >= maxSelect) {
            val string: String =
                context.getString(R.string.lib_mediapicker_msg_amount_limit)
            showToast(context, string)
            return false
        }
        return true
    }

    /**
     * Videos always report the original path and uri. Images use the compressed file only when
     * isOrigin is false and a compressed path exists, and in that case the uri is built from that
     * file with the file scheme.
     */
    fun converMedia2MediaPickerResult(media: Media, isOrigin: Boolean): MediaPickerResult {
        val mediaPickerResult = MediaPickerResult()
        mediaPickerResult.extension = media.extension
        mediaPickerResult.setVideo(media.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
        mediaPickerResult.name = media.name
        // originPath and originUri always hold the source media, even when path and uri point to
        // the compressed copy.
        mediaPickerResult.originPath = media.getPath()
        mediaPickerResult.originUri = media.getUri()
        mediaPickerResult.size = media.size
        mediaPickerResult.videoDurationTime = media.videoDurationTime
        if (mediaPickerResult.isVideo) {
            mediaPickerResult.setOrigin(true)
            mediaPickerResult.path = media.path
            mediaPickerResult.uri = media.uri
        } else {
            if (isOrigin) {
                mediaPickerResult.setOrigin(true)
                mediaPickerResult.path = media.path
                mediaPickerResult.uri = media.uri
            } else {
                if (media.getCompressPath() == null) {
                    mediaPickerResult.setOrigin(true)
                    mediaPickerResult.path = media.path
                    mediaPickerResult.uri = media.uri
                } else {
                    mediaPickerResult.setOrigin(false)
                    mediaPickerResult.path = media.compressPath
                    mediaPickerResult.uri = Uri.fromFile(File(media.compressPath))
                }
            }
        }
        return mediaPickerResult
    }

    /**
     * Reads the MediaPicker attributes from the given style resource. Missing resource attributes
     * come back as 0, a missing button text as null, and a missing colour as
     * getDefaultColorAccent. The TypedArray is recycled once all values are copied, so it must not
     * be touched after that.
     */
    private fun parseStyle(context: Context, styleId: Int): UIOptions {
        val styleUIOptions = UIOptions()
        val typedArray: TypedArray =
            context.obtainStyledAttributes(styleId, R.styleable.MediaPicker)
        val defaultColorAccent: Int = getDefaultColorAccent(context)
        styleUIOptions.colorAccent =
            typedArray.getColor(R.styleable.MediaPicker_mp_colorAccent, defaultColorAccent)
        styleUIOptions.finishPickButtonText =
            typedArray.getString(R.styleable.MediaPicker_mp_finishPickButtonText)
        styleUIOptions.folderSelectedIconResId =
            typedArray.getResourceId(R.styleable.MediaPicker_mp_folderSelectedIcon, 0)
        styleUIOptions.notOriginIconResId =
            typedArray.getResourceId(R.styleable.MediaPicker_mp_notOriginIcon, 0)
        styleUIOptions.originIconResId =
            typedArray.getResourceId(R.styleable.MediaPicker_mp_originIcon, 0)
        styleUIOptions.pickedIconResId =
            typedArray.getResourceId(R.styleable.MediaPicker_mp_pickedIcon, 0)
        styleUIOptions.unPickedIconResId =
            typedArray.getResourceId(R.styleable.MediaPicker_mp_unPickedIcon, 0)
        styleUIOptions.previewPickedIconResId =
            typedArray.getResourceId(R.styleable.MediaPicker_mp_previewPickedIcon, 0)
        styleUIOptions.previewUnPickedIconResId =
            typedArray.getResourceId(R.styleable.MediaPicker_mp_previewUnPickedIcon, 0)
        styleUIOptions.titleBarBgResId =
            typedArray.getResourceId(R.styleable.MediaPicker_mp_titleBarBg, 0)
        typedArray.recycle()
        return styleUIOptions
    }

    /**
     * Parses the style first, then lets the caller's UIOptions take precedence field by field.
     */
    fun mergeStyleUiOptions(
        context: Context,
        uiOptions: UIOptions?,
        styleId: Int
    ): UIOptions {
        val styleUIOptions: UIOptions = parseStyle(context, styleId)
        return mergeStyleUiOptions(uiOptions, styleUIOptions)
    }

    /**
     * Only fields the caller left at 0, below zero or null are taken from the style. Note that
     * mergeMediaPickerOptions works the other way round, where the user value replaces the
     * default. The caller's object is changed in place and returned, and when it is null the
     * parsed style object is returned as is.
     */
    private fun mergeStyleUiOptions(
        uiOptions: UIOptions?,
        styleUIOptions: UIOptions
    ): UIOptions {
        if (uiOptions != null) {
            if (uiOptions.colorAccent == 0) {
                uiOptions.colorAccent = styleUIOptions.colorAccent
            }
            if (uiOptions.finishPickButtonText == null) {
                uiOptions.finishPickButtonText = styleUIOptions.finishPickButtonText
            }
            if (uiOptions.folderSelectedIconResId <= 0) {
                uiOptions.folderSelectedIconResId = styleUIOptions.folderSelectedIconResId
            }
            if (uiOptions.notOriginIconResId <= 0) {
                uiOptions.notOriginIconResId = styleUIOptions.notOriginIconResId
            }
            if (uiOptions.originIconResId <= 0) {
                uiOptions.originIconResId = styleUIOptions.originIconResId
            }
            if (uiOptions.pickedIconResId <= 0) {
                uiOptions.pickedIconResId = styleUIOptions.pickedIconResId
            }
            if (uiOptions.unPickedIconResId <= 0) {
                uiOptions.unPickedIconResId = styleUIOptions.unPickedIconResId
            }
            if (uiOptions.previewPickedIconResId <= 0) {
                uiOptions.previewPickedIconResId = styleUIOptions.previewPickedIconResId
            }
            if (uiOptions.previewUnPickedIconResId <= 0) {
                uiOptions.previewUnPickedIconResId = styleUIOptions.previewUnPickedIconResId
            }
            if (uiOptions.titleBarBgResId <= 0) {
                uiOptions.titleBarBgResId = styleUIOptions.titleBarBgResId
            }
            return uiOptions
        }
        return styleUIOptions
    }


    /**
     * 获取文件的路径的上级目录的名称<br></br>
     *
     * @param path 文件的路径
     * @return 上级目录的名称
     */
    @JvmStatic
    fun getParent(path: String): String {
        // Expects at least one "/" in the path. "/sdcard/DCIM/a.jpg" splits into ["", "sdcard",
        // "DCIM", "a.jpg"], and the second-to-last element, "DCIM", is returned.
        val sp = path.split("/").toTypedArray()
        return sp[sp.size - 2]
    }

    /**
     * 在当前集合查询对应名称的文件夹是否存在<br></br>
     *
     * @param folders      文件夹集合
     * @param dirName 文件夹名称
     * @return 存在返回位置，不存在返回-1
     */
    @JvmStatic
    fun hasDir(folders: ArrayList<Folder>, dirName: String): Int {
        // Returns the index of the first folder whose name equals dirName. Later duplicates are
        // never reached.
        val size = folders.size
        for (i in 0 until size) {
            val folder = folders[i]
            if (folder.name == dirName) return i
        }
        return -1
    }

    @JvmStatic
    fun fileIsExists(strFile: String?): Boolean {
        // Any exception, including the one File throws for a null path, is reported as false. An
        // existing directory also counts as existing.
        try {
            val f = File(strFile)
            if (!f.exists()) {
                return false
            }

        } catch (e: Exception) {
            return false
        }
        return true
    }

    @JvmStatic
    fun getMediaTime(path:String?,mediaPlayer: MediaPlayer):Int{
        try {
            mediaPlayer.setDataSource(path)
            mediaPlayer.prepare()
            return mediaPlayer.duration
        } catch (e: IOException) {
            return 0
        }
    }

    /**
     * Creates its own player and always releases it in finally, even when the duration is returned
     * or an IOException yields 0.
     */
    @JvmStatic
    fun getMediaTime(path:String?):Int{
        val mediaPlayer= MediaPlayer()
        try {
            mediaPlayer.setDataSource(path)
            mediaPlayer.prepare()
            return mediaPlayer.duration
        } catch (e: IOException) {
            return 0
        }finally {
            mediaPlayer.release()
        }
    }

    @JvmStatic
    fun getMediaTime(context: Context,uri: Uri):Int{
        val mediaPlayer= MediaPlayer()
        try {
            mediaPlayer.setDataSource(context,uri)
            mediaPlayer.prepare()
            return mediaPlayer.duration
        } catch (e: IOException) {
            return 0
        }finally {
            mediaPlayer.release()
        }
    }

    /**
     * 检测清单中是否声明了权限
     * @param permission 需要检测的权限
     */
    fun hasDelaredPermission(context: Context, permission: String): Boolean {
        val pack: PackageManager = context.packageManager
        try {
            val packInfo: PackageInfo = pack.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
            val permissionList: Array<String> = packInfo.requestedPermissions
            return permissionList.contains(permission)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * The built-in selected resource is replaced by a drawable from Utils tinted with accentColor.
     * Any other id is loaded as is, and the non-null assertion throws if that resource yields no
     * drawable.
     */
    fun getSelectedDrawable(context: Context, pickedImageResId: Int, accentColor: Int): Drawable {
        return if (pickedImageResId == R.drawable.lib_mediapicker_media_selected) {
            Utils.getDefaultFileOrMediaSelectedDrawable(context, accentColor)
        } else ContextCompat.getDrawable(context, pickedImageResId)!!
    }

    /**
     * Mirrors getSelectedDrawable for the check mark. Only the default lib_mediapicker_check
     * resource is recoloured, and custom resources keep their own colours.
     */
    fun getCheckedDrawable(context: Context, checkedImageResId: Int, accentColor: Int): Drawable {
        return if (checkedImageResId == R.drawable.lib_mediapicker_check) {
            getDefaultCheckedDrawable(context,accentColor)
        } else ContextCompat.getDrawable(context, checkedImageResId)!!
    }

    /**
     * Loads the check vector through CustomVectorDrawableCompat and recolours it with
     * changeSvgColor using accentColor. The final non-null assertion throws if creation returned
     * null.
     */
    fun getDefaultCheckedDrawable(context: Context, accentColor: Int): Drawable {
        val drawable: CustomVectorDrawableCompat? = CustomVectorDrawableCompat.create(
            context.resources, R.drawable.lib_mediapicker_check,
            context.theme
        )
        drawable?.changeSvgColor(accentColor)
        return drawable!!
    }
}
