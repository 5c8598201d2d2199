package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A published app version as the update dialogs show it.
 */
@Parcelize
class Version(
    var versionCode: Int = 0,
    var versionName: String? = null,
    var extras: VersionExtras? = null
) : Parcelable
