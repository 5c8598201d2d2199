/*
 * Orders pets with the selected pid first, then the user's own pets, then invitee pets, then any
 * other kind, breaking ties by ascending pid.
 */
package com.rallavex.pawfit.mvp.model.room.record

class PetCompare(
    val selectedPid: Long? = null
) : Comparator<BasePetRecord> {

    // rank 越高排得越靠前
    private fun rank(pet: BasePetRecord): Int =
        when {
            // Checked first, so the selected pet gets 4 whatever its type; with a null selectedPid
            // no pet matches.
            pet.pid == selectedPid -> {
                4
            }

            pet is PetRecord -> {
                3
            }
            pet is InviteePetRecord -> {
                2
            }
            else -> {
                1
            }
        }

    override fun compare(pet1: BasePetRecord, pet2: BasePetRecord): Int {
        val r1 = rank(pet1)
        val r2 = rank(pet2)
        if (r1 != r2) {
            return r2 - r1
        }
        return pet1.pid.compareTo(pet2.pid)
    }
}
