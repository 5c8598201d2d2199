/*
 * Decodes the messages stored under key 5 into FriendAccessibleMessage objects and passes the
 * resulting list to the service in one call.
 */
package com.rallavex.pawfit.service

import com.rallavex.pawfit.ext.runCatchingOrNull
import com.rallavex.pawfit.mvp.model.jsonbean.AppMessage
import com.rallavex.pawfit.mvp.model.jsonbean.FriendAccessibleMessage

internal class FriendAccessibleDispatch(
    private val map: Map<Int, List<AppMessage>>,
    private val service: BaseAppMessageService,
) : () -> Unit {
    override fun invoke() {
        // A message whose parse throws becomes null and is dropped by mapNotNull. A missing key
        // gives an empty list, so the service is still called.
        val friendAccessMessages: List<FriendAccessibleMessage> =
            map[5]?.mapNotNull { message ->
                runCatchingOrNull { FriendAccessibleMessageParser(message) }
            } ?: emptyList()
        service.dispatchFriendAccessibleMessages(friendAccessMessages)
    }
}
