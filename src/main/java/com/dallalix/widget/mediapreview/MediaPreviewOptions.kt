/*
 * Builds the settings for a media preview screen through chained setters that each return the same
 * object, and carries them through a Parcel. Only uiOptions, style and currentPreviewIndex are
 * written to the Parcel. The media list and the title bar drawable go to DataTransfer instead and
 * are not kept in this object.
 */
package com.dallalix.widget.mediapreview

import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.ColorInt
import android.support.annotation.StyleRes
import com.dallalix.widget.mediapicker.data.DataTransfer

/**
 * 媒体预览配置参数
 */
open class MediaPreviewOptions() : Parcelable {

    companion object {

        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<MediaPreviewOptions> = object : Parcelable.Creator<MediaPreviewOptions> {

            override fun createFromParcel(source: Parcel): MediaPreviewOptions = MediaPreviewOptions(source)

            override fun newArray(size: Int): Array<MediaPreviewOptions?> = arrayOfNulls(size)
        }
    }

    var uiOptions: UIOptions? = null
        private set

    var style: Int = 0
        private set

    var currentPreviewIndex: Int = 0
        private set

    /**
     * The list is passed to DataTransfer and not stored here, so writeToParcel does not write it
     * and the Parcel constructor cannot restore it.
     */
    fun setMediaList(mediaList: ArrayList<MediaItem>): MediaPreviewOptions {
        DataTransfer.setPreviewMediaList(mediaList)

        return this
    }

    /**
     * No range check is done against the media list, which this object does not hold.
     */
    fun setCurrentPreviewIndex(currentPreviewIndex: Int): MediaPreviewOptions {
        this.currentPreviewIndex = currentPreviewIndex

        return this
    }

    fun setUIOptions(uiOptions: UIOptions?): MediaPreviewOptions {
        this.uiOptions = uiOptions

        return this
    }

    fun setStyle(@StyleRes style: Int): MediaPreviewOptions {
        this.style = style

        return this
    }

    open class UIOptions() : Parcelable {

        companion object {

            @Suppress("unused")
            @JvmField
            val CREATOR: Parcelable.Creator<UIOptions> = object : Parcelable.Creator<UIOptions> {

                override fun createFromParcel(source: Parcel): UIOptions = UIOptions(source)

                override fun newArray(size: Int): Array<UIOptions?> = arrayOfNulls(size)
            }
        }

        var colorAccent: Int = 0

        var titleBarBgResId: Int = 0

        fun setColorAccent(@ColorInt colorAccent: Int): UIOptions {
            this.colorAccent = colorAccent

            return this
        }

        /**
         * Like the media list, the drawable goes only to DataTransfer and is not parceled.
         * titleBarBgResId is the field that is parceled.
         */
        fun setTitleBarBg(titleBarBg: Drawable?): UIOptions {
            DataTransfer.setTitleBarBg(titleBarBg)

            return this
        }

        fun setTitleBarBgResId(titleBarBgResId: Int): UIOptions {
            this.titleBarBgResId = titleBarBgResId

            return this
        }

        /**
         * The reads must follow the same order as writeToParcel: colorAccent first, then
         * titleBarBgResId.
         */
        constructor(source: Parcel) : this() {
            colorAccent = source.readInt()
            titleBarBgResId = source.readInt()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            with(dest) {
                writeInt(colorAccent)
                writeInt(titleBarBgResId)
            }
        }
    }

    constructor(source: Parcel) : this() {
        // This reads the nested options that writeParcelable wrote, and it may yield null if
        // uiOptions was never set.
        uiOptions = source.readParcelable(UIOptions.javaClass.classLoader)
        style = source.readInt()
        currentPreviewIndex = source.readInt()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The Parcel constructor reads the fields back in this exact order, so both places must change
     * together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeParcelable(uiOptions, flags)
            writeInt(style)
            writeInt(currentPreviewIndex)
        }
    }
}
