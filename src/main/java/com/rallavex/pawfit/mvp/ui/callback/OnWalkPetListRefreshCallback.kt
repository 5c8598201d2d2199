/*
 * Delivers the walk pet list once it has been refreshed.
 */
package com.rallavex.pawfit.mvp.ui.callback

import com.rallavex.pawfit.mvp.model.room.record.IWalkPet

interface OnWalkPetListRefreshCallback {
    fun onPetsRefreshed(pets: List<IWalkPet>)
}
