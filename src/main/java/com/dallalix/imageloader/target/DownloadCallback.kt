package com.dallalix.imageloader.target

/**
 * 请使用 [com.dallalix.imageloader.callback.DownloadCallback]
 */
@Deprecated("请使用com.dallalix.imageloader.callback.DownloadCallback")
interface DownloadCallback : com.dallalix.imageloader.callback.DownloadCallback
