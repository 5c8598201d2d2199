/*
 * Clears the pet's bluetooth-requesting flag on error, so later open attempts are not treated as
 * still pending.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord

class ResetBluetoothRequestingOnError(
    private val pet: BasePetRecord
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        pet.notNullTrackerExtras.isBlueToothRequesting = false
    }
}
