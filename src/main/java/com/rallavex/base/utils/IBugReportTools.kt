/*
 * Contract for a bug-report backend: init, user id, error pushes with an optional message, context
 * logs, an enabled check and two key constants.
 */
package com.rallavex.base.utils

import android.content.Context

interface IBugReportTools {
    fun init()
    fun setUserId(userId: String)
    fun pushErr(err: Throwable, msg: String? = null)
    fun log(context: Context, tag: String, msg: String?)

    companion object {
        const val FRONT_END_KEY = "isFrontEnd"
        const val APP_STATUS_KEY = "AppStatus"
    }

    fun isReportEnabled(): Boolean
}
