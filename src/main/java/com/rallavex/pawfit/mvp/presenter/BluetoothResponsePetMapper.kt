/*
 * Replaces any bluetooth reply with the captured pet, so later steps work on the pet record and
 * not on the reply's fields.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.pawfit.mvp.model.jsonbean.BluetoothResponse
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord

class BluetoothResponsePetMapper(
    private val pet: BasePetRecord
) : (BluetoothResponse) -> BasePetRecord {
    override fun invoke(response: BluetoothResponse): BasePetRecord {
        return pet
    }
}
