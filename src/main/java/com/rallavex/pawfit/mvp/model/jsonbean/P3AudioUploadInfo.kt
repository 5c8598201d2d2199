/*
 * Immutable Jsonable record of an audio upload; isUseMp3 defaults to false and model may be null.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.base.interfaces.Jsonable

data class P3AudioUploadInfo(
        val identity: String,
        val startTime: Long,
        val content: String,
        val url: String,
        val model: String?,
        val isUseMp3: Boolean = false
) : Jsonable {

    companion object {
        const val AUDIO_INDEX = 5
    }
}
