/*
 * Gson type token that lets JSON be parsed into FirebaseWifiEnsureResponse objects.
 */
package com.rallavex.pawfit.service

import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.mvp.model.jsonbean.FirebaseWifiEnsureResponse

class FirebaseWifiEnsureResponseTypeToken : TypeToken<FirebaseWifiEnsureResponse>()
