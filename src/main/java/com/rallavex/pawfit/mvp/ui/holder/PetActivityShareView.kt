/*
 * Renders a share image for a pet: generate() inflates a themed layout with the pet's name, app
 * logo and avatar, and once the avatar load reports back, snapshots the layout at full screen
 * width. addAppIconToBitmap() then stacks that snapshot above a caller-supplied bitmap and hands
 * the combined image to the callback.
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
import com.rallavex.pawfit.databinding.LayoutSharePetActivityBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import kotlin.math.max

object PetActivityShareView {
    private fun generate(context: Context, pet: BasePetRecord, callback: (Bitmap) -> Unit) {
        val v: LayoutSharePetActivityBinding = LayoutSharePetActivityBinding.inflate(LayoutInflater.from(context))
        v.root.setBackgroundColor(getDarkUtils().getBackgroundColor())

        v.tvPetName.setText(pet.name) //设置宠物名字
        v.icShareIcon.setImageResource(
            getDarkUtils().selectRes(
                R.drawable.app_logo_icon,
                R.drawable.app_logo_icon_dark
            )
        )
        v.tvPetName.setTextColor(getDarkUtils().getTextPrimaryColor())


        val ivPetHeader = v.ivPetHeader
        ivPetHeader.refreshFrom(pet, false, false, null, false, false) { loadFinish ->
            callback(v.root.toBitmap(View.MeasureSpec.makeMeasureSpec(context.resources.displayMetrics.widthPixels, View.MeasureSpec.EXACTLY)))
            v.ivPetHeader.release()
        }
    }

    fun addAppIconToBitmap(
        context: Context,
        pet: BasePetRecord,
        bm: Bitmap,
        callback: (Bitmap) -> Unit
    ) {
        generate(context, pet) {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            // Width is the larger of the two and height is their sum: a 1080x300 header over a
            // 1000x800 image yields 1080x1100, with the narrower one left-aligned.
            val newImage = Bitmap.createBitmap(max(it.width, bm.width), it.height + bm.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(newImage)
            canvas.drawBitmap(it, 0f, 0f, paint) // 将分享文字绘制到顶部
            canvas.drawBitmap(bm, 0f, it.height.toFloat(), paint) // 将传入的图片绘制到底部

            callback(newImage)
        }


    }
}
