package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A tracker's remote shutdown switch state.
 */
class P3SwitchRemoteShutdownResponse : FireBaseResponse() {
    var isEnable: Boolean = false
}
