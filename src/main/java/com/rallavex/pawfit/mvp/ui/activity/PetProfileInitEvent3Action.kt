/*
 * Opens the breed update screen for the activity's current pet, passing its id, its current breed
 * and whether it is marked as mixed.
 */
package com.rallavex.pawfit.mvp.ui.activity

internal class PetProfileInitEvent3Action(private val activity: PetProfileActivity) : () -> Unit {
    override fun invoke() {
        val pid = activity.pet.pid
        val breed = activity.pet.breed
        val isMixed = activity.pet.isMixed
        activity.startActivity(UpdatePetBreedActivity.createIntent(activity, pid, breed, isMixed))
    }
}
