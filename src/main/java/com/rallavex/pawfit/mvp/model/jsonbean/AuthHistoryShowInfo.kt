/*
 * Pairs a walk friend with one auth history record so both can be shown together.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.pawfit.mvp.model.room.record.AuthHistoryRecord
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord

data class AuthHistoryShowInfo(
    val friend: WalkFriendRecord,
    val record: AuthHistoryRecord
)
