/*
 * In-memory per-pet flag map; pet ids that were never set read as false.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

class PetInviteeCache {

    private val cache = HashMap<Long, Boolean>()

    fun isCached(pid: Long): Boolean {
        return cache[pid] ?: false
    }

    fun setCached(pid: Long, isCache: Boolean) {
        cache[pid] = isCache
    }

}
