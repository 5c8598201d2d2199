package com.rallavex.pawfit.mvp.ui.messenger.message

/**
 * Outcome of setting a tracker's Wi-Fi; errorMsg is only set on failure.
 */
class WifiSettingMessage(val tid: Long, val isSuccess: Boolean, val errorMsg: String? = null)
