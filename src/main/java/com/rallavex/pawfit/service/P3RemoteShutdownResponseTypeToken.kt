/*
 * Gson type token that lets JSON be parsed into P3RemoteShutdownResponse objects.
 */
package com.rallavex.pawfit.service

import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.mvp.model.jsonbean.P3RemoteShutdownResponse

class P3RemoteShutdownResponseTypeToken :
    TypeToken<P3RemoteShutdownResponse>()
