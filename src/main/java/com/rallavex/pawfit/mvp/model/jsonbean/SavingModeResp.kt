package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A tracker's power saving mode state.
 */
class SavingModeResp : FireBaseResponse() {
    var isEnable: Boolean = false
}
