/*
 * Renders a pet's profile into an off-screen image for sharing. generate inflates the share
 * layout, fills the profile rows with theme colours, makes them read-only, and then loads the
 * breed map. Once the breed is filled in and the header image has refreshed, it snapshots the view
 * at screen width and passes the bitmap to the callback.
 */
package com.rallavex.pawfit.mvp.ui.holder

import android.content.Context
import com.rallavex.base.ext.toBitmap
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import com.rallavex.base.ext.createViewBitmap
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.LayoutSharePetProfileBinding
import com.rallavex.pawfit.ext.formatAge
import com.rallavex.pawfit.ext.formatBreed
import com.rallavex.pawfit.ext.formatSex
import com.rallavex.pawfit.ext.formatType
import com.rallavex.pawfit.ext.formatWeight
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.ui.translate.LanguageBuilder

object PetProfileShareView {

    /**
     * Nothing is returned; the bitmap reaches the caller only from inside the header-refresh
     * completion, which runs within the breed-map callback, so the callback is not invoked unless
     * both complete.
     */
    fun generate(context: Context, pet: BasePetRecord, callback: (bitmap: Bitmap) -> Unit) {

        // The binding is inflated without a parent and is never attached to a window, so it is
        // only measured and drawn when toBitmap is called.
        val binding = LayoutSharePetProfileBinding.inflate(LayoutInflater.from(context))
        binding.clRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
        binding.tvPetName.text = pet.name
        binding.tvPetName.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.ppivName.setContent(pet.name)
        binding.ppivType.setContent(pet.formatType())
        binding.ppivSex.setContent(pet.formatSex())
        binding.ppivAge.setContent(pet.formatAge())
        binding.ppivWeight.setContent(pet.formatWeight())
        // selectRes chooses between the light and dark logo for the current theme.
        binding.icShareIcon.setImageResource(getDarkUtils().selectRes(R.drawable.app_logo_icon, R.drawable.app_logo_icon_dark))
        binding.vTopDec.setBackgroundColor(getDarkUtils().getDecLineColor())
        binding.ppivName.setReadOnly(true)
        binding.ppivType.setReadOnly(true)
        binding.ppivSex.setReadOnly(true)
        binding.ppivAge.setReadOnly(true)
        binding.ppivWeight.setReadOnly(true)
        binding.ppivBreed.setReadOnly(true)
        LanguageBuilder
            .currentLanguage()
            .loadBreedMap {
                // The breed row is filled here rather than with the other rows because formatBreed
                // needs the loaded breed map.
                binding.ppivBreed.setContent(pet.formatBreed(it))
                binding.ivMyHeader.refreshFrom(
                    pet,
                    false,
                    false,
                    null,
                    false,
                ) {
                    // The width spec is EXACTLY the display width in pixels, for example 1080 on a
                    // 1080-pixel-wide screen.
                    callback(
                        binding.root.toBitmap(
                            View.MeasureSpec.makeMeasureSpec(context.resources.displayMetrics.widthPixels, View.MeasureSpec.EXACTLY)
                        )
                    )
                    // The header is released only after the bitmap has been captured and handed to
                    // the callback.
                    binding.ivMyHeader.release()
                }

            }



    }

}
