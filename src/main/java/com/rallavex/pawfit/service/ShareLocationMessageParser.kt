/*
 * Decodes an AppMessage's JSON content into a ShareLocationMsg with the shared Gson convertor,
 * then stamps it with the envelope's id and time.
 */
package com.rallavex.pawfit.service

import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.mvp.model.jsonbean.AppMessage
import com.rallavex.pawfit.mvp.model.jsonbean.ShareLocationMsg

internal object ShareLocationMessageParser : (AppMessage) -> ShareLocationMsg {

    override fun invoke(appMessage: AppMessage): ShareLocationMsg {
        val type = object : TypeToken<ShareLocationMsg>() {}.type
        return GsonsHolder.getConvertor().fromJson<ShareLocationMsg>(appMessage.content, type)
            .apply {
                // Set after parsing, so the envelope values replace any id or time from the
                // content, and they are what ShareLocationDispatch receives.
                id = appMessage.id
                time = appMessage.time
            }
    }

}
