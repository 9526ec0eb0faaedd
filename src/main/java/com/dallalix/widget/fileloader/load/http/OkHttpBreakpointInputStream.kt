/*
 * Binds the breakpoint stream to its OkHttp Call, so the writer's cancel check asks the call
 * whether it was cancelled.
 */
package com.dallalix.widget.fileloader.load.http

import com.dallalix.widget.fileloader.load.data.BreakpointInputStream

import java.io.InputStream

import okhttp3.Call

public class OkHttpBreakpointInputStream: BreakpointInputStream{

    var call : Call

    public constructor(serverSupportBreakpoint: Boolean, contentlength: Long, input: InputStream?, call: Call) : super(serverSupportBreakpoint, contentlength, input) {
        this.call = call
    }

    override fun isCanceled(): Boolean {
        return call.isCanceled()
    }
}
