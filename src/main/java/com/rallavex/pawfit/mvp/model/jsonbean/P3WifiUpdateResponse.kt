package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A tracker's notice that its Wi-Fi list changed.
 */
class P3WifiUpdateResponse : FireBaseResponse() {
    var isSuccess: Boolean = false
}
