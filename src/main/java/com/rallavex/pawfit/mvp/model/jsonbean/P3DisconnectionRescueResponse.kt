package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A tracker's result of the disconnection rescue setting.
 */
class P3DisconnectionRescueResponse : FireBaseResponse() {
    var isSuccess: Boolean = false
}
