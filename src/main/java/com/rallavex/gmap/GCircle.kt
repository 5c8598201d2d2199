/*
 * Wraps a Google Maps Circle as an ICircle; remove deletes it from the map.
 */
package com.rallavex.gmap

import com.google.android.gms.maps.model.Circle
import com.rallavex.imap.ICircle

class GCircle (private val circle: Circle) : ICircle {
    override fun remove() {
        circle.remove()
    }
}
