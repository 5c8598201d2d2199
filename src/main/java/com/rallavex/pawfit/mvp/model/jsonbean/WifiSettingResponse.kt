package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A tracker's result of a Wi-Fi setting.
 */
class WifiSettingResponse : FireBaseResponse() {
    var isSuccess: Boolean = false
}
