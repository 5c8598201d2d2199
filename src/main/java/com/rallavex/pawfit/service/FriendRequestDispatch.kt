/*
 * Decodes the messages stored under key 4 into FriendRequestMessage objects and passes the list to
 * the service in a single call.
 */
package com.rallavex.pawfit.service

import com.rallavex.pawfit.ext.runCatchingOrNull
import com.rallavex.pawfit.mvp.model.jsonbean.AppMessage
import com.rallavex.pawfit.mvp.model.jsonbean.FriendRequestMessage

internal class FriendRequestDispatch(
    private val map: Map<Int, List<AppMessage>>,
    private val service: BaseAppMessageService,
) : () -> Unit {
    override fun invoke() {
        // Parse failures are skipped one message at a time through runCatchingOrNull. An absent
        // key gives an empty list rather than skipping the call.
        val friendsRequestMessages: List<FriendRequestMessage> =
            map[4]?.mapNotNull { message ->
                runCatchingOrNull { FriendRequestMessageParser(message) }
            } ?: emptyList()
        service.dispatchFriendRequestMessages(friendsRequestMessages)
    }
}
