/*
 * Defines the file picker's tabs, each pairing a file type code with its tab position. A tab goes
 * into a parcel as its fileType code alone, and CREATOR maps that code back to a constant.
 */
package com.dallalix.widget.filepicker.bean

import android.os.Parcel
import android.os.Parcelable

enum class TabTypeEnum(val fileType: Int, val index: Int) : Parcelable {
  STORAGE(0, 0), DOCUMENT(103, 1), COMPRESS(104, 2), AUDIO(105, 3), APK(106, 4);

  constructor(parcel: Parcel) : this(parcel.readInt(), 0)

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(fileType)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<TabTypeEnum> {
    override fun createFromParcel(parcel: Parcel): TabTypeEnum {
      // The code written by writeToParcel picks the constant: 105 reads back as AUDIO, while 0 or
      // any unlisted code reads back as STORAGE.
      return when (parcel.readInt()) {
        103 -> DOCUMENT
        104 -> COMPRESS
        105 -> AUDIO
        106 -> APK
        else -> STORAGE
      }
    }

    override fun newArray(size: Int): Array<TabTypeEnum?> {
      return arrayOfNulls(size)
    }
  }
}
