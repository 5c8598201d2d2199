/*
 * Fetches badge definitions and badge records from BadgeApi using the user's uid and sid, and
 * stores them on the user's badgeHolder or on each pet's petBadgeHolder. Each method unwraps the
 * API result with getOrThrow, then switches to Dispatchers.Main before writing, so holders change
 * only on the main thread and only after the fetch returns. listUserBadgeRecord falls back to
 * badge types in badgeHolder, so it relies on listAvailableBadge having run first.
 */
package com.rallavex.pawfit.mvp.model.source.badge

import com.rallavex.pawfit.ext.getOrThrow
import com.rallavex.pawfit.ext.mapToAwaitAll
import com.rallavex.pawfit.mvp.dao.UserDao
import com.rallavex.pawfit.mvp.model.protocol.api.BadgeApi
import com.rallavex.pawfit.mvp.model.room.record.BadgeRecord
import com.rallavex.pawfit.mvp.model.room.record.InviteePetRecord
import com.rallavex.pawfit.mvp.model.room.record.PetBadgeRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BadgeDataRepository(
    private val userDao: UserDao,
    private val badgeApi: BadgeApi
) {

    suspend fun listAllInviteePetBadge(user: UserRecord) {
        // Each invitee pet gets its own listInviteePetBadgeRecord call, passed through
        // mapToAwaitAll with the argument 3.
        user.inviteePets.mapToAwaitAll(3) {
            listInviteePetBadgeRecord(user, it)
        }
    }

    suspend fun listAvailableBadge(user: UserRecord) {
        val list = badgeApi.listAvailableBadges(user.uid, user.sid).getOrThrow()
        withContext(Dispatchers.Main) {
            user.badgeHolder.setBadges(list.map { data -> BadgeRecord.fromBadgeData(data) })
        }
    }

    suspend fun listInviteePetBadgeRecord(user: UserRecord, pet: InviteePetRecord) {
        val list = badgeApi.listBadgeRecordsByPet(user.uid, user.sid, pet.oid, pet.pid).getOrThrow()
        withContext(Dispatchers.Main) {
            // The type comes from the invitee pet itself, with no fallback lookup.
            pet.petBadgeHolder.setPetBadges(list.map { data -> PetBadgeRecord.fromData(data, pet.type) })
        }
    }

    /**
     * 拉取用户的badge, 会自动更新宠物上的badge
     */
    suspend fun listUserBadgeRecord(user: UserRecord) {
        val list = badgeApi.listBadgeRecords(user.uid, user.sid).getOrThrow()
        withContext(Dispatchers.Main) {
            user.badgeHolder.setPetBadges(
                list.map { record ->
                    PetBadgeRecord.fromData(record,
                        user.getPetsById(record.pid)?.type ?: user.badgeHolder.findBadge(record.badgeId)?.type ?: 0
                    )
                }
            )
            // 将badgeHolder中的记录按宠物分组, 重新设置到对应宠物上
            user.badgeHolder.petBadges
                .groupBy {
                    // Groups whose pid matches none of the user's pets are skipped and stay only
                    // in badgeHolder.
                    it.pid
                }
                .forEach { (petId, petPetBadgeRecords) ->
                    user.getPetsById(petId)?.petBadgeHolder?.setPetBadges(petPetBadgeRecords)
                }
        }
    }
}
