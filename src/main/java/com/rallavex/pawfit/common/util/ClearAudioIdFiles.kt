/*
 * Suspend extension that passes the tracker's identity to StoreConstant.deleteAudioIdFiles, so it
 * must run inside a coroutine. Any failure from that call is not caught here and reaches the
 * caller.
 */
package com.rallavex.pawfit.common.util

import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord

/**
 * 清除 AudioId 对应文件
 */
internal suspend fun TrackerRecord.clearAudioIdFiles() {
    val imei = this.identity
    StoreConstant.deleteAudioIdFiles(imei)
}
