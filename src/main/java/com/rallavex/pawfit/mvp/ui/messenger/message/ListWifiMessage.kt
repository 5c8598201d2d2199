package com.rallavex.pawfit.mvp.ui.messenger.message

/**
 * Result of one page of a tracker's Wi-Fi list query, or its failure.
 */
class ListWifiMessage private constructor(
    val tid: Long,
    val isSuccess: Boolean,
    val errorMsg: String?,
    val current: Int,
    val total: Int
) {
    companion object {
        fun failed(tid: Long, errorMsg: String?) = ListWifiMessage(tid, false, errorMsg, -1, -1)

        fun progress(tid: Long, current: Int, total: Int) = ListWifiMessage(tid, true, null, current, total)
    }
}
