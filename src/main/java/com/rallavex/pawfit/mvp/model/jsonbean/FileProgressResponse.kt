package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcel
import android.os.Parcelable

/**
 * A tracker's progress in taking a file: whether the file is firmware (isFota) and how much of it
 * arrived, as a fraction from 0 to 1 (value).
 */
class FileProgressResponse : FireBaseResponse(), Parcelable {
    var isFota: Boolean = false
    var value: Double = 0.0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        writeBase(dest)
        dest.writeByte(if (isFota) 1 else 0)
        dest.writeDouble(value)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<FileProgressResponse> {
        override fun createFromParcel(source: Parcel): FileProgressResponse {
            return FileProgressResponse().also {
                it.readBase(source)
                it.isFota = source.readByte() != 0.toByte()
                it.value = source.readDouble()
            }
        }

        override fun newArray(size: Int): Array<FileProgressResponse?> = arrayOfNulls(size)
    }
}
