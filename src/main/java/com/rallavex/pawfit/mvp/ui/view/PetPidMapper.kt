/*
 * Maps a pet record to its Long pid; nothing else is read.
 */
package com.rallavex.pawfit.mvp.ui.view

import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord

object PetPidMapper : (BasePetRecord) -> Long {
    override fun invoke(pet: BasePetRecord): Long {
        return pet.pid
    }

}
