/*
 * Gson type token that lets JSON be parsed into FireBaseSafeZoneResponse.
 */
package com.rallavex.pawfit.service

import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.mvp.model.jsonbean.FireBaseSafeZoneResponse

class FireBaseSafeZoneResponseTypeToken : TypeToken<FireBaseSafeZoneResponse>()
