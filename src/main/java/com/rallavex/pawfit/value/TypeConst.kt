package com.rallavex.pawfit.value

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import com.rallavex.pawfit._interface.ITypeConst
import com.rallavex.pawfit.common.base.Const
import com.rallavex.pawfit.mvp.holder.AppLocationHolder
import com.rallavex.pawfit.mvp.ui.activity.BaseLoginKtActivity

/**
 * Stays disabled: every lifecycle and login hook does nothing, and the constants are fixed values.
 */
object TypeConst: ITypeConst {

    override fun isEnabled(): Boolean = false

    /**
     * How old (seconds) a phone-Bluetooth fix of a tracker may get before the tracker needs
     * locating again: one report period, like the 30 s a Bluetooth scan counts for.
     */
    fun bluetoothTimeoutSeconds(): Long = Const.PERIOD_SECONDS_30

    /**
     * The settings of a pet's home location.
     */
    val homeLocation = HomeLocation

    object HomeLocation {
        /**
         * A phone fix moves the stored home only when it lies at least this far (metres) from it:
         * the app's minimum location change.
         */
        fun minUpdateDistance(): Double = AppLocationHolder.MIN_DISTANCE_M.toDouble()
    }

    /**
     * loginType and version share the same value.
     */
    override fun getLoginType(): Int = 1800

    override fun getRequestCode(): Int = 1000

    override fun getVersion(): Int = 1800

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
