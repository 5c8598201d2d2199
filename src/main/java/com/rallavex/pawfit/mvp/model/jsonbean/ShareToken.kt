package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * The token another user sends back to have a pet shared with them.
 */
class ShareToken(var token: String? = null)
