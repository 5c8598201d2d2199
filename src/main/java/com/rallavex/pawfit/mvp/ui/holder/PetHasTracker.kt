/*
 * Wraps PetRecord.hasTracker as a function value for filter-style calls.
 */
package com.rallavex.pawfit.mvp.ui.holder

import com.rallavex.pawfit.mvp.model.room.record.PetRecord

object PetHasTracker: (PetRecord) -> Boolean {
    override fun invoke(pet: PetRecord): Boolean {
        return pet.hasTracker()
    }

}
