/*
 * Pairs a whole-number amount with a java.util.concurrent TimeUnit, without conversion.
 */
package com.rallavex.pawfit.mvp.ui.translate.unit.time

import java.util.concurrent.TimeUnit

data class Time(private val value: Long, private val timeUnit: TimeUnit) {

    fun getTimeUnit() = timeUnit

    val amount get() = value

}
