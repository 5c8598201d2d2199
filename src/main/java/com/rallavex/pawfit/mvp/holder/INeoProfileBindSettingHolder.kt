/*
 * Adds attach, release and getHolder to the profile bind setting activity callback, for one
 * Context.
 */
package com.rallavex.pawfit.mvp.holder

import android.content.Context
import com.rallavex.pawfit.mvp.ui.callback.IProfileBindSettingActivityCallback

interface INeoProfileBindSettingHolder : IProfileBindSettingActivityCallback {

    fun attach(context: Context)

    fun release()

    fun getHolder(): INeoProfileBindSettingHolder
}
