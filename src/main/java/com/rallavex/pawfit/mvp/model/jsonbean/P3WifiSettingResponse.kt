package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A tracker's result of a Wi-Fi setting.
 */
class P3WifiSettingResponse : FireBaseResponse() {
    var isSuccess: Boolean = false
}
