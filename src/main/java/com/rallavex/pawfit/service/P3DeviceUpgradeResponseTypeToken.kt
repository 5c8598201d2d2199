/*
 * Gson type token that lets JSON be parsed into P3DeviceUpgradeResponse.
 */
package com.rallavex.pawfit.service

import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.mvp.model.jsonbean.P3DeviceUpgradeResponse

class P3DeviceUpgradeResponseTypeToken : TypeToken<P3DeviceUpgradeResponse>()
