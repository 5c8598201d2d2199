package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * An account-linking request the app was opened with: its authorisation code and state.
 */
class AlexAuthData(
    var code: String? = null,
    var state: String? = null
)
