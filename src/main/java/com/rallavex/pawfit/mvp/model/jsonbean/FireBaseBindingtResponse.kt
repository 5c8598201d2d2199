/*
 * Moves a binding outcome across a Parcel. writeToParcel writes the base header, then binding,
 * then aleryBounds, and createFromParcel reads them back in that same order onto a fresh instance.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcel
import android.os.Parcelable

/**
 * The outcome of binding a tracker: bound, or refused because it is bound already.
 */
class FireBaseBindingtResponse : FireBaseResponse(), Parcelable {
    /**
     * Null when the message did not say; isBindingSuccess treats null the same as false.
     */
    var binding: Boolean? = null
    var aleryBounds: Boolean = false

    val tid: Long
        get() = trackId

    val isBindingSuccess: Boolean
        get() = binding == true

    val isAleryBounds: Boolean
        get() = aleryBounds

    override fun writeToParcel(dest: Parcel, flags: Int) {
        writeBase(dest)
        // writeValue keeps null apart from false, which a plain byte could not; the reader casts
        // the value back to Boolean?.
        dest.writeValue(binding)
        dest.writeByte(if (aleryBounds) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<FireBaseBindingtResponse> {
        override fun createFromParcel(source: Parcel): FireBaseBindingtResponse {
            return FireBaseBindingtResponse().also {
                it.readBase(source)
                it.binding = source.readValue(Boolean::class.java.classLoader) as Boolean?
                it.aleryBounds = source.readByte() != 0.toByte()
            }
        }

        override fun newArray(size: Int): Array<FireBaseBindingtResponse?> = arrayOfNulls(size)
    }
}
