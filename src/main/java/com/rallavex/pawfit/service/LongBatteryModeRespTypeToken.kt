/*
 * Gson type token that lets JSON be parsed into LongBatteryModeResp.
 */
package com.rallavex.pawfit.service

import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.mvp.model.jsonbean.LongBatteryModeResp

class LongBatteryModeRespTypeToken : TypeToken<LongBatteryModeResp>()
