/*
 * Sealed, parcelable set of pet profile edits, each subclass carrying one value: a sex flag, a
 * name, a weight object, or a birthday as an Int.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed class PetEditType : Parcelable {

    @Parcelize
    class Sex(val isMale: Boolean) : PetEditType()

    @Parcelize
    class Name(val name: String) : PetEditType()

    @Parcelize
    class Weight(val weight: com.rallavex.pawfit.mvp.ui.translate.unit.weight.Weight) : PetEditType()

    @Parcelize
    class Age(val birthday: Int) : PetEditType()
}
