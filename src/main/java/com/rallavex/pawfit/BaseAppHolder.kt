/*
 * Holds app-wide HTTP settings and a flag for a voice-update result that is waiting for a screen.
 * The retry count and timeouts start from the companion defaults and change only when the public
 * fields are overwritten, either directly or through the setters. The companion reaches the
 * running AppHolder through getApp().
 */
package com.rallavex.pawfit

import com.rallavex.pawfit.ext.getApp
import com.rallavex.pawfit.mvp.model.jsonbean.HttpTimeOut
import com.rallavex.pawfit.mvp.ui.activity.BaseMainActivity
import java.util.concurrent.TimeUnit

open class BaseAppHolder {
    var isRetryEnabled = false
    var retryConnectTime = DEFAULT_RETRY_TIMES
    var readTimeOut = DEFAULT_READ_TIMEOUT
    var connectTimeOut = DEFAULT_CONNECT_TIMEOUT
    var writeTimeOut = DEFAULT_WRITE_TIMEOUT
    /**
     * This unit applies to all three timeouts, so the defaults of 60 mean 60 seconds.
     */
    var timeOutUnit = defaultTimeUnit

    /**
     * A voice-update result came while no screen could take it; the next screen handles it.
     */
    private var audioResultPending = false

    fun isAudioResultPending(): Boolean = audioResultPending

    fun setAudioResultPending(pending: Boolean) {
        audioResultPending = pending
    }

    /**
     * Empty here, so subclasses override it to act when the main activity is created.
     */
    open fun onMainActivityCreated(activity: BaseMainActivity) {

    }

    fun setHttpRetryTime(retryConnectTime: Int = DEFAULT_RETRY_TIMES) {
        this.retryConnectTime = retryConnectTime
    }

    /**
     * Every argument has a default, so omitted ones are reset rather than kept:
     * setHttpTimeOut(readTimeOut = 30) also sets connect and write back to 60 seconds.
     */
    fun setHttpTimeOut(
        readTimeOut: Int = DEFAULT_READ_TIMEOUT,
        connectTimeOut: Int = DEFAULT_CONNECT_TIMEOUT,
        writeTimeOut: Int = DEFAULT_WRITE_TIMEOUT,
        timeOutUnit: TimeUnit = defaultTimeUnit
    ) {
        this.readTimeOut = readTimeOut
        this.connectTimeOut = connectTimeOut
        this.writeTimeOut = writeTimeOut
        this.timeOutUnit = timeOutUnit
    }

    fun setHttpTimeOut(timeOut: HttpTimeOut) {
        readTimeOut = timeOut.readTimeOut
        connectTimeOut = timeOut.connectTimeOut
        writeTimeOut = timeOut.writeTimeOut
        timeOutUnit = timeOut.timeOutUnit
    }

    companion object {
        @JvmStatic
        val appHolder: AppHolder?
            get() = getApp().appHolder

        @get:JvmStatic
        val defaultTimeUnit = TimeUnit.SECONDS

        const val DEFAULT_RETRY_TIMES = 2
        const val DEFAULT_READ_TIMEOUT = 60
        const val DEFAULT_CONNECT_TIMEOUT = 60
        const val DEFAULT_WRITE_TIMEOUT = 60
    }
}
