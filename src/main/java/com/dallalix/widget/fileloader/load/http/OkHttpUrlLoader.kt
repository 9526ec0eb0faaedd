/*
 * Creates OkHttpStreamFetcher instances bound to one Call.Factory, either supplied by the caller
 * or a shared OkHttpClient built lazily in the companion. The shared client reads the companion's
 * timeout values once, on first access, and the no-arg constructor is what triggers that access.
 * So connectTimeout and readTimeout take effect only if they are called before the first loader is
 * built that way.
 */
package com.dallalix.widget.fileloader.load.http

import com.dallalix.widget.fileloader.load.data.DataFetcher

import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Interceptor
import okhttp3.OkHttpClient

class OkHttpUrlLoader {

    private var client: Call.Factory
    companion object {
        val internalClient: Call.Factory by lazy {
            with(OkHttpClient.Builder()) {
                // An interceptor is added only if that class can be found and built by reflection;
                // any exception, such as a missing class or a wrong type, is ignored and the
                // client is built without it.
                try {
                    // 兼容非fast库
                    val clazz = Class.forName("com.dallalix.lego.fast.data.http.log.HttpLogInterceptor")
                    val instance = clazz.getConstructor().newInstance()
                    addInterceptor(instance as Interceptor)
                } catch (_: Exception) { }
                // a failed or stopped download gives its connection no new exchanges
                addNetworkInterceptor(RemoveDirtyConnIntercepter())
                connectTimeout(connectTimeout.toLong(), TimeUnit.SECONDS)
                readTimeout(readTimeout.toLong(), TimeUnit.SECONDS)
            }.build()
        }
        /**
         * Both timeouts are in seconds and default to 30.
         */
        internal var connectTimeout = 30
        internal  var readTimeout = 30

        @JvmStatic
        fun connectTimeout(connectTimeoutSeconds: Int) {
            this.connectTimeout = connectTimeoutSeconds
        }

        @JvmStatic
        fun readTimeout(readTimeoutSeconds: Int) {
            this.readTimeout = readTimeoutSeconds
        }
    }


    constructor(client: Call.Factory){
        this.client = client
    }

    constructor(){
        this.client = internalClient
    }


    /**
     * Each call returns a new fetcher for the given request, and all fetchers from this loader
     * share its client.
     */
    fun buildDataFetcher(model: HttpRequest): DataFetcher<OkHttpBreakpointInputStream> {
        return OkHttpStreamFetcher(client, model)
    }

}
