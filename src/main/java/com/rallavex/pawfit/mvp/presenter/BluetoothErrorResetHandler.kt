/*
 * Clears the pet's bluetooth-requesting flag when a stream error arrives; the error itself is not
 * inspected.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord

class BluetoothErrorResetHandler(
    private val pet: BasePetRecord
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        pet.notNullTrackerExtras.isBlueToothRequesting = false
    }
}
