/*
 * Pairs a raw message with the friend request decoded from it. parse acts only when the message
 * type value is 30001. It reads the FRIEND_REQUEST_MSG entry of the record values and converts
 * that JSON through the shared Gson converter. Otherwise it returns null.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.ext.runSafely

data class FriendRequestMessgeContent(
    val content: MessageContent,
    val message: FriendRequestMessage
){
    companion object{
        @JvmStatic
        fun parse(messageContent: MessageContent): FriendRequestMessgeContent? {
            var result: FriendRequestMessgeContent? = null
            if (messageContent.msgTypeValue == 30001L) {
                runSafely {
                    // The anonymous TypeToken subclass keeps the generic type information that
                    // Gson needs.
                    val type = object : TypeToken<FriendRequestMessage>() {}.type
                    val friendReuquest =
                        messageContent.recordValue.values.values["FRIEND_REQUEST_MSG"] as? String?: return@runSafely
                    if (friendReuquest.isEmpty()){
                        return@runSafely
                    }
                    val content = GsonsHolder.getConvertor().fromJson<FriendRequestMessage>(friendReuquest, type)
                    // result is assigned only after conversion, so every early exit leaves parse
                    // returning null.
                    result = FriendRequestMessgeContent(messageContent, content)
                }
            }
            return result
        }
    }
}
