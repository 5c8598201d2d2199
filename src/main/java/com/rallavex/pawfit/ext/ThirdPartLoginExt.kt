/*
 * Returns the third-party login holder kept by the App instance.
 */
package com.rallavex.pawfit.ext

import com.rallavex.pawfit.App
import com.rallavex.pawfit.mvp.holder.ThirdPartLogin

fun getThirdPartLogin(): ThirdPartLogin {
    return App.instance.thirdPartLogin
}
