/*
 * Keeps the badge records one pet has earned, either replaced in bulk by setPetBadges or added one
 * by one through addBadge, which skips any record id already present. The query methods link a
 * record to a catalogue BadgeRecord by comparing the record's badgeId with that badge's id. They
 * return counts, the latest bdate, the first match's points or the total of all points. Step
 * figures and badge progress are held in two mutable objects that callers fill field by field.
 */
package com.rallavex.pawfit.mvp.model.room.record

class PetBadgeHolder {
    private val records = ArrayList<PetBadgeRecord>()
    val stepRecord = PetStepRecord()
    class PetStepRecord {
        var lifetimeSteps: Long = 0
        var dailySteps: Long = 0
        var walkSteps: Long = 0
        var completed: Boolean = false
        var totalSteps: Long = 0
        var totalDays: Int = 0
        var updateTime: Long = 0

        /** Set once the step figures of the pet's badge data have been read. */
        var loaded: Boolean = false

        // Copies every field, including loaded, so the target takes on the source's loaded state
        // as well as its figures.
        fun copyFrom(other: PetStepRecord) {
            lifetimeSteps = other.lifetimeSteps
            dailySteps = other.dailySteps
            walkSteps = other.walkSteps
            completed = other.completed
            totalSteps = other.totalSteps
            totalDays = other.totalDays
            updateTime = other.updateTime
            loaded = other.loaded
        }
    }

    /** The badge progress of a shared pet, as its owner's badge data gives it. */
    val data = PetBadgeProgress()
    class PetBadgeProgress {
        var stepProgress: Long = 0
        var stepGoal: Long = 0
        var maxBadgeThreshold: Long = 0

        /** Set once the badge data has been read. */
        var enable: Boolean = false
    }
    /**
     * Set only by setPetBadges and never reset here; clear and addBadge leave it untouched.
     */
    var isChanged = false
        private set

    /**
     * A read-only view of the backing list, so later changes to the holder show through it.
     */
    val petBadges: List<PetBadgeRecord> get() = records

    /**
     * Duplicates are judged by record id, not badgeId, so the same badge earned twice is kept as
     * two records; returns false when the id exists.
     */
    fun addBadge(badge: PetBadgeRecord): Boolean {
        return if (findById(badge.id) == null) {
            records.add(badge)
            true
        } else {
            false
        }
    }

    fun clear() {
        records.clear()
    }

    /** 该 Record 收集到了几种不同的徽章（按 badgeId 去重） */
    fun countDistinctBadges(): Int = records.distinctBy { it.badgeId }.size

    /** 与 badge 同 badgeId 的徽章记录数 */
    fun countBadges(badge: BadgeRecord): Int =
        records.count {
            it.badgeId == badge.id
        }

    /** 该 Record 内与 badge 同 badgeId 的记录中最新的 bdate */
    fun latestBdate(badge: BadgeRecord): Long? {
        return records
            .filter {
                it.badgeId == badge.id
            }
            .maxOfOrNull {
                it.bdate
            }
    }

    /**
     * Gives the points of the first match in list order, or null when the pet has none;
     * PetBadgesCompare treats null as not earned.
     */
    fun firstPoints(badge: BadgeRecord): Long? {
        return records
            .firstOrNull { it.badgeId == badge.id }?.points
    }

    fun latestBadgeFor(badge: BadgeRecord): PetBadgeRecord? {
        return records
            .filter { it.badgeId == badge.id }
            .maxByOrNull {
                it.bdate
            }
    }

    fun latestBadge(): PetBadgeRecord? {
        return records.maxByOrNull {
            it.bdate
        }
    }

    fun findById(id: Long): PetBadgeRecord? {
        return records.firstOrNull { it.id == id }
    }

    fun totalPoints(): Long {
        return records.sumOf {
            it.points
        }
    }

    fun setPetBadges(list: List<PetBadgeRecord>) {
        // Compares by contents, using data-class equality element by element, so passing an equal
        // list changes nothing and leaves isChanged as it was.
        if (records != list) {
            records.clear()
            records.addAll(list)
            isChanged = true
        }
    }
}
