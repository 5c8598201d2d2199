/*
 * Mutable heatmap configuration of points, an optional gradient, opacity and radius, with a
 * Builder that writes straight into one provider instance. The defaults are opacity 0.8, radius
 * 20, no points and no gradient.
 */
package com.rallavex.imap

class IHeatmapTileProvider {

    private var gradient: IGradient? = null
    private var opacity: Double = .8
    private var points: List<ILatLng> = listOf()
    private var radius: Int = 20

    /**
     * Returns the list exactly as passed to setPoints; the provider does not copy it.
     */
    fun getPoints(): List<ILatLng> {

        return points
    }

    fun getGradient(): IGradient? {

        return gradient
    }

    fun getOpacity(): Double {

        return opacity
    }

    fun getRadius(): Int {

        return radius
    }

    fun setPoints(points: List<ILatLng>) {

        this.points = points
    }

    fun setGradient(gradient: IGradient?) {

        this.gradient = gradient
    }

    fun setOpacity(opacity: Double) {

        this.opacity = opacity
    }

    fun setRadius(radius: Int) {

        this.radius = radius
    }

    class Builder {

        /**
         * build returns this same instance without copying, so calling a builder method after
         * build changes the provider already handed out.
         */
        private val provider: IHeatmapTileProvider = IHeatmapTileProvider()

        fun build(): IHeatmapTileProvider {

            return provider
        }

        fun points(list: List<ILatLng>): Builder {

            provider.setPoints(list)

            return this
        }

        fun gradient(gradient: IGradient): Builder {

            provider.setGradient(gradient)

            return this
        }

        fun opacity(opacity: Double): Builder {

            provider.setOpacity(opacity)

            return this
        }

        fun radius(radius: Int): Builder {

            provider.setRadius(radius)

            return this
        }
    }
}
