package com.rallavex.pawfit.mvp.ui.callback

import com.rallavex.pawfit.mvp.model.room.record.PetRecord

interface NeoPetRecordProvider {
    fun getPetRecord(): PetRecord
    /**
     * May be null and must be checked, unlike getPetRecord().
     */
    fun getSelectedPetRecord(): PetRecord?
}
