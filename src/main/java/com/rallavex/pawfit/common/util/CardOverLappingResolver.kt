/*
 * Picks one rectangle per pet so that no two picked rectangles intersect, using depth-first
 * backtracking over each pet's candidates in order. search adds one pet per depth to a working
 * list and copies that list into resolved at the first complete fit. After that, every pending
 * call returns early.
 */
package com.rallavex.pawfit.common.util

import android.graphics.RectF
import com.rallavex.pawfit.ext.intersects

class CardOverLappingResolver(private val petBoxs: List<Pair<Long, LinkedHashMap<Int, RectF>>>){

    private val petCount = petBoxs.size

    private var resolved = ArrayList<Pair<Long, Pair<Int, RectF>>>()

    private fun search(deep: Int, lastRectFs: ArrayList<Pair<Long, Pair<Int, RectF>>>) {
        if (resolved.isEmpty() && deep == petCount) {
            resolved.addAll(lastRectFs)
            return
        }
        if (resolved.isNotEmpty()) {
            return
        }
        val (petId, rectMaps) = petBoxs[deep]
        // Looks up keys 0 until size, so the map keys must be exactly those indices, or the !!
        // throws.
        repeat(rectMaps.size) { i ->
            val rectF = rectMaps[i]!!
            val ok = lastRectFs.all {
                !it.second.second.intersects(rectF)
            }
            if (ok) {
                lastRectFs.add(petId to (i to rectF))
                search(deep + 1, lastRectFs)
                // The list holds exactly deep entries before the add, so this removes the entry
                // just added.
                lastRectFs.removeAt(deep)
            }
        }
    }

    fun resolve(): Map<Long, Pair<Int, RectF>> {
        val lastRectFs = ArrayList<Pair<Long, Pair<Int, RectF>>>()
        search(0, lastRectFs)
        // The map is empty when no fit exists, and also when the pet list is empty.
        return resolved.map { (petId, rectF) ->
            petId to rectF
        }.toMap()
    }

}
