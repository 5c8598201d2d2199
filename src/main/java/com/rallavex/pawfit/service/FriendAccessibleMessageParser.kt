/*
 * Decodes an AppMessage's JSON content into a FriendAccessibleMessage with the shared Gson
 * convertor, then stamps the result with the envelope's id and time.
 */
package com.rallavex.pawfit.service

import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.mvp.model.jsonbean.AppMessage
import com.rallavex.pawfit.mvp.model.jsonbean.FriendAccessibleMessage

internal object FriendAccessibleMessageParser : (AppMessage) -> FriendAccessibleMessage {

    override fun invoke(appMessage: AppMessage): FriendAccessibleMessage {
        val type = object : TypeToken<FriendAccessibleMessage>() {}.type
        return GsonsHolder.getConvertor().fromJson<FriendAccessibleMessage>(appMessage.content, type)
            .apply {
                // These assignments run after parsing, so they overwrite any id or time the JSON
                // content set, and the result carries its AppMessage's values.
                id = appMessage.id
                time = appMessage.time
            }
    }

}
