/*
 * Gson type token that lets JSON be parsed into BluetoothResponse.
 */
package com.rallavex.pawfit.service

import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.mvp.model.jsonbean.BluetoothResponse

class BluetoothResponseTypeToken : TypeToken<BluetoothResponse>()
