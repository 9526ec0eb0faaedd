/*
 * Exposes cancel and status checks for an OkHttp Call held only weakly; once the call is
 * collected, cancel does nothing and both checks return false.
 */
package com.dallalix.widget.fileloader.load.http

import com.dallalix.widget.fileloader.load.data.LoadHandler

import java.lang.ref.WeakReference

import okhttp3.Call

public class OkHttpLoadHandler : LoadHandler{

    private val request : WeakReference<Call>

    public constructor(call: Call){
        request = WeakReference(call)
    }
    override fun cancel() {
        val call = request.get()
        call?.cancel()
    }

    override fun isExecuted(): Boolean {
        val call = request.get()
        return call?.isExecuted() ?: false
    }

    override fun isCanceled(): Boolean {
        val call = request.get()
        return call?.isCanceled() ?: false
    }
}
