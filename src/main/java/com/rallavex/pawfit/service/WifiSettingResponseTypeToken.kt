/*
 * Gson type token that lets JSON be parsed into WifiSettingResponse.
 */
package com.rallavex.pawfit.service

import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.mvp.model.jsonbean.WifiSettingResponse

class WifiSettingResponseTypeToken : TypeToken<WifiSettingResponse>()
