/*
 * Compresses picked images off the main thread with Luban and writes each compressed file's path
 * back into its Media. doInBackground uses only the first list passed. It records each path in
 * input order and gives Luban one stream provider per Media that opens the content URI through the
 * activity. Each output file is named from an MD5 hash of its source path, and a map from that
 * name back to the path is kept. After compression, each output file is traced back from name to
 * path to index to Media. onPostExecute hands the list, or null on failure, to the activity's
 * onCompressImage only if the activity is still reachable.
 */
package com.dallalix.widget.mediapicker.internal

import android.os.AsyncTask
import com.dallalix.util.LegoLog
import com.dallalix.widget.common.CacheFileManager
import com.dallalix.widget.luban.InputStreamProvider
import com.dallalix.widget.luban.Luban
import com.dallalix.widget.luban.OnRenameListener
import com.dallalix.widget.mediapicker.PhotoVideoPickerActivity
import com.dallalix.widget.mediapicker.bean.Media
import java.io.FileNotFoundException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.ConcurrentHashMap

/**
 * des:压缩图片
 *
 */

class CompressImageWorkerTask(context: PhotoVideoPickerActivity) : AsyncTask<ArrayList<Media>, Unit, ArrayList<Media>?>() {

    /**
     * Resolved once, in the constructor, from the activity passed in.
     */
    private val targetDir: String = CacheFileManager.getCompressImageFolderPath(context)

    /**
     * Held weakly so the task doesn't keep the activity alive; open() and onPostExecute do nothing
     * useful once it is cleared.
     */
    internal var mContextReference: WeakReference<PhotoVideoPickerActivity> = WeakReference<PhotoVideoPickerActivity>(context)

    var params: List<Media> = ArrayList()

    override fun doInBackground(vararg mediaLists: ArrayList<Media>): ArrayList<Media>? {
        // compressed file name -> original path
        val new2OriginMap = ConcurrentHashMap<String, String>()

        // Paths are kept in input order, so an index found here is also the index of that Media in
        // mediaLists[0].
        val willCompressList = mutableListOf<String>()

        val tempMedias = mediaLists[0]
        tempMedias.forEach {
            val path = it.getPath()
            willCompressList.add(path)
        }

        var builder = Luban.with(mContextReference.get())
                .setTargetDir(targetDir)
                .putGear(2)
                .ignoreBy(50)
                .setFocusAlpha(false)
                .setRenameListener(object : OnRenameListener {
                    override fun rename(filePath: String): String {
                        try {
                            val md = MessageDigest.getInstance("MD5")
                            md.update(filePath.toByteArray())
                            // Worked example: the MD5 digest is read as an unsigned number,
                            // written in base 32 with leading zeros dropped, and ".png" is added,
                            // so the same path always gives the same name.
                            val newFileName = BigInteger(1, md.digest()).toString(32) + ".png"
                            // If two Media share a path, the same key is written twice with the
                            // same value.
                            new2OriginMap.put(newFileName, filePath)
                            return newFileName
                        } catch (e: NoSuchAlgorithmException) {
                            LegoLog.e("Library_Widget", "", e)
                        }

                        // Nothing is put in the map on this path, so no Media receives this
                        // output's path.
                        return ""
                    }
                })


        // Providers are added in the same order as willCompressList.
        mediaLists[0].forEach { media ->
            builder.load(object : InputStreamProvider {
                override fun getPath(): String {
                    return media.getPath()
                }

                @Throws(FileNotFoundException::class)
                override fun open(): InputStream? {
                    val activity = mContextReference.get()
                    // Returns null instead of opening when the activity has been cleared.
                    return activity?.contentResolver?.openInputStream(media.getUri())
                }
            })
        }

        try {
            // Any exception from here on makes the task return null, so the activity gets no list
            // at all.
            val result = builder.get()
            result.forEach { compressedFile ->
                val originPath = new2OriginMap[compressedFile.name]

                originPath?.let {
                    // indexOf returns the first match, so with paths [a, b, a] only the Media at
                    // index 0 receives a's compressed path and the one at index 2 stays unchanged.
                    val path = willCompressList.indexOf(originPath)

                    val indexOfMedia = mediaLists[0][path]
                    indexOfMedia.compressPath(compressedFile.path)
                }
            }
        } catch (e: Exception) {
            LegoLog.e("Library_Widget", e)
            return null
        }

        // The same list that was passed in, updated in place.
        return mediaLists[0]
    }

    override fun onPostExecute(result: ArrayList<Media>?) {
        val contextPickActivity = mContextReference.get()
        // A null result, from a failed compression, is passed on as null.
        contextPickActivity?.onCompressImage(result)
    }
}
