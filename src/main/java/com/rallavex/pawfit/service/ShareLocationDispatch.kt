/*
 * Decodes the messages stored under key 6 into ShareLocationMsg objects, keeps one per host and
 * friend pair, and sends those to the service as a list.
 */
package com.rallavex.pawfit.service

import com.rallavex.pawfit.ext.runCatchingOrNull
import com.rallavex.pawfit.mvp.model.jsonbean.AppMessage
import com.rallavex.pawfit.mvp.model.jsonbean.ShareLocationMsg
import com.rallavex.pawfit.service.BaseAppMessageService.HostFriendKey

internal class ShareLocationDispatch(
    private val map: Map<Int, List<AppMessage>>,
    private val service: BaseAppMessageService,
) : () -> Unit {
    override fun invoke() {
        val locationMessages: List<ShareLocationMsg> =
            map[6]?.mapNotNull { message -> runCatchingOrNull { ShareLocationMessageParser(message) } }
                ?: emptyList()
        // only the last message per host/friend pair is kept
        service.dispatchShareLocationMessages(locationMessages.associateByTo(HashMap<HostFriendKey, ShareLocationMsg>()) {
            // associateByTo replaces earlier entries with the same key: for messages A then B,
            // both with hostId 1 and friendId 2, only B is passed on. The output order follows
            // HashMap iteration, not input order.
            HostFriendKey(uid = it.hostId, friendUid = it.friendId)
        }.values.toList())
    }
}
