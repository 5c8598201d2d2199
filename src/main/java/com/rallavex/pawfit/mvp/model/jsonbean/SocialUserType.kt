/*
 * Social login sources for a SocialUser, with UNKNOWN as the default.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

enum class SocialUserType {
    UNKNOWN,
    FACEBOOK,
    TWITTER,
    WECHAT
}
