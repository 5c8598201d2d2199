/*
 * Turns an AppMessage whose content holds JSON into a BindPetMessage using the shared Gson
 * convertor, then copies the envelope's time onto the result.
 */
package com.rallavex.pawfit.service

import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.mvp.model.jsonbean.AppMessage
import com.rallavex.pawfit.mvp.model.jsonbean.BindPetMessage

internal object BindPetMessageParser : (AppMessage) -> BindPetMessage {
    override fun invoke(appMessage: AppMessage): BindPetMessage {
        // An anonymous TypeToken subclass keeps the generic type available to Gson at runtime.
        val type = object : TypeToken<BindPetMessage>() {}.type
        return GsonsHolder.getConvertor().fromJson<BindPetMessage>(appMessage.content, type)
            .apply {
                // Only time is copied from the envelope here, not id.
                time = appMessage.time
            }
    }
}
