/*
 * Sorts pets so that authorized pets come before unauthorized ones, and falls back to
 * ProfilePetCompare when both pets have the same status; a pet without a tracker always counts as
 * authorized.
 */
package com.rallavex.pawfit.mvp.model.room.record

class SendAuthPetCompare(val user: UserRecord) : Comparator<PetRecord> {

    /**
     * 宠物是否授权
     */
    private fun PetRecord.isPetAuthorized(): Boolean {
        return if (hasTracker()) {
            user.authPetInfoHolder.isAuthorized(pid)
        } else {
            true
        }
    }

    override fun compare(pet1: PetRecord, pet2: PetRecord): Int {
        val contains1 = pet1.isPetAuthorized()
        val contains2 = pet2.isPetAuthorized()

        return if (contains1 != contains2) {
            // Example: pet1 unauthorized and pet2 authorized gives 1, so pet2 sorts first.
            if (contains2) 1 else -1
        } else {
            ProfilePetCompare.compare(pet1, pet2)
        }
    }


}
