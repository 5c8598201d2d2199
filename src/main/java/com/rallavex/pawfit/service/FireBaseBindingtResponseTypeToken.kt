/*
 * Gson type token that lets JSON be parsed into FireBaseBindingtResponse.
 */
package com.rallavex.pawfit.service

import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.mvp.model.jsonbean.FireBaseBindingtResponse

class FireBaseBindingtResponseTypeToken : TypeToken<FireBaseBindingtResponse>()
