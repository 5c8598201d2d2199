package com.rallavex.imap

/**
 * Told how a camera animation ended: onFinish when it ran to its end, onCancel when it was stopped.
 */
interface ICancelableCallback {
    fun onFinish()
    fun onCancel()
}
