package com.dallalix.imageloader.callback

import java.io.File

/**
 * 下载回调
 */
interface DownloadCallback : RequestCallback<File>
