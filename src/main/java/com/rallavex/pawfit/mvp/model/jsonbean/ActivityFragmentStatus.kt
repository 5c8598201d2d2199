/*
 * Holds the last pet list shown, the selected pet id, a tracker map keyed by pet id and a version
 * number, and checks whether an incoming pet list still matches that stored list. Both match
 * methods reject lists of a different size and accept two empty lists. They skip a slot where both
 * lists hold pid -1 at the same index, and otherwise require equal records with equal tid. When
 * the trackers map has an entry for a PetRecord's pid, that entry must also equal the record's
 * tracker. matchesPets pairs records by position, while matchesPetsByPid pairs them by pid, so
 * order changes are tolerated.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.pawfit.ext.sizeSafe
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord

class ActivityFragmentStatus {

    val trackers: HashMap<Long, TrackerRecord> = HashMap()

    var pets: List<BasePetRecord>? = null

    var selectedPid: Long? = null

    /**
     * Starts at the lowest Int value, so any real version set later compares higher.
     */
    var stateVersion: Int = Int.MIN_VALUE

    fun matchesPets(pets: List<BasePetRecord>?): Boolean {
        if (this.pets.sizeSafe != pets.sizeSafe) {
            return false
        }
        if (this.pets.sizeSafe == 0) return true
        this.pets?.forEachIndexed { index, record ->
            val r0 = if (record.pid == -1L) {
                pets?.get(index)
            } else {
                null
            }
            // return@forEachIndexed only ends this lambda call, so it acts like continue.
            // Placeholder slots with pid -1 on both sides are not compared further.
            if (record.pid == -1L
                && r0 != null
                && pets != null
                && r0.pid == -1L
            ) {
                return@forEachIndexed
            }
            val record2 = pets?.get(index)
            // Equality and tid are checked separately, so a tid mismatch fails even when equals
            // passes.
            if (record2 == null || record != record2 || record.tid != record2.tid) {
                return false
            }
            if (record2 is PetRecord) {
                // Pids with no entry in trackers skip the tracker comparison entirely.
                if (trackers.containsKey(record2.pid)) {
                    val tracker = trackers[record2.pid]
                    if (tracker != record2.tracker) {
                        return false
                    }
                }
            }
        }
        return true
    }

    fun matchesPetsByPid(pets: List<BasePetRecord>?): Boolean {
        if (this.pets.sizeSafe != pets.sizeSafe) {
            return false
        }
        if (this.pets.sizeSafe == 0) return true
        this.pets?.forEachIndexed { index, record ->
            val r0 = if (record.pid == -1L) {
                pets?.get(index)
            } else {
                null
            }
            if (record.pid == -1L
                && r0 != null
                && pets != null
                && r0.pid == -1L
            ) {
                return@forEachIndexed
            }
            // Unlike matchesPets, the partner is the first incoming record with the same pid at
            // any position. The pid -1 skip above still compares by index.
            val record2 = pets?.firstOrNull { it.pid == record.pid }
            if (record2 == null || record != record2 || record.tid != record2.tid) {
                return false
            }
            if (record2 is PetRecord) {
                if (trackers.containsKey(record2.pid)) {
                    val tracker = trackers[record2.pid]
                    if (tracker != record2.tracker) {
                        return false
                    }
                }
            }
        }
        return true
    }

}
