/*
 * Holds a request's url, body, headers, file name and size as a Parcelable. It is filled from a
 * Request, through chained setters, or by reading a Parcel. The Parcel constructor and
 * writeToParcel must handle the fields in the same order: url, body, headers, fileName, fileSize.
 */
package com.dallalix.widget.fileloader.load.bean

import android.os.Parcel
import android.os.Parcelable
import com.dallalix.widget.fileloader.load.Request
import com.dallalix.widget.fileloader.load.http.HttpRequest
import com.dallalix.widget.fileloader.load.http.HttpRequestPost

class FileRequestInfo() : Parcelable {


    var url: String? = null
        private set

    var body: String? = null
        private set

    var headers: HashMap<String, String> = hashMapOf()
        private set

    var fileName: String? = null
        private set

    var fileSize: Long? = null
        private set

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; changing one order without
     * the other shifts every later field.
     */
    constructor(parcel: Parcel) : this() {
        url = parcel.readString()
        body = parcel.readString()
        parcel.readMap(headers, this::class.java.classLoader)
        fileName = parcel.readString()
        // A null fileSize was written as 0, so after a round trip it comes back as 0, not null.
        fileSize = parcel.readLong()
    }

    /**
     * Only HttpRequest values are copied, and any other Request leaves the info empty. An
     * HttpRequestPost adds its body on top of url and headers.
     */
    constructor(request: Request) : this() {
        if (request is HttpRequest) {
            url = request.url
            request.headers?.let { headers(it) }

            if (request is HttpRequestPost) {
                body(request.body)
            }
        }
    }


    fun url(url: String): FileRequestInfo {
        this.url = url
        return this
    }

    fun body(body: String): FileRequestInfo {
        this.body = body
        return this
    }

    fun header(key: String, value: String): FileRequestInfo {
        this.headers[key] = value
        return this
    }

    fun headers(headers: Map<String, String>): FileRequestInfo {
        // Merges into the existing map, so earlier keys stay unless they are overwritten.
        this.headers.putAll(headers)
        return this
    }

    fun fileName(fileName: String): FileRequestInfo {
        this.fileName = fileName
        return this
    }

    fun fileSize(fileSize: Long): FileRequestInfo {
        this.fileSize = fileSize
        return this
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(body)
        parcel.writeMap(headers)
        parcel.writeString(fileName)
        parcel.writeLong(fileSize ?: 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FileRequestInfo> {
        override fun createFromParcel(parcel: Parcel): FileRequestInfo {
            return FileRequestInfo(parcel)
        }

        override fun newArray(size: Int): Array<FileRequestInfo?> {
            return arrayOfNulls(size)
        }
    }
}
