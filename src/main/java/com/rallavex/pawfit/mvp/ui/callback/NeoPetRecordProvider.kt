package com.rallavex.pawfit.mvp.ui.callback

import com.rallavex.pawfit.mvp.model.room.record.PetRecord

interface NeoPetRecordProvider {
    val petRecord: PetRecord
    /**
     * May be null and must be checked, unlike petRecord.
     */
    val selectedPetRecord : PetRecord?
}
