package unnamed

/**
 * Tells whether a position lies in mainland China, where the maps use GCJ-02 coordinates. The
 * test is the bounding box of the country (latitude 0.8293..55.8271, longitude 72.004..137.8347).
 */
object MapsChecker {
    fun isInChina(latitude: Double, longitude: Double): Boolean {
        return latitude in 0.8293..55.8271 && longitude in 72.004..137.8347
    }
}
