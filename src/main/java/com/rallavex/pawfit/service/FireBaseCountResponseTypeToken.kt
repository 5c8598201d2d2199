/*
 * Gson type token that lets JSON be parsed into FireBaseCountResponse.
 */
package com.rallavex.pawfit.service

import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.mvp.model.jsonbean.FireBaseCountResponse

class FireBaseCountResponseTypeToken : TypeToken<FireBaseCountResponse>()
