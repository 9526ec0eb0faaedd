/*
 * Coordinates cached file downloads through a single shared object. A load first checks the disk
 * cache. On a miss it attaches the callback to the key's LiveData and starts a download only if
 * none is running for the key and fewer than five are in flight. A download resumes from the
 * partial file's length, streams into the disk cache, and InnerLoadCallbackImpl turns its events
 * into LoadInfo messages. nLoadHandlerMap holds the running downloads and is shared by load,
 * stopLoad, clearCache and the inner callback.
 */
package com.dallalix.widget.fileloader.load.internal

import android.arch.lifecycle.LifecycleOwner
import android.os.Looper
import android.support.annotation.MainThread

import com.dallalix.util.AppUtil
import com.dallalix.util.executor.KdExecutorsFactory
import com.dallalix.widget.fileloader.cache.DiskCache
import com.dallalix.widget.fileloader.cache.DiskLruCacheWrapper
import com.dallalix.widget.fileloader.cache.Key
import com.dallalix.widget.fileloader.load.LoadCallback
import com.dallalix.widget.fileloader.load.Request
import com.dallalix.widget.fileloader.load.bean.LoadInfo
import com.dallalix.widget.fileloader.load.data.DataFetcher
import com.dallalix.widget.fileloader.load.data.LoadHandler
import com.dallalix.widget.fileloader.load.http.HttpException
import com.dallalix.widget.fileloader.load.http.HttpRequest
import com.dallalix.widget.fileloader.load.http.HttpStreamWritter
import com.dallalix.widget.fileloader.load.http.OkHttpBreakpointInputStream
import com.dallalix.widget.fileloader.load.http.OkHttpUrlLoader

import java.io.File

object FileLoaderManager {

    const val DEFAULT_DISK_CACHE_DIR = "file_manager_disk_cache"
    /**
     * 1024 * 1024 * 300 = 314,572,800 bytes, i.e. 300 MiB.
     */
    const val DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 300L
    private var fileLoaderCallbackManager = FileLoaderCallbackManager()

    private lateinit var diskCache: DiskCache
    /**
     * Running downloads by key. Its size caps concurrency, and InnerLoadCallbackImpl removes an
     * entry on success, failure or cancel.
     */
    private var nLoadHandlerMap = mutableMapOf<String, LoadHandler>()


    init {

        diskCache = DiskLruCacheWrapper.create(File(AppUtil.getApp()?.cacheDir,
            DEFAULT_DISK_CACHE_DIR), DEFAULT_DISK_CACHE_SIZE)
    }

    fun getKey(request: Request): String {
        return diskCache.getKey(request)
    }

    fun getFile(request: Request): File? {
        return diskCache.get(request)
    }

    /**
     * Never starts a download. It joins a running one, or, if none is running, the callback gets a
     * STOP carrying the partial file's progress.
     */
    @MainThread
    fun listen(owner: LifecycleOwner, request: Request, callback: LoadCallback?) {
        load(owner, request, callback, true)
    }

    @MainThread
    fun load(owner: LifecycleOwner,
             request: Request,
             callback: LoadCallback?,
             onlyListen: Boolean = false) {


        val file = loadFromCache(request)
        // Without a callback a cached file is still delivered through the load path
        if (file != null && callback != null) {
            callback.onLoadSuccess(getKey(request), file, false)

        } else {
            val keyStr = (this.diskCache as DiskLruCacheWrapper).getKey(request)

            callback?.let {
                fileLoaderCallbackManager.registerCallback(keyStr, owner, it)
            }
            // An existing handler means a download for this key is already running, so the new
            // callback only joins its LiveData.
            var loadHandler = nLoadHandlerMap[keyStr]
            if (loadHandler == null) {


                if (onlyListen) {
                    callback?.let {
                        callbackOnLoadStop(keyStr, it)
                    }
                } else {

                    // With five handlers running, a sixth load gets onNeedWait and stores no
                    // handler, so a later stopLoad on it reports STOP.
                    if (checkLoadMax()) {
                        loadHandler = loadAsync(request, InnerLoadCallbackImpl(keyStr))
                    } else {
                        callback?.onNeedWait(getKey(request))
                    }
                }
            }
            // loadAsync returns null when the file turned out to be cached (success is already
            // delivered), so nothing is stored.
            loadHandler?.let {
                nLoadHandlerMap.put(keyStr, it)
            }

        }

    }


    fun stopLoad(key: String) {
        val handler = nLoadHandlerMap[key]
        // Only cancels; the map entry is removed by the InnerLoadCallback, not here. A waiting
        // load has no handler, so its callbacks are told it stopped.
        handler?.cancel() ?: onLoadStop(key)
    }


    fun clearCache() {

        nLoadHandlerMap.values.forEach {
            it.cancel()
        }
        // Clearing is moved to the disk IO executor when called on the main thread, and runs
        // inline elsewhere.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            KdExecutorsFactory.diskioExecutor().execute(Runnable { diskCache.clear() })
        } else {
            diskCache.clear()
        }
    }

    private fun checkLoadMax(): Boolean {
        return nLoadHandlerMap.size < 5
    }

    private fun loadFromCache(key: Key): File? {
        return diskCache.get(key)
    }

    private fun loadAsync(request: Request, loadCallback: InnerLoadCallback): LoadHandler? {
        val file = diskCache.get(request)
        return if (file != null) {
            loadCallback.onLoadSuccess(file, false)
            null
        } else {
            // Resume offset: if an earlier attempt left 40,000 bytes in the dirty file, 40,000 is
            // passed to both the fetcher and HttpStreamWritter.
            var startPosition = 0L
            val dirtyFile = diskCache.getDirtyFile(request)
            dirtyFile?.let {
                if (it.exists()) {
                    startPosition = it.length()
                }
            }
            (OkHttpUrlLoader()).buildDataFetcher((request as HttpRequest))
                .loadData(startPosition, object : DataFetcher.DataCallback<OkHttpBreakpointInputStream> {
                    override fun onDataReady(data: OkHttpBreakpointInputStream) {
                        writeCache(data)
                    }

                    override fun onLoadFailed(e: Exception) {
                        // An HTTP error carries its response code; other fetch failures report 0.
                        loadCallback.onLoadFail((e as? HttpException)?.statusCode ?: 0, e)

                    }

                    private fun writeCache(data: OkHttpBreakpointInputStream) {
                        // put reports whether the write finished. Only then is the file read back
                        // from the cache and reported with fromDownload true.
                        val isSuccess = diskCache.put(request,
                            HttpStreamWritter(data, startPosition, loadCallback))

                        if (isSuccess) {
                            diskCache.get(request)?.let {
                                loadCallback.onLoadSuccess(it, true)

                            }
                        }


                    }
                })

        }

    }


    /**
     * Implemented by FileLoaderLiveData, which lets the loader push events without knowing about
     * LiveData.
     */
    interface OnLoadCallbackAdapter<D> {
        fun onLoadCallback(loadInfo: D);
    }


    /**
     * Each terminal event first removes the key from nLoadHandlerMap, which frees a slot for
     * checkLoadMax, before dispatching.
     */
    private class InnerLoadCallbackImpl(var key: String) : InnerLoadCallback {
        override fun onProgress(bytesWritten: Long, contentLength: Long, downloadSpeed: Float, done: Boolean) {
            // Progress neither removes the handler nor finishes the entry. Speed and done are not
            // forwarded.
            val loadInfo = LoadInfo.obtainProgress(key, bytesWritten, contentLength)
            fileLoaderCallbackManager.getOnLoadCallbackAdapter(key).onLoadCallback(loadInfo)
        }

        override fun onLoadFail(netRespCode: Int, e: Exception?) {
            nLoadHandlerMap.remove(key)

            val loadInfo = LoadInfo.obtainError(key, netRespCode, e)
            fileLoaderCallbackManager.getOnLoadCallbackAdapter(key).onLoadCallback(loadInfo)
            // Runs after dispatch, so the entry is dropped only if no observer is left to receive
            // the error.
            fileLoaderCallbackManager.onFileLoaderFinish(key)
        }

        override fun onLoadCancel() {

            nLoadHandlerMap.remove(key)
            onLoadStop(key)
        }

        override fun onLoadSuccess(file: File, fromDownload: Boolean) {
            nLoadHandlerMap.remove(key)
            (diskCache as DiskLruCacheWrapper).get(key)?.let {
                val loadInfo = LoadInfo.obtainSuccess(key, it, fromDownload)
                fileLoaderCallbackManager.getOnLoadCallbackAdapter(key).onLoadCallback(loadInfo)
            }
            fileLoaderCallbackManager.onFileLoaderFinish(key)
        }


    }


    private fun callbackOnLoadStop(key: String, callback: LoadCallback) {


        onLoadStop(key)

    }

    /**
     * Builds STOP from the dirty file's current length and the content length stored for the key.
     * With no dirty file, bytesWritten is 0.
     */
    private fun onLoadStop(key: String) {
        val contentLength = diskCache.getDirtyFileContentLength(key)
        val bytesWritten = (diskCache as DiskLruCacheWrapper).getDirtyFile(key)?.length() ?: 0L

        val loadInfo = LoadInfo.obtainStop(key, bytesWritten, contentLength)
        fileLoaderCallbackManager.getOnLoadCallbackAdapter(key).onLoadCallback(loadInfo)
        fileLoaderCallbackManager.onFileLoaderFinish(key)
    }


}
