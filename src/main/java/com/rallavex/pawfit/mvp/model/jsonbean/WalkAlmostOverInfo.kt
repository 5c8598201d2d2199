/*
 * Bundles a walk's remaining time, end time and duration.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

data class WalkAlmostOverInfo(val timeLeft: Int, val endTime: Long, val walkDuration: Int)
