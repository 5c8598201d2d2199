package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A tracker's result of playing a voice clip.
 */
class FireBaseVoiceResponse : FireBaseResponse() {
    var isSuccess: Boolean = false
}
