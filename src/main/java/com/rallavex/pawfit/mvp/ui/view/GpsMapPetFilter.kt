package com.rallavex.pawfit.mvp.ui.view

import com.rallavex.pawfit.ext.isGpsMapPet
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord

/**
 * Keeps pets for which isGpsMapPet returns true; drops the rest.
 */
object GpsMapPetFilter : (BasePetRecord) -> Boolean {
    override fun invoke(pet: BasePetRecord): Boolean {
        return isGpsMapPet(pet)
    }
}
