/*
 * Turns any boolean result into the captured pet, discarding the boolean itself.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord

class BluetoothPetMapper(
    private val pet: BasePetRecord
) : (Boolean) -> BasePetRecord {
    override fun invoke(result: Boolean): BasePetRecord {
        return pet
    }
}
