/*
 * Orders pets so those with an online tracker come first, then by ascending pid. A pet with no
 * trackerExtras counts as offline.
 */
package com.rallavex.pawfit.mvp.model.room.record

import androidx.compose.runtime.internal.StabilityInferred

/**
 *Description: 先根据是否在线进行排序，再按pid排序
 *
 */
@StabilityInferred(parameters = 0)
class BlePetCompare : Comparator<BasePetRecord> {
    override fun compare(pet1: BasePetRecord, pet2: BasePetRecord): Int {
        val pet1Online = pet1.trackerExtras?.isOnline ?: false
        val pet2Online = pet2.trackerExtras?.isOnline ?: false
        // When both pets are online or both are offline, pid alone decides the order.
        if (pet1Online != pet2Online) {
            if (pet1Online) {
                return -1
            }
            return 1
        }
        return pet1.pid.compareTo(pet2.pid)
    }


}
