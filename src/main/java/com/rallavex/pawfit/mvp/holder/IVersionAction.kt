/*
 * Declares an update policy: enablement, check timing from the last check time, a request code,
 * prompting, and handling a possibly null version.
 */
package com.rallavex.pawfit.mvp.holder

import android.content.Context
import com.rallavex.pawfit.mvp.model.jsonbean.Version

interface IVersionAction {

    fun isEnabled(): Boolean

    fun shouldCheck(lastCheckTime: Long): Boolean

    fun getRequestCode(): Int

    fun prompt(context: Context)

    fun handleVersion(context: Context, version: Version?)
}
