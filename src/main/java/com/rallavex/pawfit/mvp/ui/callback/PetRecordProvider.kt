package com.rallavex.pawfit.mvp.ui.callback

import com.rallavex.pawfit.mvp.model.room.record.PetRecord

/**
 * A host screen that hands its pet to the fragments it shows.
 */
interface PetRecordProvider {
    fun getPetRecord(): PetRecord
}
