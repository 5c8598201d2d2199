package com.rallavex.pawfit.viewx

import android.view.View

/**
 * Social sign-in buttons of a login layout; a button the layout lacks is null.
 */
interface i_login_socail {
    val placeholder: View?
    val wechatIcon: View?
}
