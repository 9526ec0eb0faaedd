/*
 * Parcelable record of a picked file that carries its name, path, uri and size between Android
 * components. The parcel constructor and writeToParcel must keep the same field order. Missing
 * strings or a missing uri are read back as empty values.
 */
package com.dallalix.widget.filepicker.bean

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

open class FilePickerItem(var name: String,
                          var path: String,
                          var uri: Uri,
                          var size: Long) : Parcelable {

    /**
     * This is not written to the parcel, so a copy rebuilt through CREATOR has dateTime 0.
     */
    var dateTime: Long = 0

    /**
     * Reads in write order (name, path, uri, size); a null string becomes "" and a null uri
     * becomes Uri.EMPTY.
     */
    constructor(source: Parcel) : this(
            source.readString() ?: "",
            source.readString() ?: "",
            source.readParcelable<Uri>(Uri::class.java.classLoader) ?: Uri.EMPTY,
            source.readLong()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(name)
        writeString(path)
        writeParcelable(uri, 0)
        writeLong(size)
    }

    /**
     * Two items match when their uris are equal, or otherwise when their paths are equal; name and
     * size are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as FilePickerItem

        return if (uri != other.uri) {
            if (path == null && other.path == null) false else path == other.path
        } else true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + path.hashCode()
        result = 31 * result + uri.hashCode()
        result = 31 * result + size.hashCode()
        return result
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FilePickerItem> = object : Parcelable.Creator<FilePickerItem> {
            override fun createFromParcel(source: Parcel): FilePickerItem = FilePickerItem(source)
            override fun newArray(size: Int): Array<FilePickerItem?> = arrayOfNulls(size)
        }
    }
}
