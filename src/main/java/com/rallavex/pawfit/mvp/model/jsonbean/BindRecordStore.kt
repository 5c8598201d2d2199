/*
 * Gson-stored record of a pid and tid binding with its bind time in milliseconds. A bind time of 0
 * marks the record as unbound. isRecent multiplies Const.getTrackerPeriod for the device class by
 * 1000 and compares that window with the milliseconds elapsed since binding.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.google.gson.annotations.SerializedName
import com.rallavex.pawfit.common.base.Const
import kotlin.jvm.JvmStatic

data class BindRecordStore(
    @SerializedName("pid")
    val pid: Long,
    @SerializedName("tid")
    val tid: Long,
    @SerializedName("identify")
    val identify: String,
    @SerializedName("isTr3OrAbove")
    val isTr3OrAbove: Boolean,
    /**
     * Bind time in milliseconds; 0 for a record created as unbound.
     */
    @SerializedName("long")
    val bindTime: Long = System.currentTimeMillis()
) {
    val isUnbound get() = bindTime == 0L
    /**
     * For example, a period of 60 gives a 60000 ms window, so a record bound 30000 ms ago is
     * recent. For an unbound record the elapsed time is the full current clock value.
     */
    val isRecent get() = (System.currentTimeMillis() - bindTime) <= (Const.getTrackerPeriod(isTr3OrAbove) * 1000L)

    companion object {
        @JvmStatic
        fun createNow(pid: Long, tid: Long, identify: String, isTr3OrAbove: Boolean): BindRecordStore {
            return BindRecordStore(pid, tid, identify, isTr3OrAbove, System.currentTimeMillis())
        }

        @JvmStatic
        fun createUnbound(pid: Long, tid: Long, identify: String, isTr3OrAbove: Boolean): BindRecordStore {
            // A zero bind time is what makes isUnbound true for records built here.
            return BindRecordStore(pid, tid, identify, isTr3OrAbove, 0L)
        }
    }
}
