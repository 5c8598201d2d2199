package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A tracker's answer to a function switch (type and mode as the tracker names them).
 */
class FireBaseSwitchResponse : FireBaseResponse() {
    var type: String? = null
    var mode: String? = null
    var isOn: Boolean = false
}
