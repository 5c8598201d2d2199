/*
 * Marks the captured pet's tracker as bluetooth-open and no longer requesting whenever a record
 * arrives; the incoming record itself is ignored.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord

class BluetoothOpenedHandler(
    private val pet: BasePetRecord
) : (BasePetRecord) -> Unit {
    override fun invoke(record: BasePetRecord) {
        pet.apply {
            this.notNullTrackerExtras.apply {
                isBlueOpen = true
                isBlueToothRequesting = false
            }
        }
    }
}
