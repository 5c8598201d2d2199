/*
 * Holds one user's badge catalogue, indexed both by group and by id, along with a list of pet
 * badge records. setBadges rebuilds both indexes from a single list, and setPetBadges replaces the
 * pet list. countPetBadges sums distinct badges over the user's pets, while totalPoints sums
 * points over this holder's own list.
 */
package com.rallavex.pawfit.mvp.model.room.record

import androidx.compose.runtime.internal.StabilityInferred
import com.rallavex.pawfit.constant.BadgeConst
import com.rallavex.pawfit.mvp.model.jsonbean.BadgeGroup

@StabilityInferred(parameters = 0)
class BadgeHolder(
    private val user: UserRecord
) {
    val badgesByGroup = HashMap<BadgeGroup, List<BadgeRecord>>()
    val badgesById = HashMap<Long, BadgeRecord>()
    val petBadges: MutableList<PetBadgeRecord> = ArrayList()

    fun findPetBadge(id: Long): PetBadgeRecord? {
        return petBadges.find {
            it.badgeId == id
        }
    }

    /**
     * 遍历宠物获取最后的结果
     */
    fun countPetBadges(): Int {
        var count = 0
        for (pet in user.pets) {
            count += pet.petBadgeHolder.countDistinctBadges()
        }
        return count
    }

    fun totalPoints(): Long {
        var total = 0L
        for (petBadge in petBadges) {
            total += petBadge.points
        }
        return total
    }

    fun addPetBadge(badge: PetBadgeRecord) : Boolean{
        // Duplicates are judged by badgeId alone; a badge whose id is already held is rejected and
        // false is returned.
        if (findPetBadge(badge.badgeId) == null) {
            petBadges.add(badge)
            return true
        }
        return false
    }


    fun findBadge(badgeId: Long): BadgeRecord? {
        return badgesById[badgeId]
    }

    fun setBadges(list: List<BadgeRecord>) {
        badgesByGroup.clear()
        val grouped = BadgeConst.groupRecords(list)
        badgesByGroup.putAll(grouped)
        badgesById.clear()
        // If two records share an id, the later one wins in badgesById.
        badgesById.putAll(list.map { it.id to it })
    }

    fun setPetBadges(list: List<PetBadgeRecord>) {
        // If the same list instance were passed in, clear would empty it before addAll, so an
        // equal list skips the update.
        if (list == petBadges)
            return
        petBadges.clear()
        petBadges.addAll(list)
    }

}
