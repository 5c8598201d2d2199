/*
 * Tracks the phone's compass heading in whole degrees and reports each change to a heading
 * listener. registerSensors picks the orientation sensor when it exists and has not failed, and
 * otherwise registers the rotation-vector and magnetic-field sensors. Both paths feed one listener
 * that shifts the azimuth into 0–360, rounds it and records whether a non-zero reading has been
 * seen. Callers pair registerSensors with unregisterSensors and read getCurrentHeading or
 * isHeadingStable.
 */
package com.rallavex.pawfit.mvp.ui.holder

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.rallavex.base.ext.isNearlyEqualFloat
import com.rallavex.base.utils.AppLog
import kotlin.math.roundToInt

class CompressHolder(private val ctx: Context) {

    companion object {
        const val TAG = "CompressHolder"
    }

    private var currentHeading = 0f
    private var lastUpdateTime = 0L
    private var reserved = false
    private var headingListener: (((Float) -> Unit))? = null
    private var completeListener: (() -> Unit)? = null

    /**
     * 有些设备虽然3轴陀螺仪可能存在但传感器没有返回值,返回NaN的情况,转用accelerometer/magnetic
     */
    private var sensorUnavailable = false

    /**
     * 指南针是否已稳定（读数不为0）
     */
    private var headingStable = false

    private val sensorManager: SensorManager by lazy {
        ctx.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    }

    private fun hasNoOrientationSensor(): Boolean {
        return sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION) == null
    }

    private val accelerometerSensor: Sensor? by lazy { sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) }
    private val magneticSensor: Sensor? by lazy { sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) }
    /**
     * Only stored and toggled by the enable methods; the sensor listener does not read it.
     */
    private var enabled = true

    private val orientationSensor: Sensor? by lazy { sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION) }
    /**
     * Selects which branch of onSensorChanged handles events; set by registerSensors and reset to
     * true by unregisterSensors.
     */
    private var useOrientationSensor = true

    private val orientationAngles = FloatArray(3)
    private val rotationMatrix = FloatArray(9)
    private val sensorListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            if (useOrientationSensor) {
                val azimuthInDegress = event.values[0]
                // NaN marks the orientation sensor as unusable; re-registering then takes the
                // fallback branch because sensorUnavailable is now true, and this event is
                // dropped.
                if (azimuthInDegress.isNaN()) {
                    sensorUnavailable = true
                    unregisterSensors()
                    registerSensors()
                    return
                }
                val heading = (360f + azimuthInDegress) % 360
                // 取整到0位小数
                val roundedHeading = (heading.roundToInt() % 360 / 1.0f + 0.0001f)
                val isEqual = currentHeading.isNearlyEqualFloat(roundedHeading)
                currentHeading = roundedHeading
                // Stability is judged on the unrounded heading and, once true, stays true in this
                // branch.
                if (!headingStable) {
                    headingStable =
                        !heading.isNearlyEqualFloat(0f)
                }

                lastUpdateTime = System.currentTimeMillis()

                // The listener fires only when the rounded value changes, so sub-degree jitter
                // produces no callbacks.
                if (!isEqual) {
                    headingListener?.invoke(currentHeading)
                }
            } else {
                // Only rotation-vector events are handled; magnetic-field events reach this branch
                // and change nothing.
                if (event!!.sensor.type == Sensor.TYPE_ROTATION_VECTOR) {
                    SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
                    val azimuthInDegress = SensorManager.getOrientation(rotationMatrix, orientationAngles)[0]
                    // Here a NaN resets stability and reports a heading of 0 rather than switching
                    // sensors.
                    if (azimuthInDegress.isNaN()) {
                        headingStable = false
                        currentHeading = 0f
                        headingListener?.invoke(currentHeading)
                        return
                    }
                    // getOrientation gives the azimuth in radians from -π to π, so it is converted
                    // to degrees and shifted into 0–360 before rounding.
                    val heading = ((360 + Math.toDegrees(azimuthInDegress.toDouble())) % 360).toFloat()
                    // 取整到0位小数
                    val roundedHeading = (heading.roundToInt() % 360 / 1.0f + 0.0001f)
                    val isEqual = currentHeading.isNearlyEqualFloat(roundedHeading)
                    currentHeading = roundedHeading

                    if (!headingStable) {
                        headingStable =
                            !heading.isNearlyEqualFloat(0f)
                    }
                    lastUpdateTime = System.currentTimeMillis()
                    if (!isEqual) {
                        headingListener?.invoke(currentHeading)
                    }
                }
            }
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    }

    fun registerSensors() {
        // sensorUnavailable is set only by the NaN check and is never cleared, so once the
        // orientation sensor fails this holder keeps using the fallback sensors.
        if (!hasNoOrientationSensor() && !sensorUnavailable) {
            AppLog.debugWithTag(TAG, "use aSensor")
            useOrientationSensor = true
            sensorManager.registerListener(sensorListener, orientationSensor, SensorManager.SENSOR_DELAY_GAME)
        } else {
            useOrientationSensor = false
            sensorManager.registerListener(sensorListener, accelerometerSensor, SensorManager.SENSOR_DELAY_GAME)
            sensorManager.registerListener(sensorListener, magneticSensor, SensorManager.SENSOR_DELAY_GAME)
            AppLog.debugWithTag(TAG, "use accelerometer magnetic")
        }
    }

    fun unregisterSensors() {
        useOrientationSensor = true
        sensorManager.unregisterListener(sensorListener)
    }

    fun getCurrentHeading(): Float {
        return currentHeading
    }

    /**
     * @return 指南针是否稳定
     */
    fun isHeadingStable(): Boolean {
        return headingStable
    }

    fun isEnabled(): Boolean {
        return enabled
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun disable() {
        this.enabled = false
    }

    fun enable() {
        this.enabled = true
    }

    fun setHeadingListener(listener: ((Float) -> Unit)? = null) {
        headingListener = listener
    }

    fun setCompleteListener(listener: (() -> Unit)? = null) {
        completeListener = listener
    }
}
