/*
 * Decides whether a pet needs a location query, using isOutOfLocation; if the tracker extras are
 * null the answer is false.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.pawfit.ext.isOutOfLocation
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.orhanobut.logger.Logger

object NeedLocationPredicate : (BasePetRecord) -> Boolean {
    override fun invoke(pet: BasePetRecord): Boolean {
        // The elvis branch runs when the extras are null. The flags written to the log are
        // diagnostic only and do not change the result.
        return pet.notNullTrackerExtras?.run {
            Logger.d("queryAllLocationWhenNeed: tid = " + pet.tid + "  isNotLocated =  " + isNotLocated + ", isOutOfAutoLocation =  " + isOutOfAutoLocation)
            pet.isOutOfLocation()
        } ?: run {
            Logger.d("queryAllLocationWhenNeed: tid = " + pet.tid + "  extras is null")
            false
        }
    }
}
