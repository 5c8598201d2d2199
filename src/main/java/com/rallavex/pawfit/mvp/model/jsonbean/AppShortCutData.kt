package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * What an app shortcut asks for: the pet and the action ("Find", "ALARM", "Light").
 */
@Parcelize
class AppShortCutData(
    var petId: Long = 0,
    var action: String? = null
) : Parcelable
