/*
 * Gson type token that lets JSON be parsed into ReportShareResponse.
 */
package com.rallavex.pawfit.service

import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.mvp.model.jsonbean.ReportShareResponse

class ReportShareResponseTypeToken : TypeToken<ReportShareResponse>()
