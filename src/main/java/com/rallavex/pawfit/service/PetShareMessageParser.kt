/*
 * Decodes an AppMessage's JSON content into a PetShareMessage with the shared Gson convertor. No
 * envelope fields are copied onto the result.
 */
package com.rallavex.pawfit.service

import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.mvp.model.jsonbean.AppMessage
import com.rallavex.pawfit.mvp.model.jsonbean.PetShareMessage

internal object PetShareMessageParser : (AppMessage) -> PetShareMessage {
    override fun invoke(appMessage: AppMessage): PetShareMessage {
        val type = object : TypeToken<PetShareMessage>() {}.type
        // Malformed content makes fromJson throw, and PetShareDispatch catches that for each
        // message.
        return GsonsHolder.getConvertor().fromJson<PetShareMessage>(appMessage.content, type)
    }
}
