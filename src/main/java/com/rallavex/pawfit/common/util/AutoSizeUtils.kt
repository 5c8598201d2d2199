package com.rallavex.pawfit.common.util

import android.app.Application
import me.jessyan.autosize.AutoSizeCompat

/**
 * Screen adaptation: the application's resources are scaled so that the screen height spans the
 * design height, the same adaptation BaseSimpleActivity applies to each screen.
 */
object AutoSizeUtils {
    const val DESIGN_HEIGHT_DP = 667f

    @JvmStatic
    fun init(app: Application) {
        AutoSizeCompat.autoConvertDensity(app.resources, DESIGN_HEIGHT_DP, false)
    }
}
