/*
 * Loads data of type T from a given start position, reports through DataCallback, and returns a
 * LoadHandler for cancelling.
 */
package com.dallalix.widget.fileloader.load.data

/**
 * 从[startPosition]起获取数据，结果交给[DataCallback]
 */
interface DataFetcher<T> {

    interface DataCallback<T> {
        fun onDataReady(data: T)

        fun onLoadFailed(e: Exception)
    }

    fun loadData(startPosition: Long, callback: DataCallback<T>): LoadHandler

    fun cleanup()

    fun cancel()

    fun getDataClass(): Class<T>
}
