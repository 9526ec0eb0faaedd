/*
 * Builder-style picker configuration that travels between screens as a Parcelable. Each setter
 * stores a value and returns this, so calls can be chained before the object is parceled. The
 * parcel constructor reads fields back in exactly the order writeToParcel writes them. The
 * Drawable title bar background is the one setting kept outside this object, in DataTransfer. The
 * companion also offers lazily built arrays of file suffixes grouped by kind, in the form
 * setStorageFilesTypes takes.
 */
package com.dallalix.widget.filepicker.bean

import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.ColorInt
import com.dallalix.widget.mediapicker.data.DataTransfer
import kotlin.jvm.JvmField

open class FilePickerOptions() : Parcelable {

    /**
     * Anyone can read this, but it changes only through setMaxPickerCount or when read back from a
     * parcel.
     */
    var maxPickCount: Int = 0
        private set
    private var colorAccent: Int = 0
    private var titleBarBgResId: Int = 0
    /**
     * -1 is the value used when no theme has been set.
     */
    private var titleBarTheme: Int = -1
    private var finishPickButtonText: String? = null
    var visibleTabs: List<TabTypeEnum>? = null
        private set
    var storageFilesTypes: List<String>? = null
        private set

    /**
     * The order must mirror writeToParcel, since reordering either side shifts every later field.
     * Both lists come back as new ArrayLists filled from the parcel.
     */
    constructor(source: Parcel) : this() {
        maxPickCount = source.readInt()
        visibleTabs = ArrayList<TabTypeEnum>().apply { source.readList(this, TabTypeEnum.CREATOR.javaClass.classLoader) }
        storageFilesTypes = ArrayList<String>().apply { source.readList(this, String.javaClass.classLoader) }
        colorAccent = source.readInt()
        titleBarBgResId = source.readInt()
        finishPickButtonText = source.readString()
        titleBarTheme = source.readInt()
    }

    fun getColorAccent() = colorAccent

    fun getTitleBarBgResId() = titleBarBgResId

    fun getTitleBarTheme() = titleBarTheme

    fun getFinishPickButtonText() = finishPickButtonText

    /**
     * 设置可见的多媒体大Tab页面
     * @param tabTypeEnums
     */
    fun setVisibleTabs(vararg tabTypeEnums: TabTypeEnum): FilePickerOptions {
        // The spread copies the vararg array into a new list, so later changes to the caller's
        // array do not reach it.
        visibleTabs = listOf(*tabTypeEnums)
        return this
    }

    /**
     * 设置可见的多媒体大Tab页面
     * @param tabTypeEnums
     */
    fun setVisibleTabs(tabTypeEnums: List<TabTypeEnum>?): FilePickerOptions {
        // Stores the caller's list reference as given, and null is accepted.
        visibleTabs = tabTypeEnums
        return this
    }

    /**
     * 设置存储FileItem种类的后缀名,如".png"
     */
    fun setStorageFilesTypes(fileType: List<String>?): FilePickerOptions {
        this.storageFilesTypes = fileType
        return this
    }

    /**
     * 设置存储FileItem种类的后缀名,如".png"
     * @param fileType
     */
    fun setStorageFilesTypes(vararg fileType: String): FilePickerOptions {
        this.storageFilesTypes = listOf(*fileType)
        return this
    }

    fun setMaxPickerCount(maxPickCount: Int): FilePickerOptions {
        this.maxPickCount = maxPickCount
        return this
    }

    /**
     * 设置主颜色
     * @param colorAccent 颜色值
     */
    fun setColorAccent(@ColorInt colorAccent: Int): FilePickerOptions {
        this.colorAccent = colorAccent
        return this
    }

    /**
     * @param colorAccent 颜色值,写入主颜色
     */
    fun setTitleBarBg(@ColorInt colorAccent: Int): FilePickerOptions {
        this.colorAccent = colorAccent
        return this
    }

    /**
     * 设置标题栏主题,默认-1
     */
    fun setTitleBarTheme(theme: Int): FilePickerOptions {
        this.titleBarTheme = theme
        return this
    }

    /**
     * 以Drawable的形式设置标题栏背景
     * @param titleBarBg
     */
    fun setTitleBarBg(titleBarBg: Drawable?): FilePickerOptions {
        // The drawable is kept in DataTransfer instead of a field here, so it is not part of the
        // parcel.
        DataTransfer.setTitleBarBg(titleBarBg)
        return this
    }

    /**
     * 以资源id形式设置标题栏背景
     * @param titleBarBgResId
     */
    fun setTitleBarBgResId(titleBarBgResId: Int): FilePickerOptions {
        this.titleBarBgResId = titleBarBgResId
        return this
    }

    fun setFinishPickButtonText(finishPickButtonText: String?): FilePickerOptions {
        this.finishPickButtonText = finishPickButtonText
        return this
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes seven values; any field added here needs a matching read at the same position in the
     * parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(maxPickCount)
        dest.writeList(visibleTabs)
        dest.writeList(storageFilesTypes)
        dest.writeInt(colorAccent)
        dest.writeInt(titleBarBgResId)
        dest.writeString(finishPickButtonText)
        dest.writeInt(titleBarTheme)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FilePickerOptions> = object : Parcelable.Creator<FilePickerOptions> {
            override fun createFromParcel(source: Parcel): FilePickerOptions {
                return FilePickerOptions(source)
            }

            override fun newArray(size: Int): Array<FilePickerOptions?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Word文档类型
         */
        val WORD_GROUP by lazy { arrayOf(".doc", ".docx", ".wps") }
        /**
         * Excel文档类型
         */
        val EXCEL_GROUP by lazy { arrayOf(".xls", ".xlsx") }
        /**
         * PPT文档类型
         */
        val PPT_GROUP by lazy { arrayOf(".ppt", ".pptx") }
        /**
         * 文档类型
         */
        val DOCUMENT_GROUP by lazy {
            // Spreads the three office groups, which forces their lazy creation, then appends
            // three more suffixes; every entry is lowercase with a leading dot.
            arrayOf(*WORD_GROUP, *EXCEL_GROUP, *PPT_GROUP, ".pdf", ".wps", ".txt")
        }
        /**
         * 音频类型
         */
        val AUDIO_GROUP by lazy { arrayOf(".amr", ".mpga", ".mp3", ".m4a", ".wav", ".wmv", ".wma") }
        /**
         * 压缩包类型
         */
        val COMPRESS_GROUP by lazy {
            // Each suffix includes the leading dot, for example ".zip", matching the form
            // setStorageFilesTypes expects.
            arrayOf(".zip", ".rar", ".tar", ".tgz", ".gz", ".gtar", ".z", ".7z", ".jar")
        }
    }
}
