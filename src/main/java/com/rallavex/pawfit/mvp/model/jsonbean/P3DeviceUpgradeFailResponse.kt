package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A tracker's report that a firmware upgrade failed.
 */
class P3DeviceUpgradeFailResponse : FireBaseResponse() {
    var isSuccess: Boolean = false
}
