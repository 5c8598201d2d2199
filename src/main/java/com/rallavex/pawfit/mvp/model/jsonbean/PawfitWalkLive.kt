/*
 * Holds the pets of a live walk. updatePets replaces the list contents under a lock on the list
 * itself, and only when they differ.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.pawfit.mvp.model.room.record.IWalkPet

class PawfitWalkLive {

    val pets : MutableList<IWalkPet> = mutableListOf()

    fun updatePets(newPets :List<IWalkPet>){
        synchronized(pets) {
            if (pets != newPets) {
                pets.clear()
                pets.addAll(newPets)
            }
        }
    }
}
