/*
 * Gson type token that lets JSON be parsed into P3WifiUpdateResponse.
 */
package com.rallavex.pawfit.service

import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.mvp.model.jsonbean.P3WifiUpdateResponse

class P3WifiUpdateResponseTypeToken : TypeToken<P3WifiUpdateResponse>()
