/*
 * Extension helpers on ILatLng for great-circle distance, component-wise arithmetic, conversion to
 * 3D Cartesian coordinates, small flat-earth offsets and screen projection, all scaled by the
 * single EARTH_RADIUS_KM constant. distance delegates to haversineDistance, so its result is in
 * the same unit as that radius.
 */
@file:JvmName("LatlngUtilsKt")

package com.rallavex.imap

import android.graphics.PointF
import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

const val EARTH_RADIUS_KM = 6378.137

fun ILatLng.distance(other: ILatLng) : Double{
    return haversineDistance(latitudeValue, longitudeValue, other.latitudeValue, other.longitudeValue)
}

fun ILatLng.plus(other: ILatLng): ILatLng {
    return ILatLng(
        latitudeValue + other.latitudeValue,
        longitudeValue + other.longitudeValue
    )
}

fun ILatLng.minus(other: ILatLng): ILatLng {
    return ILatLng(
        latitudeValue - other.latitudeValue,
        longitudeValue - other.longitudeValue
    )
}

operator fun ILatLng.times(scale: Double): ILatLng {
    return ILatLng(
        latitudeValue * scale,
        longitudeValue * scale
    )
}

/**
 * Maps degrees onto a sphere of radius EARTH_RADIUS_KM: latitude 0, longitude 0 gives (6378.137,
 * 0, 0), and latitude 90 gives roughly (0, 0, 6378.137).
 */
fun ILatLng.toCartesian(): Triple<Double, Double, Double> {
    val latRad = latitudeValue * PI / 180
    val lngRad = longitudeValue * PI / 180

    val x = EARTH_RADIUS_KM * Math.cos(latRad) * Math.cos(lngRad)
    val y = EARTH_RADIUS_KM * Math.cos(latRad) * Math.sin(lngRad)
    val z = EARTH_RADIUS_KM * Math.sin(latRad)

    return Triple(x, y, z)
}

private fun toRadians(degrees: Double): Double = Math.PI * degrees / 180.0f

// Haversine formula to calculate distance between two points on the Earth's surface
fun haversineDistance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val phi1 = toRadians(lat1)
    val phi2 = toRadians(lat2)
    val deltaPhi = phi1 - phi2
    val deltaLambda = toRadians(lng1) - toRadians(lng2)

    // a is the squared half-chord; for two equator points one degree of longitude apart, a =
    // sin²(0.5°), c = 0.017453 rad and the result is about 111.32.
    val a = sin(deltaPhi / 2).pow(2) + cos(phi1) * cos(phi2) * sin(deltaLambda / 2).pow(2)
    val c = 2 * asin(sqrt(a))

    return EARTH_RADIUS_KM * c
}

/**
 * Each component of p is divided by EARTH_RADIUS_KM and turned from radians to degrees; the
 * longitude step is also divided by cos(latitude), so it grows toward the poles and is unbounded
 * at ±90.
 */
fun ILatLng.offsetByMeters(p: PointF): ILatLng{
    return ILatLng(
        latitudeValue + (p.y / EARTH_RADIUS_KM) * (180.0 / PI),
        longitudeValue + (p.x / EARTH_RADIUS_KM) * (180.0 / PI) / cos(latitudeValue * PI / 180.0)
    )
}

/**
 * Goes through toScreenLocation2, which returns an integer Point, so the PointF has whole-pixel
 * precision.
 */
fun ILatLng.toScreenPoint(iMap: IMap): PointF{
    val pointF = iMap.projection.toScreenLocation2(this)
    return with(PointUtils) { pointF.toPointF() }
}
