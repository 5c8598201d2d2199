/*
 * Hands a list of pets to BlueToothLocationHolder.markQueryLocations without changing the list.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.pawfit.mvp.holder.BlueToothLocationHolder
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord

object SaveLocationsConsumer : (List<BasePetRecord>) -> Unit {
    override fun invoke(list: List<BasePetRecord>) {
        BlueToothLocationHolder.markQueryLocations(list)
    }
}
