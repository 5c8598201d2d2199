/*
 * Gson type token that lets JSON be parsed into P3WifiSettingResponse.
 */
package com.rallavex.pawfit.service

import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.mvp.model.jsonbean.P3WifiSettingResponse

class P3WifiSettingResponseTypeToken : TypeToken<P3WifiSettingResponse>()
