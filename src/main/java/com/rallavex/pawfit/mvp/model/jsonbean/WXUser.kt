package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A WeChat user's profile: name, ids and head image.
 */
class WXUser(
    var nickname: String? = null,
    var openid: String? = null,
    var unionid: String? = null,
    var headimgurl: String? = null
)
