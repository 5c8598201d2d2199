/*
 * Clears the pet's first-binding flag whenever a boolean result arrives, whatever its value.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.pawfit.ext.setFirstBinding
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord

class ResetPetStateAction(
    private val pet: BasePetRecord
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        pet.setFirstBinding(false)
    }
}
