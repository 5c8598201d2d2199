/*
 * Collects every message owner id for the current user: pet pids and negated family and other
 * friend uids, matching the negation used in MessageFilter, plus Long.MIN_VALUE. The result is
 * empty when there is no current user.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.pawfit.mvp.model.source.user.AppUser
import kotlin.jvm.JvmStatic

object MessageIdManager {
  const val MIN_VALUE_ID: Long = Long.MIN_VALUE
  @JvmStatic
  fun getAllMessageIds(): Set<Long> {
    val ids = HashSet<Long>()
    AppUser.getCurrentUser()?.let { user ->
      user.allPets.let { petRecords ->
        petRecords.forEach { petRecord ->
          ids.add(petRecord.pid)
        }
      }
      user.familyFriends.let { familyFriends ->
        familyFriends.forEach { familyFriend ->
          ids.add(-familyFriend.uid)
        }
      }
      user.otherFriends.let { otherFriends ->
        otherFriends.forEach { otherFriend ->
          ids.add(-otherFriend.uid)
        }
      }
      // This is added only when a current user exists.
      ids.add(MIN_VALUE_ID)
    }

    return ids
  }
}
