/*
 * Turns a seconds value into a tracker activity state. Null or 0 means offline, 1 means active,
 * and any other value is taken as the last active time in epoch seconds. StatusLastActive derives
 * a countdown to 900 seconds after that time, floored at one second and at one minute.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

sealed class TrackerActiveStatus {
    abstract val secondsSinceActive: Long

    companion object {
        @JvmStatic
        fun fromSecond(secondsSinceActive: Long?): TrackerActiveStatus {
            // Negative values fall through to StatusLastActive; this factory never produces
            // StatusUnknown.
            if (secondsSinceActive == null || secondsSinceActive == 0L) return StatusOffline()
            return if (secondsSinceActive == 1L) {
                StatusActive()
            } else
                StatusLastActive(secondsSinceActive)
        }
    }


    internal class StatusOffline : TrackerActiveStatus() {
        override val secondsSinceActive: Long
            get() = 0L
    }

    internal class StatusLastActive(private val lastActiveSecond: Long) : TrackerActiveStatus() {

        override val secondsSinceActive: Long
            get() = lastActiveSecond

        val remainingMinutes: Long
            get() {
                val seconds = remainingSeconds
                // Ceiling division: 61 s gives 1 + 1 = 2 minutes, and 120 s gives 2.
                val minutes = seconds / 60 + if (seconds % 60 != 0L) 1L else 0L
                return maxOf(minutes, 1)
            }

        //            计算，距离下次活跃还有多少秒
        //            下次活跃时间为上次活跃时间往后加15分钟，再减去当前时间
        val remainingSeconds: Long
            get() {
                val nextActiveSecond =
                    lastActiveSecond + 900
                val nowSecond = System.currentTimeMillis() / 1000
                val seconds = nextActiveSecond - nowSecond
                // Once the 900 s window has passed, the difference is zero or negative and is
                // clamped to 1. For example, last active 1000 s ago gives -100, which is returned
                // as 1.
                return maxOf(seconds, 1)
            }
    }

    class StatusUnknown : TrackerActiveStatus() {
        override val secondsSinceActive: Long
            get() = 0L
    }

    class StatusActive : TrackerActiveStatus() {
        override val secondsSinceActive: Long
            get() = 1
    }


}
