/*
 * Names returned by MixMapValue.toMapName, one per map kind.
 */
package com.rallavex.pawfit.mvp.mixmap

object MixMapType {
    const val GMAP_NAME = "GMap"
    const val MBMAP_NAME = "MBMap"
    const val DMAP_NAME = "DMap"
    const val OSMMAP_NAME = "OSMMap"
}
