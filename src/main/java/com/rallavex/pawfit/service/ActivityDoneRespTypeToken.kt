/*
 * Gson type token that lets JSON be parsed into ActivityDoneResp.
 */
package com.rallavex.pawfit.service

import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.mvp.model.jsonbean.ActivityDoneResp

class ActivityDoneRespTypeToken : TypeToken<ActivityDoneResp>()
