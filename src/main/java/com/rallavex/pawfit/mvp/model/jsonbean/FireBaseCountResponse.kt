package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A tracker's step count.
 */
class FireBaseCountResponse : FireBaseResponse() {
    var count: Int = 0
}
