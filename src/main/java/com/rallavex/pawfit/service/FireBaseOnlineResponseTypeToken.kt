/*
 * Gson type token that lets JSON be parsed into FireBaseOnlineResponse.
 */
package com.rallavex.pawfit.service

import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.mvp.model.jsonbean.FireBaseOnlineResponse

class FireBaseOnlineResponseTypeToken : TypeToken<FireBaseOnlineResponse>()
