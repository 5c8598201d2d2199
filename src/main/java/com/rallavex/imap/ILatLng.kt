/*
 * Holds one latitude/longitude pair as a Parcelable value and keeps lazily filled caches for its
 * converted copy and for its validity, zero and far-from-zero checks. Each cached check is
 * computed on its first call, stored in a @Transient field and returned from then on. Because
 * latitude and longitude are vals, a stored answer keeps matching the coordinates for the life of
 * the instance. Equality, hashing and parceling look only at the two doubles.
 */
package com.rallavex.imap

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import kotlin.math.abs

/**
 * Being a data class, copy(), toString() and componentN use only latitude and longitude, so a copy
 * starts with empty caches and a null tag.
 */
data class ILatLng(val latitude: Double, val longitude: Double) : Parcelable {
    /**
     * Reads latitude then longitude, the same order writeToParcel writes them; changing the order
     * on one side only would swap the coordinates of every recreated point.
     */
    constructor(source: Parcel) : this(
        source.readDouble(),
        source.readDouble()
    )

    // Lazily computed values; not serialized
    @Transient
    private var cachedConverted: ILatLng? = null

    @Transient
    private var zeroCache: Boolean? = null

    @Transient
    private var validityCache: Boolean? = null

    @Transient
    private var farFromZeroCache: Boolean? = null

    /**
     * Free slot for caller data; it is left out of equals, hashCode, toString and the parcel.
     */
    @Transient
    var tag: Any? = null

    val latitudeValue: Double
        get() = latitude

    val longitudeValue: Double
        get() = longitude

    /**
     * Computes transformedCopy once and reuses it; setCachedConverted can replace the stored
     * value, and storing null makes the next call compute again.
     */
    fun getConverted() : ILatLng {
        if (cachedConverted == null) cachedConverted = transformedCopy()
        return cachedConverted!!
    }

    private fun farFromZeroCached(): Boolean? {
        if (farFromZeroCache == null) {
            // Uses a strict comparison, so a distance of exactly 1.0 from ZERO counts as not far.
            farFromZeroCache = distance(ZERO) > 1.0
        }
        return farFromZeroCache
    }

    fun isFarFromZero() : Boolean {
        val result = farFromZeroCached()
        return result ?: (this.distance(ZERO) > 1.0)
    }

    // Valid when strictly inside the latitude/longitude ranges and not at (0, 0)
    private fun validityCached(): Boolean? {
        if (validityCache == null) {
            // Example: (91.0, 10.0) fails the latitude bound, (45.0, 181.0) fails the longitude
            // bound, and (0.000000001, 0.0) passes both bounds but is within 1e-8 of (0, 0), so
            // all three are invalid.
            validityCache = (!(
                    with(NumberUtils) { abs(latitude).isEqualDouble(90.0) }
                            || abs(latitude) > 90
                            || with(NumberUtils) { abs(longitude).isEqualDouble(180.0) }
                            || abs(longitude) > 180
                    ) && isNotZero())
        }
        return validityCache
    }

    fun isValid(): Boolean {
        val result = validityCached()
        return result
            ?: (!(with(NumberUtils) { abs(latitude).isEqualDouble(90.0) }
                    || abs(latitude) > 90
                    || with(NumberUtils) { abs(longitude).isEqualDouble(180.0) }
                    || abs(longitude) > 180) && isNotZero())
    }

    private fun notZeroCached(): Boolean? {
        if (zeroCache == null) {
            // Uses the 1e-8 tolerance of nearlyEquals, so (0.000000001, 0.0) counts as zero even
            // though equals(ZERO) is false for it.
            zeroCache = !nearlyEquals(ZERO)
        }
        return zeroCache
    }

    fun isNotZero() : Boolean {
        val result = notZeroCached()
        return result ?: !nearlyEquals(ZERO)
    }

    fun setCachedConverted(iLatLng: ILatLng?) {
        cachedConverted = iLatLng
    }

    fun getCachedConverted() : ILatLng? {
        return cachedConverted
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ILatLng
        // Compares exact coordinate values and ignores caches and tag, so two points within 1e-8
        // of each other can be nearlyEquals yet unequal here.
        return latitude == other.latitude && longitude == other.longitude
    }

    override fun hashCode(): Int {
        var result = latitude.hashCode()
        result = 31 * result + longitude.hashCode()
        return result
    }

    // Both coordinates within 1e-8 of the other point
    fun nearlyEquals(other: ILatLng) : Boolean {
        return (abs(latitude - other.latitude) < 0.00000001) && (abs(longitude - other.longitude) < 0.00000001)
    }

    fun transformedCopy() : ILatLng {
        // Passes longitude first and reads the returned array as [longitude, latitude], so index 1
        // becomes the new latitude; each call builds a new instance.
        val latLong = LocationFix.gcj02ToWgs84Precise(longitude, latitude)
        return ILatLng(latLong[1], latLong[0])
    }

    fun toInverseConverted(): ILatLng {
        // Same argument and index order as transformedCopy, using wgs84ToGcj02 instead; the result
        // is not cached.
        val latLong = LocationFix.wgs84ToGcj02(longitude, latitude)
        return ILatLng(latLong[1], latLong[0])
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmStatic
        val ZERO = ILatLng(0.0,0.0)

        @JvmStatic
        fun zero(): ILatLng = ZERO

        @JvmField
        val CREATOR = object : Parcelable.Creator<ILatLng> {
            override fun createFromParcel(source: Parcel): ILatLng = ILatLng(source)
            override fun newArray(size: Int): Array<ILatLng?> = arrayOfNulls(size)
        }
    }
}
