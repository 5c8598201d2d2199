/*
 * Gson type token that lets JSON be parsed into P3SwitchRemoteShutdownResponse objects.
 */
package com.rallavex.pawfit.service

import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.mvp.model.jsonbean.P3SwitchRemoteShutdownResponse

class P3SwitchRemoteShutdownResponseTypeToken :
    TypeToken<P3SwitchRemoteShutdownResponse>()
