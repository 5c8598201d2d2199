package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * The app a social login or share needs is not installed; the message says which.
 */
class ClientMissError(message: String) : Throwable(message)
