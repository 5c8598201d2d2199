/*
 * Supplies a pet record for registration, which may be null.
 */
package com.rallavex.pawfit.mvp.ui.callback

import com.rallavex.pawfit.mvp.model.room.record.PetRecord

interface PetRegisterProvider {
    fun getPetRecord2(): PetRecord?
}
