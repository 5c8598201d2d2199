/*
 * Acts as a function from a pet to its fill-in list, so it can be passed straight to mapNotNull. A
 * pet with nothing to fill returns null and drops out of the result.
 */
package com.rallavex.pawfit.mvp.ui.holder

import com.rallavex.base.ext.isNearlyEqual
import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo
import com.rallavex.pawfit.mvp.model.room.record.PetRecord

/**
 * Pairs the pet's home Wi-Fi entries that still have no coordinates with
 * the locations known for their MAC addresses.
 */
class HomeWifiLocationMatcher(
    private val locations: Map<String, ILatLng>
) : (PetRecord) -> Pair<PetRecord, List<Pair<WifiInfo, ILatLng>>>? {

    override fun invoke(pet: PetRecord): Pair<PetRecord, List<Pair<WifiInfo, ILatLng>>>? {
        val needFill = pet.homeWifis
            .filter {
                // An entry counts as unplaced only when both coordinates are near zero, so one
                // with just a zero latitude is left alone.
                it.latitude.isNearlyEqual(0.0) &&
                    it.longitude.isNearlyEqual(0.0)
            }

        // Entries whose MAC has no known location are skipped.
        val updates = needFill
            .mapNotNull { wifi ->
                val latLng = locations[wifi.mac] ?: return@mapNotNull null
                wifi to latLng
            }
            .toList()

        // Null rather than an empty pair keeps pets without matches out.
        return if (updates.isEmpty()) null else pet to updates
    }
}
