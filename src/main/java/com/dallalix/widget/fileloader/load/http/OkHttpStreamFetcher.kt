/*
 * Sends an HTTP GET or POST through OkHttp, optionally resuming from a byte offset with a Range
 * header, and hands the response body asynchronously to a DataCallback as an
 * OkHttpBreakpointInputStream. loadData stores the callback, builds the call, enqueues it with
 * this object as the OkHttp Callback, and returns a handler wrapping that call. onResponse or
 * onFailure then reports to the stored callback. cleanup closes the stream and body kept by
 * onResponse and drops the callback, so any result arriving afterwards reaches no callback; cancel
 * aborts the stored call.
 */
package com.dallalix.widget.fileloader.load.http

import android.util.Log

import com.dallalix.widget.fileloader.load.data.DataFetcher
import com.dallalix.widget.fileloader.load.data.LoadHandler

import java.io.IOException
import java.io.InputStream

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody

class OkHttpStreamFetcher(
    private val client: Call.Factory,
    private val httpRequest: HttpRequest
) : Callback, DataFetcher<OkHttpBreakpointInputStream> {

    companion object {
        private const val TAG = "OkHttpFetcher"
    }
    @Volatile
    private var call: Call? = null
    private var callback: DataFetcher.DataCallback<OkHttpBreakpointInputStream>? = null
    private var stream: InputStream? = null
    private var responseBody: ResponseBody? = null


    override fun loadData(
        startPosition: Long,
        callback: DataFetcher.DataCallback<OkHttpBreakpointInputStream>
    ): LoadHandler {
        this.callback = callback
        val call = when (httpRequest) {
            is HttpRequestPost -> {
                doPost(url = httpRequest.url, headers = httpRequest.headers, body = httpRequest.body, startPos = startPosition)
            }
            else -> {
                doGet(url = httpRequest.url, headers = httpRequest.headers, startPos = startPosition)
            }
        }

        // enqueue returns at once; OkHttp later calls onResponse or onFailure on this object from
        // its dispatcher thread.
        call.enqueue(this)
        this.call = call
        return OkHttpLoadHandler(call)

    }



    fun doGet(url: String, headers: Map<String, String>?, startPos: Long): Call {
        val builder = Request.Builder().url(url)

        if (headers != null) {
            addHeader(builder, headers)
        }

        // The Range header is sent only for a positive offset: startPos 1024 sends "bytes=1024-",
        // asking for byte 1024 to the end, while zero or a negative value requests the whole
        // resource.
        if (startPos > 0) {
            builder.addHeader("RANGE", "bytes=${startPos}-")
        }

        val request: Request = builder.get().build()

        return client.newCall(request)
    }

    fun doPost(
        url: String,
        headers: Map<String, String>?,
        body: String?,
        startPos: Long
    ): Call {

        val builder = Request.Builder().url(url)
        var contentType: String? = null
        if (headers != null) {
            addHeader(builder, headers)
            // Header names are case-insensitive, so look up the content type key ignoring case
            val contentTypeKey = headers.keys.firstOrNull { it.lowercase() == "content-type" }
            if (contentTypeKey != null) {
                contentType = headers[contentTypeKey]
            }
        }

        if (startPos > 0) {
            builder.addHeader("RANGE", "bytes=${startPos}-")
        }

        // A null body is sent as an empty string, and a missing or unparsable Content-Type leaves
        // the media type null.
        val requestBody = RequestBody.create(contentType?.let { MediaType.parse(it) }, body ?: "")
        val request: Request = builder.post(requestBody).build()

        return client.newCall(request)
    }

    private fun addHeader(requestBuilder: Request.Builder, headers: Map<String, String>){
        for ((key, value) in headers.entries) {
            requestBuilder.addHeader(key, value)
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "OkHttp failed to obtain result", e)
        }

        callback?.onLoadFailed(e)
    }

    override fun onResponse(call: Call, response: Response) {
        // The body is kept even for a failed status so that cleanup can close it.
        responseBody = response.body()
        // isSuccessful accepts codes 200 to 299, so a 206 Partial Content reply to a ranged
        // request counts as success.
        if (response.isSuccessful) {
            // A missing body yields 0, while OkHttp's -1 for an unknown length passes through
            // unchanged.
            val contentLength: Long = responseBody?.contentLength() ?: 0
            stream = responseBody?.byteStream()
            callback?.onDataReady(OkHttpBreakpointInputStream(isServerSupportBreakpoint(response), contentLength, stream, call))

        } else {
            callback?.onLoadFailed(HttpException(response.message(), response.code()))
        }
    }


    override fun cleanup() {
        try {
            // A close error is swallowed so that the body is still closed and the callback
            // cleared.
            stream?.close()
        } catch (e: IOException) {
            // Ignored
        }
        responseBody?.close()
        callback = null
    }

    override fun cancel() {
        call?.cancel()
    }

    override fun getDataClass(): Class<OkHttpBreakpointInputStream> {
        return OkHttpBreakpointInputStream::class.java
    }

    /**
     * For example, "bytes" gives true, while "none", "NONE", an empty value or a missing header
     * gives false.
     */
    fun isServerSupportBreakpoint(response: Response): Boolean {
        val acceptRanges = response.headers()["Accept-Ranges"]
        // Any non-empty Accept-Ranges value other than "none" counts as range support.
        return !(acceptRanges.isNullOrEmpty()) && !acceptRanges.equals("none", ignoreCase = true)
    }
}
