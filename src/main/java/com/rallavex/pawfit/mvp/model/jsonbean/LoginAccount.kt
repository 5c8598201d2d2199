package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * The account the login screen offers again: its e-mail or SN, the way it logged in and its
 * session.
 */
class LoginAccount {
    var email: String? = null
    var sn: String? = null
    var loginType: Int = 0
    var sid: String? = null
}
