package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * The user's account id on the payment server.
 */
class AccountId(var id: Long = 0)
