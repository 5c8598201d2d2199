/*
 * Passes the activity and darkFont flag straight to Utils.statusBarDarkFont.
 */
package com.rallavex.pawfit.common.util

import android.app.Activity
import com.yanzhenjie.sofia.Utils

object StatusBarUtils {
    fun setDarkFont(activity: Activity, darkFont: Boolean) {
        Utils.statusBarDarkFont(activity,darkFont)
    }
}
