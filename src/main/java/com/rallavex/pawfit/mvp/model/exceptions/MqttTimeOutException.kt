package com.rallavex.pawfit.mvp.model.exceptions

import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getString

/**
 * mqtt回执超时
 */
class MqttTimeOutException :Throwable(getString(R.string.error_device_not_response))
