/*
 * Gson type token that lets JSON be parsed into SavingModeResp.
 */
package com.rallavex.pawfit.service

import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.mvp.model.jsonbean.SavingModeResp

class SavingModeRespTypeToken : TypeToken<SavingModeResp>()
