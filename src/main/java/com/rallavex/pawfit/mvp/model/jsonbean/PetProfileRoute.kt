package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Where the pet profile goes on once it is open: into the pet's settings, and from there to
 * binding a tracker.
 */
sealed class PetProfileRoute : Parcelable {

    sealed class PetSetting : PetProfileRoute() {

        @Parcelize
        class BindTracker : PetSetting()
    }
}
