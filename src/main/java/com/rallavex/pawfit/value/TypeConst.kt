package com.rallavex.pawfit.value

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import com.rallavex.pawfit._interface.ITypeConst
import com.rallavex.pawfit.mvp.ui.activity.BaseLoginKtActivity

/**
 * Stays disabled: every lifecycle and login hook does nothing, and the constants are fixed values.
 */
object TypeConst: ITypeConst {

    override val isEnabled: Boolean
        get() = false

    /**
     * loginType and version share the same value.
     */
    override val loginType: Int
        get() = 1800

    override val requestCode: Int
        get() = 1000

    override val version: Int
        get() = 1800

    override fun onActivityResult(act: BaseLoginKtActivity, requestCode: Int, resultCode: Int, data: Intent?) {

    }

    override fun attachContext(context: Context) {
    }

    override fun onCreate() {
    }

    override fun init(context: Application) {

    }

    override fun onResume(activity: Activity) {
    }

    override fun onDestroy(activity: Activity) {
    }

    override fun onLoginSuccess(activity: BaseLoginKtActivity) {

    }
}
