/*
 * Holds the picker's behaviour and appearance settings, set through chained setters that each
 * return the same object, and sends them in a Parcel. writeToParcel and the Parcel constructor
 * must handle fields in the same order and with the same types, and booleans travel as the ints 1
 * and 0. UIOptions nests inside as its own Parcelable with the same pairing of write and read. One
 * setting leaves this path: setTitleBarBg passes its drawable to DataTransfer instead of storing
 * it, so that drawable is never parcelled.
 */
package com.dallalix.widget.mediapicker.bean

import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.ColorInt
import android.support.annotation.StyleRes

import com.dallalix.widget.camera.CameraOptions
import com.dallalix.widget.mediapicker.data.DataTransfer

import kotlin.jvm.JvmField

/**
 * 配置相册的行为以及一些UI配置
 */
open class MediaPickerOptions : Parcelable {

    /**
     * Values change through the chained setters below, each returning this, through the Parcel
     * constructor, or (the options Util merges) by assignment.
     */
    var maxPickCount: Int = 0
        private set
    /**
     * pickMode, maxFileSize, cameraOptions, maxPickImageCount and maxPickVideoCount have public
     * setters, so they can be assigned directly; the other fields here change only through their
     * chained setters or the Parcel constructor.
     */
    @PickMode
    var pickMode: Int = 101
    var maxFileSize: Long = 0
    var uiOptions: UIOptions? = null
        private set
    var style: Int = 0
        private set
    var showCamera = false
        private set
    /**
     * Null until set. The Parcel constructor assigns a new HashMap here, so an unparcelled
     * instance never holds null.
     */
    var selectedMediaMap: Map<Uri, Uri>? = null
        private set

    var cameraOptions: CameraOptions? = null

    var maxPickImageCount: Int = 0
    var maxPickVideoCount: Int = 0
    var videoMaxDuration: Int = 0
        private set
    var fastPick = false
        private set

    constructor()

    /**
     * Reads must mirror writeToParcel exactly, one call per field in the same order; adding or
     * reordering a field in only one of the two shifts every value read after it.
     */
    constructor(source: Parcel) {
        maxPickCount = source.readInt()
        pickMode = source.readInt()
        maxFileSize = source.readLong()
        uiOptions = source.readParcelable(UIOptions::class.java.classLoader)
        style = source.readInt()
        // Only the int 1 reads back as true; any other value gives false.
        showCamera = source.readInt() == 1
        selectedMediaMap = HashMap()
        // readMap fills the map it is given, which is why a fresh HashMap is assigned just before;
        // the class loader is passed so the Uri entries can be recreated.
        source.readMap((selectedMediaMap as HashMap<Uri, Uri>?)!!, javaClass.classLoader)
        cameraOptions = source.readParcelable(CameraOptions::class.java.classLoader)
        maxPickImageCount = source.readInt()
        maxPickVideoCount = source.readInt()
        videoMaxDuration = source.readInt()
        fastPick = source.readInt() == 1
    }

    /**
     * 0 means the parcelled data holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeInt(maxPickCount)
            writeInt(pickMode)
            writeLong(maxFileSize)
            // A null uiOptions or cameraOptions is allowed: writeParcelable records the null and
            // readParcelable gives null back.
            writeParcelable(uiOptions, flags)
            writeInt(style)
            writeInt(if (showCamera) 1 else 0)
            writeMap(selectedMediaMap)
            writeParcelable(cameraOptions, flags)
            writeInt(maxPickImageCount)
            writeInt(maxPickVideoCount)
            writeInt(videoMaxDuration)
            writeInt(if (fastPick) 1 else 0)
        }
    }


    /**
     * 设置最多可以同时选中的个数
     */
    fun setMaxPickerCount(maxPickCount: Int): MediaPickerOptions {
        this.maxPickCount = maxPickCount
        return this
    }

    /**
     * 设置相册模式
     *
     * @param pickMode 相册模式
     */
    fun setPickMode(pickMode: Int): MediaPickerOptions {
        this.pickMode = pickMode
        return this
    }

    fun setMaxFileSize(maxFileSize: Long): MediaPickerOptions {
        this.maxFileSize = maxFileSize
        return this
    }

    fun setVideoMaxDuration(videoMaxDuration: Int): MediaPickerOptions {
        this.videoMaxDuration = videoMaxDuration
        return this
    }

    /**
     * 设置最大可以同时选中的视频个数
     *
     * @param maxPickVideoCount 最大可以同时选中的视频个数
     */
    fun setMaxPickVideoCount(maxPickVideoCount: Int): MediaPickerOptions {
        // The per-type limits are held separately from maxPickCount, and this class does not check
        // them against each other or against any picked media.
        this.maxPickVideoCount = maxPickVideoCount
        return this
    }

    /**
     * 设置最大可以同时选中的图片个数
     *
     * @param maxPickImageCount 最大可以同时选中的图片个数
     */
    fun setMaxPickImageCount(maxPickImageCount: Int): MediaPickerOptions {
        this.maxPickImageCount = maxPickImageCount
        return this
    }

    /**
     * 允许开启相机,增加拍照键
     */
    fun setShowCamera(showCamera: Boolean): MediaPickerOptions {
        this.showCamera = showCamera
        return this
    }

    /**
     * 设置UI配置项
     *
     * @param uiOptions UI配置项
     * @return MediaPickerOptions
     */
    fun setUIOptions(uiOptions: UIOptions?): MediaPickerOptions {
        this.uiOptions = uiOptions
        return this
    }

    fun setStyle(@StyleRes style: Int): MediaPickerOptions {
        this.style = style
        return this
    }

    fun setCameraOptions(cameraOptions: CameraOptions?): MediaPickerOptions {
        this.cameraOptions = cameraOptions
        return this
    }

    /**
     * 设置已经选中的图片
     *
     * @param selectedMediaMap 已经选中的图片
     */
    fun setSelectedMediaUriMap(selectedMediaMap: HashMap<Uri, Uri>?): MediaPickerOptions {
        // The map is stored by reference, not copied, so later changes the caller makes to it show
        // through until the object is parcelled.
        this.selectedMediaMap = selectedMediaMap
        return this
    }

    /**
     * 设置已经选中的图片
     *
     * @param selectedMediaMap 已经选中的图片
     */
    @Deprecated("为支持android10,请使用setSelectedMediaUriMap")
    fun setSelectedMediaMap(selectedMediaMap: HashMap<String, String>?): MediaPickerOptions {
        // A null argument gives an empty map rather than null. Each String key and its value
        // become Uris through Uri.parse, keeping their pairing. The keys are copied into a list
        // before the loop, and values are read from the same map with get.
        val thisSelectedMediaMap: HashMap<Uri, Uri> = HashMap()
        selectedMediaMap?.apply {
            val keys = keys.toMutableList()
            for (key in keys) {
                val uri = Uri.parse(key)
                val uri1 = Uri.parse(get(key))
                thisSelectedMediaMap.put(uri, uri1)
            }
        }
        this.selectedMediaMap = thisSelectedMediaMap
        return this
    }

    fun setFastPick(fastPick: Boolean): MediaPickerOptions {
        this.fastPick = fastPick
        return this
    }

    /**
     * Appearance settings parcelled inside MediaPickerOptions. Every field starts at 0 or null
     * until its setter runs or the Parcel constructor fills it.
     */
    open class UIOptions : Parcelable {
        var colorAccent: Int = 0
        var finishPickButtonText: String? = null

        var pickedIconResId: Int = 0
        var unPickedIconResId: Int = 0
        var originIconResId: Int = 0
        var notOriginIconResId: Int = 0
        var previewPickedIconResId: Int = 0
        var previewUnPickedIconResId: Int = 0
        var folderSelectedIconResId: Int = 0
        var titleBarBgResId = 0

        constructor()

        /**
         * Same ordering rule as the outer Parcel constructor: ten reads matching the ten writes in
         * writeToParcel.
         */
        constructor(source: Parcel) {
            colorAccent = source.readInt()
            finishPickButtonText = source.readString()
            pickedIconResId = source.readInt()
            unPickedIconResId = source.readInt()
            originIconResId = source.readInt()
            notOriginIconResId = source.readInt()
            previewPickedIconResId = source.readInt()
            previewUnPickedIconResId = source.readInt()
            folderSelectedIconResId = source.readInt()
            titleBarBgResId = source.readInt()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            with(dest) {
                writeInt(colorAccent)
                // A null button text is written as null, and readString gives null back, so the
                // text can stay unset after unparcelling.
                writeString(finishPickButtonText)
                writeInt(pickedIconResId)
                writeInt(unPickedIconResId)
                writeInt(originIconResId)
                writeInt(notOriginIconResId)
                writeInt(previewPickedIconResId)
                writeInt(previewUnPickedIconResId)
                writeInt(folderSelectedIconResId)
                writeInt(titleBarBgResId)
            }
        }

        /**
         * 设置主题色
         *
         * @param colorAccent 图文风格色
         * @return UIOptions
         */
        fun setColorAccent(@ColorInt colorAccent: Int): UIOptions {
            this.colorAccent = colorAccent
            return this
        }

        /**
         * 设置完成按钮的文字
         *
         * @param finishPickButtonText 完成按钮的文字
         * @return UIOptions
         */
        fun setFinishPickButtonText(finishPickButtonText: String?): UIOptions {
            this.finishPickButtonText = finishPickButtonText
            return this
        }

        /**
         * 设置标题栏背景
         *
         * @param titleBarBg 标题栏背景
         * @return UIOptions
         */
        fun setTitleBarBg(titleBarBg: Drawable?): UIOptions {
            // The drawable is not kept in this object, so it is not written to the Parcel and does
            // not reach an instance rebuilt from one.
            DataTransfer.setTitleBarBg(titleBarBg)
            return this
        }

        /**
         * @param titleBarBgResId 标题栏背景
         * @return UIOptions
         */
        fun setTitleBarBgResId(titleBarBgResId: Int): UIOptions {
            // Unlike setTitleBarBg, this value is stored as a resource id and parcelled.
            this.titleBarBgResId = titleBarBgResId
            return this
        }

        /**
         * 设置选中了的图片的图标
         *
         * @param pickedIconResId 选中了的图片的图标
         * @return UIOptions
         */
        fun setPickedIconResId(pickedIconResId: Int): UIOptions {
            this.pickedIconResId = pickedIconResId
            return this
        }

        /**
         * 设置没有选中图片的图标
         *
         * @param unPickedIconResId 没有选中图片的图标
         * @return UIOptions
         */
        fun setUnPickedIconResId(unPickedIconResId: Int): UIOptions {
            this.unPickedIconResId = unPickedIconResId
            return this
        }

        /**
         * 设置选中了的原图图标
         *
         * @param originIconResId 选中了的原图图标
         * @return UIOptions
         */
        fun setOriginIconResId(originIconResId: Int): UIOptions {
            this.originIconResId = originIconResId
            return this
        }

        /**
         * 设置没有选中原图图标
         *
         * @param notOriginIconResId 没有选中原图图标
         * @return UIOptions
         */
        fun setNotOriginIconResId(notOriginIconResId: Int): UIOptions {
            this.notOriginIconResId = notOriginIconResId
            return this
        }

        /**
         * 设置选中了的预览界面图片的图标
         *
         * @param previewPickedIconResId 预览界面图片的图标
         * @return UIOptions
         */
        fun setPreviewPickedIconResId(previewPickedIconResId: Int): UIOptions {
            this.previewPickedIconResId = previewPickedIconResId
            return this
        }

        /**
         * 设置没有选中预览界面图片的图标
         *
         * @param previewUnPickedIconResId 预览界面图片的图标
         * @return UIOptions
         */
        fun setPreviewUnPickedIconResId(previewUnPickedIconResId: Int): UIOptions {
            this.previewUnPickedIconResId = previewUnPickedIconResId
            return this
        }

        /**
         * 设置选中了的文件夹的图标
         *
         * @param folderSelectedIconResId 选中了的文件夹的图标
         * @return UIOptions
         */
        fun setFolderSelectedIconResId(folderSelectedIconResId: Int): UIOptions {
            this.folderSelectedIconResId = folderSelectedIconResId
            return this
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<UIOptions> = object : Parcelable.Creator<UIOptions> {
                override fun createFromParcel(source: Parcel): UIOptions {
                    return UIOptions(source)
                }

                override fun newArray(size: Int): Array<UIOptions?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    companion object {
        /**
         * Plays the same role for the outer class; newArray returns an array of nulls for the
         * caller to fill.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<MediaPickerOptions> = object : Parcelable.Creator<MediaPickerOptions> {
            override fun createFromParcel(source: Parcel): MediaPickerOptions {
                return MediaPickerOptions(source)
            }

            override fun newArray(size: Int): Array<MediaPickerOptions?> {
                return arrayOfNulls(size)
            }
        }
    }
}
