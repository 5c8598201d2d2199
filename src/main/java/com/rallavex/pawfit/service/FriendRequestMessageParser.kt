/*
 * Decodes an AppMessage's JSON content into a FriendRequestMessage with the shared Gson convertor
 * and stamps it with the envelope's id and time.
 */
package com.rallavex.pawfit.service

import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.mvp.model.jsonbean.AppMessage
import com.rallavex.pawfit.mvp.model.jsonbean.FriendRequestMessage

internal object FriendRequestMessageParser : (AppMessage) -> FriendRequestMessage {
    override fun invoke(appMessage: AppMessage): FriendRequestMessage {
        val type = object : TypeToken<FriendRequestMessage>() {}.type
        return GsonsHolder.getConvertor().fromJson<FriendRequestMessage>(appMessage.content, type)
            .apply {
                // Assigned after fromJson returns, so the envelope's id and time take precedence
                // over any values in the content.
                id = appMessage.id
                time = appMessage.time
            }
    }
}
