/*
 * Clears the pet's first-binding flag whenever a locate response arrives; the response body is not
 * inspected.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.pawfit.ext.setFirstBinding
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord

class LocateResponseConsumer(
    private val pet: BasePetRecord
) : (JsonResponse<Void>) -> Unit {
    override fun invoke(response: JsonResponse<Void>) {
        pet.setFirstBinding(false)
    }
}
