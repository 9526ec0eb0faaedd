/*
 * Wraps a download body with the server's range-support flag and the remaining content length,
 * plus an abstract cancel check that the cache writer reads.
 */
package com.dallalix.widget.fileloader.load.data

import java.io.FilterInputStream
import java.io.InputStream

public abstract class BreakpointInputStream : FilterInputStream{

    public var serverSupportBreakpoint : Boolean
    public var contentlength : Long

    public constructor(serverSupportBreakpoint: Boolean, contentlength: Long, input : InputStream?) : super(input){
        this.serverSupportBreakpoint = serverSupportBreakpoint
        this.contentlength = contentlength
    }

    abstract fun isCanceled() : Boolean
}
