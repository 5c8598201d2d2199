package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A tracker's firmware upgrade result.
 */
class P3DeviceUpgradeResponse : FireBaseResponse() {
    var isSuccess: Boolean = false
}
