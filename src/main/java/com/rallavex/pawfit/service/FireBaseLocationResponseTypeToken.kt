/*
 * Gson type token that lets JSON be parsed into FireBaseLocationResponse.
 */
package com.rallavex.pawfit.service

import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.mvp.model.jsonbean.FireBaseLocationResponse

class FireBaseLocationResponseTypeToken : TypeToken<FireBaseLocationResponse>()
