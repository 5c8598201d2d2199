package com.rallavex.gmap

/**
 * Hands the map type in use at the moment of a coordinate conversion to the gmap wrappers.
 */
interface GMapTypeProvider {
    val currentGmapType: Int
}
