/*
 * The single entry point of the file loader: loadFile hands out a new RequestBuilder, while the
 * stop and cache calls pass straight to FileLoaderManager. setAccentColor writes a static on
 * FileFragment and returns the object for chaining. openFileOrDetail asks the manager for a stored
 * file and either opens it or pushes a FileFragment built from the request.
 */
package com.dallalix.widget.fileloader

import android.support.annotation.ColorInt
import android.support.v4.app.FragmentManager

import com.dallalix.widget.R
import com.dallalix.widget.fileloader.load.Request
import com.dallalix.widget.fileloader.load.RequestBuilder
import com.dallalix.widget.fileloader.load.bean.FileRequestInfo
import com.dallalix.widget.fileloader.load.internal.FileLoaderManager
import com.dallalix.widget.fileloader.ui.FileFragment
import com.dallalix.widget.util.Utils

object FileLoader {

     fun setAccentColor(@ColorInt colorInt: Int):FileLoader{
        // A process-wide static, not a per-request setting, read from FileFragment.
        FileFragment.ACCENT_COLOR = colorInt
         return this
     }

    @JvmStatic
    fun loadFile() = RequestBuilder()


    /**
     * 停止下载，可用于下载界面退出时停止下载
     *
     * @param key  task key
     */
    @JvmStatic
    fun stopLoad(key:String) {
        FileLoaderManager.stopLoad(key)
    }

    /**
     * 停止下载，可用于下载界面退出时停止下载
     *
     * @param request load request
     */
    @JvmStatic
    fun stopLoad(request: Request) {
        // Same as the string overload, using the request's key.
        FileLoaderManager.stopLoad(request.key)
    }

    /**
     * 清除本地缓存的文件
     */
    @JvmStatic
    fun clearCache() {
        FileLoaderManager.clearCache()
    }


    // ------------------- 以下方法为简单的开发过程常用的快捷方法 -------------------
    /**
     *  只用于开发过程使用，简单打开一个已下载的文件或简单打开文件列表界面
     */
    @JvmStatic
    fun openFileOrDetail(request: Request, fileName: String, fragmentManager: FragmentManager) {
        val fileRequestInfo = FileRequestInfo(request).fileName(fileName)
        val file = FileLoaderManager.getFile(request)
        // A non-null file is opened directly and no screen is shown.
        if (file != null) {
            Utils.openFile(file, fileName)
        } else {
            val fragment = FileFragment.newInstance(fileRequestInfo)
            // The fragment is added over android.R.id.content with a back-stack entry, so Back
            // removes it; the same slide animations serve enter, exit and pop. Plain commit is
            // used, so state loss is not allowed here.
            fragmentManager.beginTransaction()
                .addToBackStack("fileloader")
                .setCustomAnimations(R.anim.lib_slide_right_in, R.anim.lib_slide_right_out,
                    R.anim.lib_slide_right_in, R.anim.lib_slide_right_out)
                .add(android.R.id.content, fragment, "fileloader")
                .commit()
        }
    }
}
