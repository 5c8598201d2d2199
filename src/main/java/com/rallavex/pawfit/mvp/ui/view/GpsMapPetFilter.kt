package com.rallavex.pawfit.mvp.ui.view

import com.rallavex.pawfit.ext.isGps
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord

/**
 * Keeps the pets whose live GPS is on; drops the rest.
 */
object GpsMapPetFilter : (BasePetRecord) -> Boolean {
    override fun invoke(pet: BasePetRecord): Boolean {
        return pet.isGps()
    }
}
