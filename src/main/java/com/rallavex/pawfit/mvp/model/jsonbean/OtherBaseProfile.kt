/*
 * Parcelable BaseProfile read from JSON keys name, image and pawfitId, whose imageUri resolves
 * image to an absolute URL or a bundled drawable.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.rallavex.pawfit.R
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.ext.getResourceUriString
import kotlinx.parcelize.Parcelize

@Parcelize
data class OtherBaseProfile(
        @SerializedName("name")
        override val name: String? = null,
        @SerializedName("image")
        val image: String? = null,
        @SerializedName("pawfitId")
        override val pawfitId: String = ""
) : Parcelable, BaseProfile {

    override val imageUri: String
        get() {
            // A blank image, such as only spaces, counts as missing and also gives the drawable.
            return if (image != null && !image.isBlank()) StoreConstant.toAbsoluteUrl(image) else getResourceUriString(R.drawable.ic_default_header_with_bg)
        }

}
