/*
 * Holds a fixed set of four coordinates, all zero at first, which can be filled from a
 * comma-separated list of eight numbers or from a Parcel. The coordinates can also be written back
 * to a string or a Parcel. `parse` builds a new instance and returns null if anything fails.
 * `parseFromString` overwrites this instance in place and logs any failure instead.
 * `toStoreString` joins "lat,lng" pairs with the default ", " separator.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcel
import android.os.Parcelable
import com.rallavex.imap.ILatLng
import com.rallavex.base.utils.AppLog

class Vertices() : Parcelable {

    val vertices = arrayOf(ILatLng.zero(), ILatLng.zero(), ILatLng.zero(), ILatLng.zero())

    constructor(parcel: Parcel) : this() {
        // The `!!` throws when the array comes back null, and the loop then needs at least four
        // elements that are `ILatLng`.
        parcel.readParcelableArray(ILatLng::class.java.classLoader)!!
            .also {
                for (i in IntRange(0, 3)) {
                    vertices[i] = it[i] as ILatLng
                }
            }
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<Vertices> {
            override fun createFromParcel(parcel: Parcel) = Vertices(parcel)
            override fun newArray(size: Int) = arrayOfNulls<Vertices>(size)
        }

        @JvmStatic
        fun parse(source: String?): Vertices? {
            if (source == null || source.isBlank()) {
                return null
            }
            return try {
                // The numbers pair up in order: "1,2,3,4,5,6,7,8" gives (1,2), (3,4), (5,6),
                // (7,8), and values after the eighth are ignored.
                Vertices().also { vertices ->
                    source.split(',').map { s ->
                        s.toDouble()
                    }.let { double ->
                        for (index in IntRange(0, 3)) {
                            ILatLng(double[index * 2], double[index * 2 + 1]).also {
                                vertices.vertices[index] = it
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                // This also covers inputs with fewer than eight numbers, where the index goes out
                // of bounds.
                null
            }
        }
    }

    fun parseFromString(vertices: String) {
        if (!vertices.isBlank()) {
            // The text is converted to numbers before any assignment, so a bad number changes
            // nothing; a short list still replaces the entries before the failing index.
            runCatching {
                vertices.split(',').map { s ->
                    s.toDouble()
                }.let { double ->
                    for (index in IntRange(0, 3)) {
                        this.vertices[index] = ILatLng(double[index * 2], double[index * 2 + 1])
                    }
                }
            }.onFailure { AppLog.error(AppLog.getStackTraceString2(it)) }
        }
    }

    fun toStoreString(): String {
        return vertices.joinToString(transform = { latLng ->
            "${latLng.latitudeValue},${latLng.longitudeValue}"
        })
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelableArray(vertices, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

}
