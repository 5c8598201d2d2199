/*
 * Internal shortcut to the context BaseApp stores in onCreate.
 */
package com.rallavex.base.ext

import android.content.Context
import com.rallavex.base.application.BaseApp

internal fun getAppContext(): Context = BaseApp.getAppContext()
