package com.rallavex.pawfit.common.base

/**
 * Hằng số chung cho chia sẻ vị trí
 */
object ShareLocationConst {
    const val UPDATE_INTERVAL = 60L * 1000
    /**
     * 180000 ms.
     */
    const val TIMEOUT = 60L * 3000
    const val RETRY_DELAY = 15L
    const val MAX_RETRY = 4
    /**
     * 180000 ms, which is three update intervals.
     */
    const val EXPIRE_MS = ShareLocationConst.UPDATE_INTERVAL * 3
}
