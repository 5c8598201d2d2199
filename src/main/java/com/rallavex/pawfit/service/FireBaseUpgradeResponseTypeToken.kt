/*
 * Gson type token that lets JSON be parsed into FireBaseUpgradeResponse.
 */
package com.rallavex.pawfit.service

import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.mvp.model.jsonbean.FireBaseUpgradeResponse

class FireBaseUpgradeResponseTypeToken : TypeToken<FireBaseUpgradeResponse>()
