package com.rallavex.imap

/**
 * Thin wrappers over SphericalUtil.
 */
object ISphericalUtil {

    val instance: ISphericalUtil
        get() = this

    /**
     * Returns the distance between two LatLng.
     */
    fun computeDistance(start: ILatLng, end: ILatLng): Float {
        // Narrowed to Float, which keeps only about seven significant digits, so large distances
        // lose their finer digits.
        return SphericalUtil.computeDistanceBetween(start, end).toFloat()
    }

    /**
     * Returns the heading from start to end, in degrees clockwise from north.
     */
    fun computeHeading(start: ILatLng, end: ILatLng): Float {
        return SphericalUtil.computeHeading(start, end).toFloat()
    }

    /**
     * Returns the length of the given path.
     */
    fun computeLength(latLngs: List<ILatLng>): Double {
       return SphericalUtil.computeLength(latLngs)
    }

    /**
     * Returns the LatLng which lies the given heading and distance from
     * the given LatLng.
     *
     * @param latLng     The LatLng from which to start.
     * @param distanceM  The distance to travel.
     * @param headering  The heading to travel in.
     */
    fun computeOffset(latLng: ILatLng, distanceM: Double, headering: Double): ILatLng {
        return SphericalUtil.computeOffset(latLng, distanceM, headering)
    }
}
