/*
 * Sealed Parcelable set of payload types, so a when over UrlExtras can cover every subclass
 * without an else branch.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed class UrlExtras : Parcelable {

    @Parcelize
    class SharePetExtras(
        val token: String
    ) : UrlExtras()

    @Parcelize
    class AddFriendExtras(
        val pawfitId: String
    ) : UrlExtras()

    /**
     * name may be null, unlike the other string fields in these payloads.
     */
    @Parcelize
    class BusinessExtra(
        val id: String,
        val uid: String,
        val name: String?
    ) : UrlExtras()
}
