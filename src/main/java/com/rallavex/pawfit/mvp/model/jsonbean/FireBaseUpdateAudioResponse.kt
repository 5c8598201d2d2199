package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A tracker's result of taking a new voice clip.
 */
class FireBaseUpdateAudioResponse : FireBaseResponse() {
    var isSuccess: Boolean = false
}
