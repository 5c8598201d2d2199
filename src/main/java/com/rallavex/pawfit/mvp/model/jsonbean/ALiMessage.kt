package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A push message: its title, text and time.
 */
class ALiMessage(
    var title: String? = null,
    var msg: String? = null,
    var time: Long? = null
)
