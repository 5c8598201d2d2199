package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * The answer to asking whether the account can be closed: not while a billing item is paid.
 */
class AccountClosure(
    var closable: Boolean = false,
    var items: List<Map<String, Any?>>? = null
)
