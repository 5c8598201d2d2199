/*
 * Holds a list of pets and the index of the current one.
 */
package com.rallavex.pawfit.ext

import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord

data class SelectedPetsAndPosition(
    val pets: List<BasePetRecord>,
    val currentPosition: Int
)
