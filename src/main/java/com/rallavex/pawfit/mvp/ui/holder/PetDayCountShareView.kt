/*
 * Builds a share image by rendering a small header layout, with the themed background, logo and
 * pet name, off screen at the display's width. The given bitmap is then stacked below that header
 * on a single canvas.
 */
package com.rallavex.pawfit.mvp.ui.holder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View

import com.rallavex.base.ext.toBitmap
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.LayoutSharePetDayCountBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord

import kotlin.math.max

object PetDayCountShareView {

    private fun createPetBitmap(context: Context, pet: BasePetRecord): Bitmap {
        val binding = LayoutSharePetDayCountBinding.inflate(LayoutInflater.from(context))
        binding.root.setBackgroundColor(getDarkUtils().getBackgroundColor())
        binding.icShareIcon.setImageResource(
            getDarkUtils().pickRes(R.drawable.app_logo_icon,R.drawable.app_logo_icon_dark)
        )
        binding.tvPetName.text=pet.name
        binding.tvPetName.setTextColor(getDarkUtils().getTextPrimaryColor())
        // The width is fixed to the screen width in pixels, so the detached layout renders at the
        // same width on every call.
        return binding.root.toBitmap(View.MeasureSpec.makeMeasureSpec(context.resources.displayMetrics.widthPixels, View.MeasureSpec.EXACTLY))
    }

    fun createShareImage(context: Context, pet: BasePetRecord, bm:Bitmap): Bitmap {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val petBitmap=createPetBitmap(context, pet);
        // The result is as wide as the wider input and as tall as both combined. For example, a
        // 1080×200 header over a 1000×1500 bitmap gives 1080×1700. Both are drawn at x = 0, so the
        // narrower one leaves a transparent strip on the right.
        val shareImage = Bitmap.createBitmap(
            max(petBitmap.width, bm.width),
            petBitmap.height + bm.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(shareImage)
        canvas.drawBitmap(petBitmap,0f,0f,paint)
        canvas.drawBitmap(bm,0f,petBitmap.height.toFloat(),paint)
        return shareImage
    }
}
