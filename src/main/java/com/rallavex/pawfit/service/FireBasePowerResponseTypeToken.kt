/*
 * Gson type token that lets JSON be parsed into FireBasePowerResponse.
 */
package com.rallavex.pawfit.service

import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.mvp.model.jsonbean.FireBasePowerResponse

class FireBasePowerResponseTypeToken : TypeToken<FireBasePowerResponse>()
