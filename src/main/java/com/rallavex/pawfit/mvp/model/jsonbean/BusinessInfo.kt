/*
 * Parcelable identity record that isValid accepts only when pawfitId is non-blank and
 * businessUserId is positive.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class BusinessInfo(
    val pawfitId :String,
    val businessUserId : Long,
    val name :String
) : Parcelable {

    val isValid :Boolean
        get() = pawfitId.isNotBlank() && businessUserId > 0
}
