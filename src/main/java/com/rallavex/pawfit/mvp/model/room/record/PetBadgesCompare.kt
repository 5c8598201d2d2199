/*
 * Orders catalogue badges for one pet: badges the pet has earned come before unearned ones, and
 * among earned badges the most recently earned comes first. Ties fall back to ascending badge id.
 */
package com.rallavex.pawfit.mvp.model.room.record

class PetBadgesCompare(
    private val pet: BasePetRecord
) : Comparator<BadgeRecord> {
    private fun petBadgeRank(
        b: BadgeRecord
    ): Int {
        return if (pet.petBadgeHolder.firstPoints(b) != null) 1
        else 0
    }

    override fun compare(
        b1: BadgeRecord,
        b2: BadgeRecord
    ): Int {
        val pb1 = petBadgeRank(b1)
        val pb2 = petBadgeRank(b2)
        if (pb1 != pb2) {
            return pb2 - pb1  // 高 rank 排在前面
        }
        val t1 = pet.petBadgeHolder.latestBdate(b1)
        val t2 = pet.petBadgeHolder.latestBdate(b2)
        // If either badge has no bdate, which means it is unearned, the date step is skipped and
        // the id decides.
        if (t1 != null && t2 != null) {
            val cmp = t2.compareTo(t1)
            if (cmp != 0) return cmp
        }
        // 稳定次排
        return b1.id.compareTo(b2.id)
    }
}
