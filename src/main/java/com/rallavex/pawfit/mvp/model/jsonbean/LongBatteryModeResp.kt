package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A tracker's long battery life mode state.
 */
class LongBatteryModeResp : FireBaseResponse() {
    var isEnable: Boolean = false
}
