/*
 * Holds read, connect and write timeouts, 60 each by default, in the unit given by
 * BaseAppHolder.defaultTimeUnit.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.pawfit.BaseAppHolder
import java.util.concurrent.TimeUnit

data class HttpTimeOut(
    val readTimeOut:Int = 60,
    val connectTimeOut:Int = 60,
    val writeTimeOut:Int = 60,
    val timeOutUnit: TimeUnit = BaseAppHolder.defaultTimeUnit
)
