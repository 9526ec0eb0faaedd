/*
 * Plugs OkHttp into Glide as the loader for HttpRequestWrapper models. Glide calls Factory.build
 * to get an OkHttpUrlLoader, and buildLoadData pairs each model with an OkHttpStreamFetcher that
 * uses the loader's client. The no-argument Factory shares one lazily built client whose timeouts
 * come from the companion's connectTimeout and readTimeout setters. Those setters must run before
 * that client is first built, because later values never reach it.
 */
package com.dallalix.imageloader.glide.module

import android.util.Log

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory

import java.io.InputStream
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.OkHttpClient

internal class OkHttpUrlLoader(
        private val client: Call.Factory) : ModelLoader<HttpRequestWrapper, InputStream> {
    /**
     * Every HttpRequestWrapper is accepted without inspection, so this loader claims all such
     * models.
     */
    override fun handles(request: HttpRequestWrapper) = true
    override fun buildLoadData(model: HttpRequestWrapper, width: Int, height: Int, options: Options): ModelLoader.LoadData<InputStream>? {
        // The model itself is passed as the source key for this load.
        return ModelLoader.LoadData(model, OkHttpStreamFetcher(client, model))
    }

    class Factory @JvmOverloads constructor(
            private val client: Call.Factory = Factory.internalClientInstance
    ) : ModelLoaderFactory<HttpRequestWrapper, InputStream> {

        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<HttpRequestWrapper, InputStream> {
            return OkHttpUrlLoader(client)
        }

        override fun teardown() {
        }

        companion object {
            // Shared client, built once on first use with the configured timeouts
            private val internalClientInstance: Call.Factory
                get() {
                    // Double-checked locking: the volatile field lets the unlocked read skip the
                    // lock once it is set, and the second check inside the lock stops two threads
                    // from each building a client.
                    if (internalClient == null) {
                        synchronized(Factory::class.java) {
                            if (internalClient == null) {
                                val okhttpBuilder = OkHttpClient.Builder()
                                        .connectTimeout(connectTimeout.toLong(), TimeUnit.SECONDS)
                                        .readTimeout(readTimeout.toLong(), TimeUnit.SECONDS)
                                Log.d("OkHttpUrlLoader", "=========connectTimeout:" + connectTimeout + ",readTimeout:" + readTimeout)
                                internalClient=okhttpBuilder.build()
                            }
                        }
                    }
                    // Not null here, because the block above assigns it whenever it is still null.
                    return internalClient!!
                }

            @Volatile
            private var internalClient: Call.Factory? = null
        }
    }

    companion object {
        /**
         * In seconds, and read only when the shared client is first built; calling
         * connectTimeout(10) after that leaves the client at 30.
         */
        private var connectTimeout = 30
        private var readTimeout = 30

        @JvmStatic
        fun connectTimeout(connectTimeoutSeconds: Int) {
            connectTimeout = connectTimeoutSeconds
        }

        @JvmStatic
        fun readTimeout(readTimeoutSeconds: Int) {
            readTimeout = readTimeoutSeconds
        }
    }
}
