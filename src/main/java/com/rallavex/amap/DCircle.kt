/*
 * Wraps a map Circle behind ICircle and forwards removal to it.
 */
package com.rallavex.amap

import com.amap.api.maps.model.Circle
import com.rallavex.imap.ICircle

class DCircle(private val circle: Circle) : ICircle {
    override fun remove() {
        circle.remove()
    }
}
