package com.dallalix.imageloader.callback

/**
 * 缓存检索回调
 */
interface RetrieveCallback : DownloadCallback
