/*
 * Gson type token that lets JSON be parsed into TemperatureAckResponse.
 */
package com.rallavex.pawfit.service

import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.mvp.model.jsonbean.TemperatureAckResponse

class TemperatureAckResponseTypeToken : TypeToken<TemperatureAckResponse>()
