/*
 * Gson type token that lets JSON be parsed into FireBaseUpdateAudioResponse objects.
 */
package com.rallavex.pawfit.service

import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.mvp.model.jsonbean.FireBaseUpdateAudioResponse

class FireBaseUpdateAudioResponseTypeToken : TypeToken<FireBaseUpdateAudioResponse>()
