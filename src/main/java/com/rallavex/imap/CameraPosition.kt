/*
 * Immutable camera state of target, zoom, tilt and bearing. Its Builder copies an existing
 * position, lets callers overwrite single values through chained setters, and builds a new
 * instance without touching the source.
 */
package com.rallavex.imap

data class CameraPosition constructor(
    val target: ILatLng,
    val zoom: Float,
    val tilt: Float,
    val bearing: Float
) {

    /**
     * There is no empty constructor, so every build starts from a full existing position; any
     * value left unset keeps the source's value.
     */
    class Builder(position: CameraPosition) {

        private var target: ILatLng = position.target
        private var zoom: Float = position.zoom
        private var tilt: Float = position.tilt
        private var bearing: Float = position.bearing

        fun setBearing(bearing: Float): Builder {
            this.bearing = bearing
            return this
        }

        fun build(): CameraPosition {
            return CameraPosition(target, zoom, tilt, bearing)
        }

        fun getBearing(): Float {
            return bearing
        }

        fun getTarget(): ILatLng {
            return target
        }

        fun getTilt(): Float {
            return tilt
        }

        fun getZoom(): Float {
            return zoom
        }

        fun setTarget(target: ILatLng): Builder {
            this.target = target
            return this
        }

        fun setTilt(tilt: Float): Builder {
            this.tilt = tilt
            return this
        }

        fun setZoom(zoom: Float): Builder {
            this.zoom = zoom
            return this
        }
    }
}
