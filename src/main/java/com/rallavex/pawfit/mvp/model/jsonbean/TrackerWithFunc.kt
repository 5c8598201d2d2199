/*
 * Pairs a tracker id with a function type and gives the pair value equality, so two instances
 * built from the same values match as keys in hash sets or maps.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.pawfit.mvp.model.def.TrackerFuncDef

class TrackerWithFunc constructor(val trackId: Long, @TrackerFuncDef val funcType: Int) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TrackerWithFunc

        if (trackId != other.trackId) return false
        if (funcType != other.funcType) return false

        return true
    }

    /**
     * Mixes both fields that equals compares, e.g. trackId 5 and funcType 2 give 31 * 5 + 2 = 157.
     */
    override fun hashCode(): Int {
        var result = trackId.hashCode()
        result = 31 * result + funcType
        return result
    }
}
