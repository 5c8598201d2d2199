/*
 * Supplies i_login_socail views: the WeChat icon found in the given Activity, and a null
 * placeholder.
 */
package com.rallavex.pawfit

import android.app.Activity
import android.view.View
import com.rallavex.pawfit.viewx.i_login_socail

class login_socail(act: Activity) : i_login_socail {
    override val placeholder: View? = null
    override val wechatIcon = act.findViewById<View>(R.id.iv_wechat)

}
