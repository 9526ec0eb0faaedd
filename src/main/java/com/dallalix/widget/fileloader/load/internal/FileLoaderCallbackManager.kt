/*
 * Keeps one LiveData per download key so that loader events reach every lifecycle-bound callback
 * for that key. The loader pushes LoadInfo through getOnLoadCallbackAdapter, and the LiveData
 * hands it to each FileLoaderObserver, which maps the state to a LoadCallback method. Either side
 * creates the entry on demand, and a finished load drops it only when no observers remain.
 */
package com.dallalix.widget.fileloader.load.internal

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.os.Looper

import com.dallalix.widget.fileloader.load.LoadCallback
import com.dallalix.widget.fileloader.load.bean.LoadInfo
import com.dallalix.widget.fileloader.load.bean.StateEnum
import com.dallalix.widget.fileloader.load.internal.FileLoaderManager.OnLoadCallbackAdapter

class FileLoaderCallbackManager {

    /**
     * Shared by registerCallback and getOnLoadCallbackAdapter so that the observers and the loader
     * always get the same LiveData instance for a key.
     */
    private val mutableMap = mutableMapOf<String, FileLoaderLiveData<LoadInfo>>()

    fun registerCallback(key: String, owner: LifecycleOwner, loadCallback: LoadCallback) {
        var liveData = mutableMap[key]
        if (liveData == null) {
            liveData = FileLoaderLiveData()
        }
        mutableMap[key] = liveData
        // Because FileLoaderLiveData.observe first removes the owner's observers, registering
        // again from the same owner replaces its earlier callback.
        liveData.observe(owner, FileLoaderObserver(loadCallback))
    }

    fun onFileLoaderFinish(key: String) {
        removeLivedata(key)
    }

    fun getOnLoadCallbackAdapter(key: String): OnLoadCallbackAdapter<LoadInfo> {
        var liveData = mutableMap[key]
        if (liveData == null) {
            liveData = FileLoaderLiveData()
        }
        mutableMap[key] = liveData
        return liveData
    }

    private fun removeLivedata(key: String) {
        val liveData = mutableMap[key]
        // The entry is kept while an observer is attached, so later events for the key still reach
        // that observer.
        if (liveData != null && !liveData.hasObservers()) {
            mutableMap.remove(key)
        }
    }


    class FileLoaderLiveData<D> : MutableLiveData<D>(), OnLoadCallbackAdapter<D> {
        override fun onLoadCallback(loadInfo: D) {
            // setValue is only allowed on the main thread. From other threads postValue is used,
            // and it may deliver only the latest of several quick posts.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                setValue(loadInfo)
            } else {
                postValue(loadInfo)
            }

        }

        override fun onActive() {
            super.onActive()
        }

        override fun setValue(value: D) {
            // A previous LoadInfo that is replaced by a different one gets recycle called on it
            // before the new value is stored.
            if (getValue() != value) {
                (getValue() as LoadInfo?)?.recycle()
            }
            super.setValue(value)
        }

        override fun observe(owner: LifecycleOwner, observer: Observer<D>) {
            // This leaves each owner with at most one observer per key.
            removeObservers(owner)
            super.observe(owner, observer)
        }


    }


    class FileLoaderObserver(var loadCallback: LoadCallback) : Observer<LoadInfo> {
        override fun onChanged(data: LoadInfo?) {
            if (data != null) {
                when (data.state) {
                    StateEnum.SUCCESS -> {
                        // A SUCCESS without a file dispatches nothing.
                        data.file?.let {
                            loadCallback.onLoadSuccess(data.key, it, data.fromDownload)
                        }
                    }
                    StateEnum.ERROR -> {
                        loadCallback.onLoadFail(data.key, data.netRespCode, data.exception)

                    }
                    StateEnum.LOADING -> {
                        // A missing content length becomes 1 here, so 2048 bytes of unknown length
                        // reports (2048, 1). The STOP branch uses 0 instead.
                        loadCallback.onLoadProgress(data.key, data.bytesWritten ?: 0, data.contentLength ?: 1)
                    }
                    StateEnum.STOP -> {
                        loadCallback.onLoadStop(data.key, data.bytesWritten ?: 0, data.contentLength ?: 0)

                    }
                }
            }
        }

    }

}
