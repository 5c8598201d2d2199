/*
 * String constants naming sharing targets: Facebook, X and two WeChat destinations.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

object ThirdPart {
    const val FACEBOOK = "Facebook"
    const val X_PLATFORM = "X"
    const val WECHAT = "Wechat"
    const val WECHAT_MOMENTS = "WechatMoments"
}
