package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * The reply to storing a voice clip: the clip's id and the address of its file.
 */
class UploadAudioResp(
    var id: Long = 0,
    var url: String? = null
)
