package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * The user's quota of ID audios (recorded name/address voices) as the server sends it.
 */
class AudioQuota(
    var quoto: Int = 0
)
