/*
 * Matches a message record against a search string by the case-insensitive name of the pet or walk
 * friend its pid refers to.
 */
package com.rallavex.pawfit.mvp.holder

import com.rallavex.pawfit.ext.findWalkFriendByUid
import com.rallavex.pawfit.mvp.model.room.record.MessageRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord

object MessageMatcher {

    @JvmStatic
    fun matchesKeywords(user:UserRecord, record: MessageRecord, keywords:String): Boolean {
        // A pid of 0 or above names a pet; a negative pid such as -7 is read as walk-friend uid 7.
        if (record.pid >= 0L) {
            if (user.getBasePetById(record.pid)?.name.orEmpty()
                    .contains(keywords, true)){
                return true
            }
        } else {
            if (user.findWalkFriendByUid(-record.pid)?.name.orEmpty()
                    .contains(keywords, true)){
                return true
            }
        }
        return false
    }
}
