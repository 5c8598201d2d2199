/*
 * Opens the text editor screen for the activity's current pet, passing the pet id and the "Goal"
 * field key.
 */
package com.rallavex.pawfit.mvp.ui.activity

internal class PetProfileInitEvent7Action(private val activity: PetProfileActivity) : () -> Unit {
    override fun invoke() {
        val pet = activity.pet
        activity.startActivity(
            PetEditTextActivity.newIntent(
                activity, pet.pid, "Goal"
            )
        )
    }
}
