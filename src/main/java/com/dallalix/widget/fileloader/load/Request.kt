/*
 * Makes a request act as a cache key whose string comes from FileLoaderManager, and starts or
 * listens to its load through that manager for a lifecycle owner.
 */
package com.dallalix.widget.fileloader.load

import android.arch.lifecycle.LifecycleOwner
import com.dallalix.widget.fileloader.cache.Key
import com.dallalix.widget.fileloader.load.internal.FileLoaderManager

/**
 * 本质就是一个[Key]
 */
abstract class Request : Key {

    final override val key: String
        get() = FileLoaderManager.getKey(this)

    /**
     * [LoadCallback.onNeedWait]
     */
    fun startLoad(owner: LifecycleOwner, listener: LoadCallback?) {
        FileLoaderManager.load(owner, this, listener)
    }

    /**
     * [LoadCallback.onNeedWait]处需要调用此函数
     */
    fun listen(owner: LifecycleOwner, listener: LoadCallback?) : String{
        // Same call as startLoad with the extra flag set to true; the key is returned so the
        // caller can match later callbacks.
        FileLoaderManager.load(owner, this, listener, true)
        return key
    }
}
