/*
 * Joins the drawing and action contracts into one map type and defines Int map-type codes 1 to 3.
 */
package com.rallavex.imap

interface IMap : IMapDrawer, IMapAction {
    companion object {
        const val MAP_TYPE_NORMAL = 1

        const val MAP_TYPE_SATELLITE = 2

        const val MAP_TYPE_TERRAIN = 3
    }
}
