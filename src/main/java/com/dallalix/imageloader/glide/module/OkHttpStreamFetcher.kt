/*
 * Loads an HttpRequest over OkHttp as a Glide InputStream. loadData stores Glide's callback,
 * builds a POST or GET call, and enqueues it with this object as the OkHttp Callback. OkHttp then
 * calls onResponse or onFailure, which reports to the stored callback. cleanup closes what
 * onResponse opened and drops the callback. cancel aborts the call in flight.
 */
package com.dallalix.imageloader.glide.module

import android.util.Log
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.HttpException
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.util.ContentLengthInputStream
import com.bumptech.glide.util.Preconditions
import com.dallalix.imageloader.source.HttpRequestPost
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import java.io.IOException
import java.io.InputStream

class OkHttpStreamFetcher(private val client: Call.Factory, private val httpRequest: HttpRequestWrapper) : DataFetcher<InputStream>, Callback {

    /**
     * The stream and response body are set by onResponse and released by cleanup.
     */
    private var stream: InputStream? = null
    private var responseBody: ResponseBody? = null
    private var callback: DataFetcher.DataCallback<in InputStream>? = null
    /**
     * Volatile because cancel can run on a different thread from loadData.
     */
    @Volatile
    private var call: Call? = null

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
        // Stored before enqueue, because OkHttp may invoke onResponse or onFailure on another
        // thread right away.
        this.callback = callback
        call = if (httpRequest.httpRequest is HttpRequestPost) {
            doPost(httpRequest.httpRequest.url, httpRequest.httpRequest.headers, httpRequest.httpRequest.body)
        } else {
            doGet(httpRequest.httpRequest.url, httpRequest.httpRequest.headers)
        }
        call?.enqueue(this)
    }

    /**
     * A null headers map adds no headers.
     */
    fun doGet(url: String, headers: Map<String, String>?): Call? = Request.Builder()
            .url(url).apply {
                headers?.let {
                    addHeader(this, it)
                }
            }.get().build().let { client.newCall(it) }

    // The body's media type comes from a "Content-Type" header, matched case-insensitively.
    fun doPost(url: String, headers: Map<String, String>?, body: String?): Call? = Request.Builder()
            .url(url).apply {
                headers?.let {
                    addHeader(this, it)
                }
            }.post(RequestBody.create(headers?.run {
                // The first matching key wins. If none matches, the media type is null. For
                // example, "content-type: application/json" gives application/json.
                // MediaType.parse returns null for a malformed value. A null body is sent as an
                // empty string.
                forEach {
                    if (it.key.lowercase() == "content-type") {
                        return@run it.value
                    }
                }
                return@run null
            }?.let {
                MediaType.parse(it)
            }, body ?: "")).build().let { client.newCall(it) }

    /**
     * Uses addHeader, which appends a value and does not replace an existing header of the same
     * name.
     */
    private fun addHeader(requestBuilder: Request.Builder, headers: Map<String, String>) {
        headers.forEach { (key, value) ->
            requestBuilder.addHeader(key, value)
        }
    }

    /**
     * Logs only when DEBUG is loggable for TAG. The callback!! depends on loadData having run
     * first.
     */
    override fun onFailure(call: Call, e: IOException) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "OkHttp failed to obtain result", e)
        }
        callback!!.onLoadFailed(e)
    }

    override fun onResponse(call: Call, response: Response) {
        // Stored before the success check, so cleanup closes the body in both branches.
        responseBody = response.body()
        if (response.isSuccessful) {
            // A contentLength of -1 means the length is unknown.
            val contentLength: Long = Preconditions.checkNotNull<ResponseBody>(responseBody).contentLength()
            stream = ContentLengthInputStream.obtain(responseBody!!.byteStream(), contentLength)
            callback!!.onDataReady(stream)
        } else {
            // A non-2xx status, such as 404, becomes an HttpException carrying the message and
            // code.
            callback!!.onLoadFailed(HttpException(response.message(), response.code()))
        }
    }

    override fun cleanup() {
        // A close failure on the stream is ignored, so the response body below is still closed.
        try {
            if (stream != null) {
                stream!!.close()
            }
        } catch (e: IOException) {
        }

        if (responseBody != null) {
            responseBody!!.close()
        }
        callback = null
    }

    override fun cancel() {
        // Does nothing if loadData has not yet created a call.
        call?.cancel()
    }

    override fun getDataClass(): Class<InputStream> {
        return InputStream::class.java
    }

    /**
     * Reports the data as fetched from the network.
     */
    override fun getDataSource(): DataSource {
        return DataSource.REMOTE
    }

    companion object {
        private const val TAG = "OkHttpFetcher"
    }
}
