/*
 * Gson type token that lets JSON be parsed into P3DeviceUpgradeFailResponse objects.
 */
package com.rallavex.pawfit.service

import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.mvp.model.jsonbean.P3DeviceUpgradeFailResponse

class P3DeviceUpgradeFailResponseTypeToken :
    TypeToken<P3DeviceUpgradeFailResponse>()
