/*
 * Builds a share image for a pet trip. It inflates a share layout off-screen, fills its info list,
 * logo and watermark, and then asks the map for a snapshot. A centred band of the snapshot is
 * cropped into the layout, and the whole layout is rendered to a bitmap for the callback. The
 * result only arrives inside the snapshot callback, so callers get nothing when generate returns.
 */
package com.rallavex.pawfit.mvp.ui.holder

import android.content.Context
import android.graphics.Bitmap
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import com.rallavex.imap.IMap
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.LayoutSharePetTripBinding
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.setImageBitmapSafe
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.ui.adapter.TripShareAdapter
import com.rallavex.base.ext.toBitmap
import java.util.Calendar

/**
 * @description: 宠物行程记录分享图片生成器
 */
object PetTripShareView {

    /**
     * 生成模式，用于产出分享图
     */
    fun generate(
        context: Context,
        iMap: IMap,
        mapValue: Int,
        pets: List<BasePetRecord>,
        startTime: Calendar,
        endTime: Calendar,
        isNormal: Boolean,
        tripmode: Int,
        callback: (Bitmap) -> Unit
    ) {
        val binding = LayoutSharePetTripBinding
            .inflate(LayoutInflater.from(context))
        binding.clRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())

        val displayMetrics: DisplayMetrics = context.resources.displayMetrics
        val mapWidth = displayMetrics.widthPixels
        // The map band is half the screen width plus twice 72dp. For example, a 1080px width with
        // 72dp = 216px gives 540 + 432 = 972px.
        val mapHeight = mapWidth / 2 + appDpToPx(72f) * 2

        //宠物信息列表
        val adapter = TripShareAdapter(pets, tripmode)
        adapter.startTime = startTime
        adapter.endTime = endTime
        adapter.bindToRecyclerView(binding.rvInfo)

        //底图Logo
        val icLogo =
            if (isNormal && tripmode !=2&& (!getDarkUtils().isDark() || mapValue != 1)) R.drawable.app_logo_icon else R.drawable.app_logo_icon_dark
        binding.icShareIcon.setImageResource(icLogo)

        //底图水印
        binding.ivLogoView.setMapValue(mapValue)

        // 截图
        iMap.snapshot {
            val bitmapHeight = it!!.height
            // The crop starts at startY so the band is vertically centred. A 2000px snapshot with
            // a 972px band gives startY 514. A snapshot narrower than mapWidth or shorter than
            // mapHeight makes createBitmap throw.
            val startY = (bitmapHeight - mapHeight) / 2
            val newBitmap = Bitmap.createBitmap(
                it,
                0,
                startY,
                mapWidth,
                mapHeight
            )
            binding.ivTrip.setImageBitmapSafe(newBitmap)
            // The EXACTLY spec forces the layout to the screen width, so the rendered image lines
            // up with the cropped map band.
            val spec = View.MeasureSpec.makeMeasureSpec(mapWidth, View.MeasureSpec.EXACTLY)
            val bitmap = binding.root.toBitmap(
                widthMeasureSpec = spec
            )
            callback.invoke(bitmap)
        }
    }


}
