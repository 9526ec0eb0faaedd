/*
 * IOException that carries the HTTP status code of a failed request; every constructor chains down
 * to the four-argument form, and UNKNOWN (-1) is stored when only a message is given.
 */
package com.dallalix.widget.fileloader.load.http

import java.io.IOException

public class HttpException : IOException {

    private val serialVersionUID : Long = 1

    public val statusCode : Int;

    public constructor(statusCode: Int) : this("Http request failed with status code: $statusCode", statusCode)

    public constructor(message: String) :this(message, UNKNOWN){
    }

    public constructor(message: String, statusCode: Int) :this(message, statusCode, null){
    }

    public constructor(message: String, statusCode: Int, cause: Throwable?) : super(message, cause){
        this.statusCode = statusCode
    }

    companion object {
        const val UNKNOWN : Int = -1
    }
}
