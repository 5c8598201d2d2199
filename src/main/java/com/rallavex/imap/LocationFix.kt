/*
 * Converts longitude/latitude pairs between the WGS-84, GCJ-02 and BD-09 systems named in its
 * methods; every method takes longitude first and returns a two-element array ordered [lng, lat].
 * WGS-84 to GCJ-02 adds an offset from calcOffset, built from the polynomial-and-sine terms of
 * transformLat and transformLng. The reverse either subtracts that same offset once or, in the
 * precise variant, searches for the input that maps back. Points that MapsChecker does not place
 * in China pass through the WGS-84/GCJ-02 steps unchanged, while the BD-09 steps apply to any
 * point and chain through GCJ-02.
 */
package com.rallavex.imap

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import unnamed.MapsChecker

object LocationFix {

    private const val PI = 3.1415926535897932384626
    private const val X_PI = PI * 3000.0 / 180.0
    private const val SEMI_MAJOR_AXIS = 6378245.0
    private const val ECCENTRICITY_SQ = 0.00669342162296594323

    /**
     * Result is in its own unscaled units; calcOffset converts it to degrees.
     */
    private fun transformLat(x: Double, y: Double): Double {
        var ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(abs(x))
        ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0
        ret += (20.0 * sin(y * PI) + 40.0 * sin(y / 3.0 * PI)) * 2.0 / 3.0
        ret += (160.0 * sin(y / 12.0 * PI) + 320 * sin(y * PI / 30.0)) * 2.0 / 3.0
        return ret
    }

    private fun transformLng(x: Double, y: Double): Double {
        var ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(abs(x))
        ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0
        ret += (20.0 * sin(x * PI) + 40.0 * sin(x / 3.0 * PI)) * 2.0 / 3.0
        ret += (150.0 * sin(x / 12.0 * PI) + 300.0 * sin(x / 30.0 * PI)) * 2.0 / 3.0
        return ret
    }

    /**
     * Approximate inverse of gcj02ToBd09: removes the fixed shift, then reverses the small radius
     * and angle terms evaluated at the shifted point instead of the original one.
     */
    fun bd09ToGcj02(lng: Double, lat: Double): DoubleArray {
        val x = lng - 0.0065
        val y = lat - 0.006
        val z = sqrt(x * x + y * y) - 0.00002 * sin(y * X_PI)
        val theta = atan2(y, x) - 0.000003 * cos(x * X_PI)
        return doubleArrayOf(z * cos(theta), z * sin(theta))
    }

    fun gcj02ToBd09(lng: Double, lat: Double): DoubleArray {
        val z = sqrt(lng * lng + lat * lat) + 0.00002 * sin(lat * X_PI)
        val theta = atan2(lat, lng) + 0.000003 * cos(lng * X_PI)
        return doubleArrayOf(z * cos(theta) + 0.0065, z * sin(theta) + 0.006)
    }

    fun wgs84ToGcj02(lng: Double, lat: Double): DoubleArray {
        if (isOutOfChina(lng, lat)) {
            return doubleArrayOf(lng, lat)
        }
        val offset = calcOffset(lng, lat)
        return doubleArrayOf(lng + offset[0], lat + offset[1])
    }

    /**
     * The offset is evaluated at the GCJ-02 point rather than at the unknown WGS-84 point, so the
     * result is only as close as the offset's variation over that gap.
     */
    fun gcj02ToWgs84(lng: Double, lat: Double): DoubleArray {
        if (isOutOfChina(lng, lat)) {
            return doubleArrayOf(lng, lat)
        }
        val offset = calcOffset(lng, lat)
        return doubleArrayOf(lng - offset[0], lat - offset[1])
    }

    /**
     * Bisection search starting from a box ±0.01° around the input; each round moves one edge per
     * axis to the mapped center, halving the box. It stops when both errors are below 1e-9° or
     * after 10001 rounds and returns the last center. It assumes wgs84ToGcj02 increases with each
     * coordinate inside the box.
     */
    fun gcj02ToWgs84Precise(lng: Double, lat: Double): DoubleArray {
        if (isOutOfChina(lng, lat)) {
            return doubleArrayOf(lng, lat)
        }

        var minLat = lat - 0.01
        var maxLat = lat + 0.01
        var minLng = lng - 0.01
        var maxLng = lng + 0.01

        var deltaLat: Double
        var deltaLng: Double
        var centerLat: Double
        var centerLng: Double
        var count = 0.0

        do {
            centerLat = (minLat + maxLat) / 2
            centerLng = (minLng + maxLng) / 2

            val offset = wgs84ToGcj02(centerLng, centerLat)
            deltaLng = offset[0] - lng
            deltaLat = offset[1] - lat

            if (abs(deltaLat) < 0.000000001 && abs(deltaLng) < 0.000000001) {
                break
            }

            // A positive delta means the center maps past the target, so the answer lies below the
            // center on that axis.
            if (deltaLat > 0) {
                maxLat = centerLat
            } else {
                minLat = centerLat
            }

            if (deltaLng > 0) {
                maxLng = centerLng
            } else {
                minLng = centerLng
            }

            count++
        } while (count <= 10000)

        return doubleArrayOf(centerLng, centerLat)
    }

    /**
     * Shifts the point by fixed constants and evaluates both transforms, then divides them as arc
     * lengths into degrees: longitude by the parallel radius a·cosφ/sqrt(1−e²sin²φ), and latitude
     * by the meridian radius a(1−e²)/(1−e²sin²φ)^1.5.
     */
    fun calcOffset(lng: Double, lat: Double): DoubleArray {
        val x = lng - 105.0
        val y = lat - 35.0
        var dLng = transformLng(x, y)
        var dLat = transformLat(x, y)
        val radLat = lat / 180.0 * PI
        var magic = sin(radLat)
        magic = 1 - ECCENTRICITY_SQ * magic * magic
        val sqrtMagic = sqrt(magic)
        dLng =
            dLng * 180.0 / (SEMI_MAJOR_AXIS / sqrtMagic * cos(radLat) * PI)
        dLat =
            dLat * 180.0 / ((SEMI_MAJOR_AXIS * (1 - ECCENTRICITY_SQ)) / (magic * sqrtMagic) * PI)
        return doubleArrayOf(dLng, dLat)
    }

    /**
     * MapsChecker takes latitude first, the reverse of this class's argument order.
     */
    fun isOutOfChina(lng: Double, lat: Double): Boolean {
        return !MapsChecker.isInChina(lat, lng)
    }

    fun wgs84ToBd09(lng: Double, lat: Double): DoubleArray {
        val gcj02 = wgs84ToGcj02(lng, lat)
        return gcj02ToBd09(gcj02[0], gcj02[1])
    }

    fun bd09ToWgs84(lng: Double, lat: Double): DoubleArray {
        val gcj02 = bd09ToGcj02(lng, lat)
        return gcj02ToWgs84(gcj02[0], gcj02[1])
    }
}
