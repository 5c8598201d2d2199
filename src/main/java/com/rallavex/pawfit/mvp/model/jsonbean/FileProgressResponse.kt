package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcel
import android.os.Parcelable

/**
 * A tracker's progress in taking a file, in percent.
 */
class FileProgressResponse : FireBaseResponse(), Parcelable {
    var progress: Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        writeBase(dest)
        dest.writeInt(progress)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<FileProgressResponse> {
        override fun createFromParcel(source: Parcel): FileProgressResponse {
            return FileProgressResponse().also {
                it.readBase(source)
                it.progress = source.readInt()
            }
        }

        override fun newArray(size: Int): Array<FileProgressResponse?> = arrayOfNulls(size)
    }
}
