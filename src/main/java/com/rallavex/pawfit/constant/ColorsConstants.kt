/*
 * Maps a pet's integer color index to a display color, a gray offline color and trip start and end
 * marker drawables, and hands out free indexes to new pets. Indexes are split into two pools:
 * 0..19 for a user's own pets and 20..39 for pets shared with them. assignColorToPet builds a pool
 * from one range minus the indexes the user's pets already hold, and assignFreeColor then takes
 * that pool's first entry. Every lookup treats a negative index as the primary color and wraps
 * larger ones with modulo, so the color, offline-color and marker arrays must stay in the same
 * order.
 */
package com.rallavex.pawfit.constant

import android.graphics.Color
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord

object ColorsConstants {

    /**
     * Holds 40 colors resolved on first use, where index i is colorPet(i+1); indexes from both
     * pools read from this one array.
     */
    private val petColors: Array<Int> by lazy {
        arrayOf(
            R.color.colorPet1.getColor2(),
            R.color.colorPet2.getColor2(),
            R.color.colorPet3.getColor2(),
            R.color.colorPet4.getColor2(),
            R.color.colorPet5.getColor2(),
            R.color.colorPet6.getColor2(),
            R.color.colorPet7.getColor2(),
            R.color.colorPet8.getColor2(),
            R.color.colorPet9.getColor2(),
            R.color.colorPet10.getColor2(),
            R.color.colorPet11.getColor2(),
            R.color.colorPet12.getColor2(),
            R.color.colorPet13.getColor2(),
            R.color.colorPet14.getColor2(),
            R.color.colorPet15.getColor2(),
            R.color.colorPet16.getColor2(),
            R.color.colorPet17.getColor2(),
            R.color.colorPet18.getColor2(),
            R.color.colorPet19.getColor2(),
            R.color.colorPet20.getColor2(),
            R.color.colorPet21.getColor2(),
            R.color.colorPet22.getColor2(),
            R.color.colorPet23.getColor2(),
            R.color.colorPet24.getColor2(),
            R.color.colorPet25.getColor2(),
            R.color.colorPet26.getColor2(),
            R.color.colorPet27.getColor2(),
            R.color.colorPet28.getColor2(),
            R.color.colorPet29.getColor2(),
            R.color.colorPet30.getColor2(),
            R.color.colorPet31.getColor2(),
            R.color.colorPet32.getColor2(),
            R.color.colorPet33.getColor2(),
            R.color.colorPet34.getColor2(),
            R.color.colorPet35.getColor2(),
            R.color.colorPet36.getColor2(),
            R.color.colorPet37.getColor2(),
            R.color.colorPet38.getColor2(),
            R.color.colorPet39.getColor2(),
            R.color.colorPet40.getColor2()
        )
    }

    /**
     * Grayscale copy of petColors built in the same order, so a color index picks the matching
     * gray.
     */
    private val petOfflineColors: Array<Int> by lazy {
        petColors.map { it.grayscale() }.toTypedArray()
    }

    val primaryColor: Int by lazy {
        R.color.colorPrimaryDark.getColor2()
    }

    /**
     * Gray counterpart of primaryColor, returned for negative indexes when offline.
     */
    val primaryColorOffline: Int by lazy {
        primaryColor.grayscale()
    }

    // Color indexes 0..19 are for the user's own pets
    @JvmStatic
    fun firstColorIndexes(): LinkedHashSet<Int> {
        // A fresh LinkedHashSet on each call lets callers remove from it freely, and its insertion
        // order makes first() return the lowest index left.
        return LinkedHashSet<Int>().apply {
            addAll(IntRange(0, 19))
        }
    }

    // Color indexes 20..39 are for pets shared with the user
    @JvmStatic
    fun secondColorIndexes(): LinkedHashSet<Int> {
        return LinkedHashSet<Int>().apply {
            addAll(IntRange(20, 39))
        }
    }


    /**
     * Sets the given index even if it is not in the pool; removing an absent index leaves the pool
     * unchanged.
     */
    @JvmStatic
    fun assignColor(pet: BasePetRecord, colors: MutableSet<Int>, colorIndex: Int) {
        pet.colorIndex = colorIndex
        colors.remove(colorIndex)
    }

    @JvmStatic
    fun assignFreeColor(pet: BasePetRecord, colors: MutableSet<Int>) {
        // An empty pool is refilled with 0..19 whatever range it came from, so once all its
        // indexes are taken, indexes repeat from 0.
        if (colors.isEmpty()) {
            colors.addAll(firstColorIndexes())
        }
        // Takes the lowest remaining index: with pets on 0, 1 and 3 the owner pool starts at 2, so
        // the new pet gets 2.
        val freeIndex = colors.first()
        pet.colorIndex = freeIndex
        colors.remove(freeIndex)
    }

    @JvmStatic
    fun colorFor(colorIndex: Int): Int {
        if (colorIndex < 0) {
            return primaryColor
        }
        // Wraps indexes past the end, so 45 gives 45 % 40 = 5, the sixth color (colorPet6).
        return petColors[colorIndex % petColors.size]
    }

    /**
     * Trip start and end markers in each pet color, in the order of petColors.
     */
    private val startMarkers: Array<Int> by lazy {
        // Must keep 40 entries in petColors order, because the same index picks both the marker
        // and the pet color.
        arrayOf(
            R.drawable.ic_trip_start_marker_1,
            R.drawable.ic_trip_start_marker_2,
            R.drawable.ic_trip_start_marker_3,
            R.drawable.ic_trip_start_marker_4,
            R.drawable.ic_trip_start_marker_5,
            R.drawable.ic_trip_start_marker_6,
            R.drawable.ic_trip_start_marker_7,
            R.drawable.ic_trip_start_marker_8,
            R.drawable.ic_trip_start_marker_9,
            R.drawable.ic_trip_start_marker_10,
            R.drawable.ic_trip_start_marker_11,
            R.drawable.ic_trip_start_marker_12,
            R.drawable.ic_trip_start_marker_13,
            R.drawable.ic_trip_start_marker_14,
            R.drawable.ic_trip_start_marker_15,
            R.drawable.ic_trip_start_marker_16,
            R.drawable.ic_trip_start_marker_17,
            R.drawable.ic_trip_start_marker_18,
            R.drawable.ic_trip_start_marker_19,
            R.drawable.ic_trip_start_marker_20,
            R.drawable.ic_trip_start_marker_21,
            R.drawable.ic_trip_start_marker_22,
            R.drawable.ic_trip_start_marker_23,
            R.drawable.ic_trip_start_marker_24,
            R.drawable.ic_trip_start_marker_25,
            R.drawable.ic_trip_start_marker_26,
            R.drawable.ic_trip_start_marker_27,
            R.drawable.ic_trip_start_marker_28,
            R.drawable.ic_trip_start_marker_29,
            R.drawable.ic_trip_start_marker_30,
            R.drawable.ic_trip_start_marker_31,
            R.drawable.ic_trip_start_marker_32,
            R.drawable.ic_trip_start_marker_33,
            R.drawable.ic_trip_start_marker_34,
            R.drawable.ic_trip_start_marker_35,
            R.drawable.ic_trip_start_marker_36,
            R.drawable.ic_trip_start_marker_37,
            R.drawable.ic_trip_start_marker_38,
            R.drawable.ic_trip_start_marker_39,
            R.drawable.ic_trip_start_marker_40
        )
    }

    /**
     * Same length and order as startMarkers, so a pet's start and end markers share its color.
     */
    private val endMarkers: Array<Int> by lazy {
        arrayOf(
            R.drawable.ic_trip_end_marker_1,
            R.drawable.ic_trip_end_marker_2,
            R.drawable.ic_trip_end_marker_3,
            R.drawable.ic_trip_end_marker_4,
            R.drawable.ic_trip_end_marker_5,
            R.drawable.ic_trip_end_marker_6,
            R.drawable.ic_trip_end_marker_7,
            R.drawable.ic_trip_end_marker_8,
            R.drawable.ic_trip_end_marker_9,
            R.drawable.ic_trip_end_marker_10,
            R.drawable.ic_trip_end_marker_11,
            R.drawable.ic_trip_end_marker_12,
            R.drawable.ic_trip_end_marker_13,
            R.drawable.ic_trip_end_marker_14,
            R.drawable.ic_trip_end_marker_15,
            R.drawable.ic_trip_end_marker_16,
            R.drawable.ic_trip_end_marker_17,
            R.drawable.ic_trip_end_marker_18,
            R.drawable.ic_trip_end_marker_19,
            R.drawable.ic_trip_end_marker_20,
            R.drawable.ic_trip_end_marker_21,
            R.drawable.ic_trip_end_marker_22,
            R.drawable.ic_trip_end_marker_23,
            R.drawable.ic_trip_end_marker_24,
            R.drawable.ic_trip_end_marker_25,
            R.drawable.ic_trip_end_marker_26,
            R.drawable.ic_trip_end_marker_27,
            R.drawable.ic_trip_end_marker_28,
            R.drawable.ic_trip_end_marker_29,
            R.drawable.ic_trip_end_marker_30,
            R.drawable.ic_trip_end_marker_31,
            R.drawable.ic_trip_end_marker_32,
            R.drawable.ic_trip_end_marker_33,
            R.drawable.ic_trip_end_marker_34,
            R.drawable.ic_trip_end_marker_35,
            R.drawable.ic_trip_end_marker_36,
            R.drawable.ic_trip_end_marker_37,
            R.drawable.ic_trip_end_marker_38,
            R.drawable.ic_trip_end_marker_39,
            R.drawable.ic_trip_end_marker_40
        )
    }

    /**
     * The drawable of a trip's start marker in the pet's color, indexed as colorFor.
     */
    @JvmStatic
    fun startMarkerRes(colorIndex: Int): Int {
        // Negative indexes get the primary-colored marker, as colorFor gives primaryColor.
        if (colorIndex < 0) {
            return R.drawable.ic_trip_start_marker_primary
        }
        // Wraps with this array's own size, as colorFor does, so 45 picks ic_trip_start_marker_6.
        return startMarkers[colorIndex % startMarkers.size]
    }

    /**
     * The drawable of a trip's end marker in the pet's color, indexed as colorFor.
     */
    @JvmStatic
    fun endMarkerRes(colorIndex: Int): Int {
        if (colorIndex < 0) {
            return R.drawable.ic_trip_end_marker_primary
        }
        // Same wrapping as startMarkerRes, so 45 picks ic_trip_end_marker_6.
        return endMarkers[colorIndex % endMarkers.size]
    }

    @JvmStatic
    fun offlineColorFor(colorIndex: Int): Int {
        if (colorIndex < 0) {
            return primaryColorOffline
        }
        // Using petColors.size is equivalent here because petOfflineColors is mapped one-to-one
        // from petColors.
        return petOfflineColors[colorIndex % petColors.size]
    }

    @JvmStatic
    fun availableInviteeColors(user: UserRecord): MutableSet<Int> {
        val inviteeColorIndexes = secondColorIndexes()
        // Removes the indexes of all the user's pets, own and shared, so a pet with index 22 takes
        // 22 out of the invitee pool.
        inviteeColorIndexes -= user.pets.map { it.colorIndex }.toSet()
        return inviteeColorIndexes
    }

    @JvmStatic
    fun availableOwnerColors(user: UserRecord): MutableSet<Int> {
        val ownerColorIndexes = firstColorIndexes()
        // Same subtraction on 0..19; if the user's pets hold all 20 indexes, the result is empty
        // and assignFreeColor refills it.
        ownerColorIndexes -= user.pets.map { it.colorIndex }.toSet()
        return ownerColorIndexes
    }

    @JvmStatic
    fun assignColorToPet(user: UserRecord, pet: BasePetRecord) {
        // isInviteePet picks the range, so shared pets draw from 20..39 and own pets from 0..19.
        val availableIndexes = if (pet.isInviteePet) {
            availableInviteeColors(user)
        } else {
            availableOwnerColors(user)
        }
        assignFreeColor(pet, availableIndexes)
    }

    // Opaque gray of the same luminance
    fun Int.grayscale(): Int {
        val r: Int = Color.red(this)
        val g: Int = Color.green(this)
        val b: Int = Color.blue(this)
        // Weights channels by perceived brightness and truncates: pure red (255, 0, 0) gives 0.299
        // × 255 = 76.245, so gray 76; the input alpha is dropped.
        val gray = (0.299 * r + 0.587 * g + 0.114 * b).toInt()
        return Color.argb(255, gray, gray, gray)
    }
}
