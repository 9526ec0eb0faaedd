/*
 * Holds stateless helpers for the file picker. They turn a FileItem into a selection item with a
 * content URI from WidgetProvider, or into a breadcrumb entry, and build the breadcrumb chain for
 * a path under a root. Others format dates and the total size of a selection, show a confirm
 * dialog that opens a file in another app, and fill unset picker options from defaults.
 * LoadFileListTask uses getFileDate for item dates.
 */
package com.dallalix.widget.filepicker.util

import android.content.Context
import android.net.Uri
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.View
import com.dallalix.util.AppUtil
import com.dallalix.widget.R
import com.dallalix.widget.WidgetLibSetting
import com.dallalix.widget.WidgetProvider
import com.dallalix.widget.dialog.ConfirmDialog
import com.dallalix.widget.filepicker.bean.BreadBean
import com.dallalix.widget.filepicker.bean.FileItem
import com.dallalix.widget.filepicker.bean.FilePickerItem
import com.dallalix.widget.filepicker.bean.FilePickerOptions
import com.dallalix.widget.filepicker.bean.Folder
import com.dallalix.widget.filepicker.bean.TabTypeEnum
import com.dallalix.widget.mediapicker.Util
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

object FilePickerUtil {

    /**
     * 对应文件夹在列表中是否存在
     * @param folders 列表
     * @param dirName 文件夹名
     * @return 存在则为其索引，不存在为-1
     */
    @JvmStatic
    fun hasDir(folders: ArrayList<Folder>, dirName: String): Int {
        // Scans the list in order and returns the first match, so if two folders share a name the
        // earlier index wins.
        folders.forEachIndexed { i, folder ->
            if (folder.name == dirName)
                return i
        }
        return -1
    }

    /**
     * 是否已选择该文件
     * @param path 文件路径
     * @param selectedList 列表
     * @return Boolean
     */
    fun isSelected(path: String, selectedList: ArrayList<FilePickerItem>?): Boolean = selectedList?.any { path == it.path } ?: false

    /**
     * AppUtil.getApp() must be non-null here, or the !! throws. The size is read from the file at
     * call time, not from the FileItem.
     */
    fun fileItemToMedia(fileItem: FileItem): FilePickerItem = FilePickerItem(fileItem.name, fileItem.file.absolutePath, WidgetProvider.getUriForFile(AppUtil.getApp()!!, fileItem.file), fileItem.file.length())

    fun fileItemToBreadBean(fileItem: FileItem): BreadBean {
        val bean = BreadBean()
        bean.path = fileItem.file.absolutePath
        bean.name = fileItem.name
        return bean
    }

    /**
     * This root breadcrumb gets a name but no path.
     */
    fun getFixRootBreadBean(): BreadBean {
        val bean = BreadBean()
        bean.name = "存储设备"
        return bean
    }

    /**
     * For rootPath "/sdcard/" and curFolder "/sdcard/Download/a" this returns Download at
     * /sdcard/Download, then a at /sdcard/Download/a. It returns an empty list when curFolder is
     * the root itself or is not under it.
     */
    fun getBreadBeanListFromPath(curFolder: String, rootPath: String): ArrayList<BreadBean> {
        var rawRootPath = rootPath
        rootPath.endsWith("/")
        // A trailing separator is removed so that "/sdcard/" and "/sdcard" give the same result.
        if (rootPath.endsWith(File.separator))
            rawRootPath = rootPath.substring(0, rootPath.length - 1)
        val list = arrayListOf<BreadBean>()

        // The separator is appended before the comparison so that a sibling such as "/sdcard2"
        // does not count as being under "/sdcard".
        if (curFolder.startsWith(rawRootPath + File.separator)) {
            val rawPath = curFolder.substring(rawRootPath.length)
            // rawPath begins with a separator, so the first piece is empty and is skipped below,
            // as are empty pieces from doubled separators.
            val pathArray = rawPath.split(File.separator)
            var everyPath = rawRootPath
            pathArray.forEach {
                if (it.isNotEmpty()) {
                    val bean = BreadBean()
                    bean.name = it
                    // Separators are appended one piece at a time, so each crumb's path ends at
                    // its own segment.
                    everyPath += File.separator + it
                    bean.path = everyPath
                    list.add(bean)
                }
            }
        }

        return list
    }

    /**
     * 转化文件日期
     * @param value 毫秒值，为null值则返回空字符串
     * @return 格式化为yyyy-MM-dd HH:mm的字符串
     */
    @JvmStatic
    fun getFileDate(value: Long?): String = if (value == null) "" else SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(value))

    /**
     * Adds up the stored sizes of the selected items. An empty list formats a size of 0.
     */
    fun getSelectedSumFormatSize(selectedList: ArrayList<FilePickerItem>): String {
        var size = 0L
        selectedList.forEach {
            size += it.size
        }
        return com.dallalix.util.FileUtil.formatByteSize(size)
    }

    fun showOpenFileDialog(fragment: Fragment, fileItem: FileItem) {
        // Builds the content URI the same way as fileItemToMedia, so it needs a non-null app as
        // well.
        showOpenFileDialog(fragment, fileItem.file.absolutePath, WidgetProvider.getUriForFile(AppUtil.getApp()!!, fileItem.file))
    }

    fun showOpenFileDialog(fragment: Fragment, path: String, uri: Uri) {
        ConfirmDialog.Builder()
            .btnAlignRight(false)
            .title(fragment.getString(R.string.lib_filepicker_open_other_app))
            .msg(String.format(fragment.getString(R.string.lib_filepicker_locate), path))
            .msgTextGravity(Gravity.LEFT)
            .negativeBtnText(fragment.getString(R.string.lib_filepicker_cancel))
            .positiveBtnText(fragment.getString(R.string.lib_filepicker_open))
            .msgTextGravity(Gravity.CENTER)
            .onPositiveClickListener(View.OnClickListener {
                // If the fragment is no longer attached to an activity, clicking the button does
                // nothing.
                fragment.activity?.apply {
                    // A result of -1 from openFile shows the cannot-open toast.
                    // openFile takes the type from a file name's extension, so it gets the path
                    if (Util.openFile(uri, this, path) == -1) {
                        WidgetLibSetting.widgetLibUiUnified.showToast(this.applicationContext, R.string.lib_filepicker_cannot_open)
                    }
                }

            })
            .build()
            .show(fragment)
    }

    /**
     * The defaults are five tabs starting with storage, an accent color from lib_primary, and a
     * single pick.
     */
    fun getDefaultFilePickerOptions(context: Context): FilePickerOptions {
        val default = FilePickerOptions()
        default.setVisibleTabs(arrayListOf(TabTypeEnum.STORAGE,
            TabTypeEnum.DOCUMENT,
            TabTypeEnum.COMPRESS,
            TabTypeEnum.AUDIO,
            TabTypeEnum.APK))
        default.setColorAccent(ContextCompat.getColor(context, R.color.lib_primary))
        default.setFinishPickButtonText("确定")
        default.setMaxPickerCount(1)
        return default
    }

    /**
     * Changes the custom options in place and returns that same object. Zero, null or empty values
     * count as unset and are replaced by the default, so a caller cannot keep 0 for the max pick
     * count, accent color or title bar background. For example, a max pick count of 0 becomes 1
     * with the standard defaults.
     */
    fun mergeFilePickerOptions(customFilePickerOptions: FilePickerOptions, default: FilePickerOptions): FilePickerOptions {
        if (customFilePickerOptions.getColorAccent() == 0) {
            customFilePickerOptions.setColorAccent(default.getColorAccent())
        }
        if (customFilePickerOptions.getFinishPickButtonText().isNullOrEmpty()) {
            customFilePickerOptions.setFinishPickButtonText(default.getFinishPickButtonText())
        }
        if (customFilePickerOptions.maxPickCount == 0) {
            customFilePickerOptions.setMaxPickerCount(default.maxPickCount)
        }
        if (customFilePickerOptions.getTitleBarBgResId() == 0) {
            customFilePickerOptions.setTitleBarBgResId(default.getTitleBarBgResId())
        }
        if (customFilePickerOptions.visibleTabs.isNullOrEmpty()) {
            customFilePickerOptions.setVisibleTabs(default.visibleTabs)
        }
        return customFilePickerOptions
    }
}
