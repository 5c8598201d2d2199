/*
 * Returns the user's friends, as a pair of friend lists, straight from
 * service.walkRepository.value.listFriends, without changing them.
 */
package com.rallavex.pawfit.service

import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord

internal suspend fun listWalkFriends(
    service: BaseAppMessageService,
    record: UserRecord,
): Pair<List<WalkFriendRecord>, List<WalkFriendRecord>> {
    return service.walkRepository.value.listFriends(record)
}
