/*
 * Tracks a timed tracker request. Setting requested stamps requestTimeSecond with the current
 * epoch second, and the timeout in timeSecond (600 s by default) counts down from that stamp.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

data class TrackerFuncStatusHolder(
    var timeSecond: Long = 600L,
    var requestTimeSecond: Long = 0L
) {



    fun isRequestPending(): Boolean {
        return requestTimeSecond > 0L
    }

    //        还剩多少秒，如果不大于0 则超时
    fun getRemainingSeconds(): Long {
        val second = System.currentTimeMillis() / 1000
        val pastTime = second - requestTimeSecond
        // Example: requested at 1000, now 1250 and timeSecond 600 give 600 - 250 = 350.
        val remaining = timeSecond - pastTime
        return remaining
    }

    fun isExpired(): Boolean {
        val remainingSeconds = getRemainingSeconds()
        return remainingSeconds <= 0
    }


    /**
     * Setting true stamps the current epoch second; setting false resets it to 0, which ends the
     * pending state.
     */
    var requested: Boolean = false
        set(value) {
            field = value
            requestTimeSecond = if (value) {
                System.currentTimeMillis() / 1000L
            } else {
                0
            }
        }
}
