package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getString2

object SpesialAudioData {
    val addId = -2L
    fun createAudioData(tid: Long): AudioData {
        return AudioData(tid,getString2(R.string.Add), addId, 0)
    }

    /** The id of the row for the tracker's own alert beep, shown before the recorded voices. */
    val alertId = -1L

    fun createAlertAudio(tid: Long): AudioData {
        return AudioData(tid, getString2(R.string.default_beep), alertId, 0)
    }
}
