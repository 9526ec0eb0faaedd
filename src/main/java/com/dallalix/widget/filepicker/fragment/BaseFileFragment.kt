/*
 * Base fragment for the file picker pages. In onCreate it reads a file-type code from its
 * arguments. It also tracks whether the user can see it and keeps a pick listener that subclasses
 * reach through NIFilePickListener.
 */
package com.dallalix.widget.filepicker.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import com.dallalix.widget.filepicker.listener.IFilePickListener

open class BaseFileFragment : Fragment() {
    protected var THIS_FILE_TYPE = 103

    protected val NIFilePickListener: IFilePickListener?
        get() = nIFilePickListener

    private var visible: Boolean = false
    private var nIFilePickListener: IFilePickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Replaces the default 103 only when arguments exist; a missing "fileType" key yields
            // 0 from getInt.
            THIS_FILE_TYPE = it.getInt("fileType")
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (userVisibleHint) {
            visible = true
            onVisible()
        } else {
            visible = false
            onInvisible()
        }
    }

    open fun onVisible() {
    }

    protected fun onInvisible() {

    }

    fun setFilePickListener(filePickListener: IFilePickListener) {
        this.nIFilePickListener = filePickListener
    }
}
