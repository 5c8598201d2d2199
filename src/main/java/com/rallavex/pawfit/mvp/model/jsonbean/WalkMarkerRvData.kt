/*
 * Pairs each walk marker type with a drawable and a label for list rows, through one shared
 * instance per type kept in the companion. The icon and label are stored as functions, so nothing
 * is looked up until a caller invokes them. Callers turn a type into its display entry through
 * forType, which returns one of these same shared objects or null.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import android.graphics.drawable.Drawable
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.ext.getString2

/**
 * Each call to icon() or text() runs its lookup again, so the resources are read when a caller
 * asks for them, not when the companion is first initialised.
 */
class WalkMarkerRvData(
        val type: PawfitWalkMarkerType,
        val icon: () -> Drawable?,
        val text: () -> String
) {
    /**
     * Holds exactly one instance per listed type. Because forType hands back these objects, two
     * lookups of the same type give the same reference.
     */
    companion object {
        val PEE = WalkMarkerRvData(PawfitWalkMarkerType.PEE, { getDrawableRes(R.drawable.ic_walk_marker_pee) }, { getString2(R.string.Pee) })
        val POO = WalkMarkerRvData(PawfitWalkMarkerType.POO, { getDrawableRes(R.drawable.ic_walk_marker_poo) }, { getString2(R.string.Poo) })
        val FOOD = WalkMarkerRvData(PawfitWalkMarkerType.FOOD, { getDrawableRes(R.drawable.ic_walk_marker_food) }, { getString2(R.string.FOOD) })
        val WATER = WalkMarkerRvData(PawfitWalkMarkerType.WATER, { getDrawableRes(R.drawable.ic_walk_marker_water) }, { getString2(R.string.Water) })
        val DOG = WalkMarkerRvData(PawfitWalkMarkerType.DOG, { getDrawableRes(R.drawable.ic_walk_marker_dog) }, { getString2(R.string.Dog) })
        val CAT = WalkMarkerRvData(PawfitWalkMarkerType.CAT, { getDrawableRes(R.drawable.ic_walk_marker_cat) }, { getString2(R.string.Cat) })
        val CHILD = WalkMarkerRvData(PawfitWalkMarkerType.CHILD, { getDrawableRes(R.drawable.ic_walk_marker_child) }, { getString2(R.string.Child) })
        val ADULT = WalkMarkerRvData(PawfitWalkMarkerType.ADULT, { getDrawableRes(R.drawable.ic_walk_marker_adult) }, { getString2(R.string.Adult) })
        val BIKE = WalkMarkerRvData(PawfitWalkMarkerType.BIKE, { getDrawableRes(R.drawable.ic_walk_marker_bike) }, { getString2(R.string.Bike) })
        val CAR = WalkMarkerRvData(PawfitWalkMarkerType.CAR, { getDrawableRes(R.drawable.ic_walk_marker_car) }, { getString2(R.string.Car) })
        val NOISE = WalkMarkerRvData(PawfitWalkMarkerType.NOISE, { getDrawableRes(R.drawable.ic_walk_marker_noise) }, { getString2(R.string.Noise) })
        val UNKNOWN = WalkMarkerRvData(PawfitWalkMarkerType.UNKNOWN, { getDrawableRes(R.drawable.ic_walk_marker_unknown) }, { getString2(R.string.Unknown) })

        /**
         * JvmStatic lets Java code call WalkMarkerRvData.forType(type) without going through
         * Companion. A type matched by no branch falls to else and yields null, so callers must
         * handle a missing entry. UNKNOWN has its own branch and is not that fallback.
         */
        @JvmStatic
        fun forType(type: PawfitWalkMarkerType): WalkMarkerRvData? = when (type) {
            PawfitWalkMarkerType.PEE -> PEE
            PawfitWalkMarkerType.POO -> POO
            PawfitWalkMarkerType.WATER -> WATER
            PawfitWalkMarkerType.FOOD -> FOOD
            PawfitWalkMarkerType.DOG -> DOG
            PawfitWalkMarkerType.CAT -> CAT
            PawfitWalkMarkerType.CHILD -> CHILD
            PawfitWalkMarkerType.ADULT -> ADULT
            PawfitWalkMarkerType.BIKE -> BIKE
            PawfitWalkMarkerType.CAR -> CAR
            PawfitWalkMarkerType.NOISE -> NOISE
            PawfitWalkMarkerType.UNKNOWN -> UNKNOWN
            else -> null
        }
    }
}
