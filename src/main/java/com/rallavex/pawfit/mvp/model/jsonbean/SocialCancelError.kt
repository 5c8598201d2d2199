package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getString2

/**
 * social 取消时请抛出该异常
 */
class SocialCancelError : Throwable(getString2(R.string.warning_authorization_cancelled))
