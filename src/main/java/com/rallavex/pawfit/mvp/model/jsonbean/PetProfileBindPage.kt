/*
 * Sealed Jsonable with three singleton pages: Wifi, Audio and Temperature.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.base.interfaces.Jsonable

sealed class PetProfileBindPage : Jsonable {

    object Wifi : PetProfileBindPage()
    object Audio : PetProfileBindPage()
    object Temperature : PetProfileBindPage()

}
