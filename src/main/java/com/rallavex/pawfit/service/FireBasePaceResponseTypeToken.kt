/*
 * Gson type token that lets JSON be parsed into FireBasePaceResponse.
 */
package com.rallavex.pawfit.service

import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.mvp.model.jsonbean.FireBasePaceResponse

class FireBasePaceResponseTypeToken : TypeToken<FireBasePaceResponse>()
