package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A tracker's result of a remote shutdown.
 */
class P3RemoteShutdownResponse : FireBaseResponse() {
    var isSuccess: Boolean = false
}
