/*
 * Gson type token that lets JSON be parsed into FireBaseVoiceResponse.
 */
package com.rallavex.pawfit.service

import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.mvp.model.jsonbean.FireBaseVoiceResponse

class FireBaseVoiceResponseTypeToken : TypeToken<FireBaseVoiceResponse>()
