/*
 * Gson type token that lets JSON be parsed into P3DisconnectionRescueResponse objects.
 */
package com.rallavex.pawfit.service

import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.mvp.model.jsonbean.P3DisconnectionRescueResponse

class P3DisconnectionRescueResponseTypeToken :
    TypeToken<P3DisconnectionRescueResponse>()
