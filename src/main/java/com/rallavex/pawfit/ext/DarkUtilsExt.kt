/*
 * Reads the shared DarkUtils held by the App instance.
 */
package com.rallavex.pawfit.ext

import com.rallavex.pawfit.App
import com.rallavex.pawfit.mvp.ui.view.DarkUtils

fun getDarkUtils(): DarkUtils {
    return App.instance.darkUtils
}
