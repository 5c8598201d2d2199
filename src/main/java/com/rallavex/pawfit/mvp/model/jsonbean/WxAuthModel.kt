package com.rallavex.pawfit.mvp.model.jsonbean

import com.google.gson.annotations.SerializedName

/**
 * WeChat's answer to exchanging a login code: the access token and the user's openid.
 */
class WxAuthModel(
    @SerializedName("access_token")
    var accessToken: String = "",
    @SerializedName("expires_in")
    var expiresIn: Long = 0,
    @SerializedName("refresh_token")
    var refreshToken: String? = null,
    var openid: String = "",
    var unionid: String? = null
)
