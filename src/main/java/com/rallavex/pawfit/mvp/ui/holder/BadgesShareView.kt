/*
 * Fills an inflated share layout with a badge's icon, title and a detail line built from the pet
 * and its latest award, then returns the layout root as a Bitmap. One binding is inflated per
 * instance and reused, so each call overwrites the previous contents.
 */
package com.rallavex.pawfit.mvp.ui.holder

import android.content.Context
import com.rallavex.base.ext.toBitmap
import android.graphics.Bitmap
import android.view.LayoutInflater
import com.rallavex.base.ext.createViewBitmap
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.AgeConverter
import com.rallavex.pawfit.constant.BadgeConst
import com.rallavex.pawfit.databinding.LayoutShareBadgesBinding
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.newFormat
import com.rallavex.pawfit.mvp.model.room.record.BadgeRecord
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord

class BadgesShareView(
    private val context: Context
) {

    /**
     * Inflated once with no parent; every renderBadge call writes into these same views, so only
     * the latest values end up in the returned bitmap.
     */
    private val binding = LayoutShareBadgesBinding.inflate(LayoutInflater.from(context))

    /**
     * Built once per instance from a localized pattern resource and used to format the birthday
     * millis.
     */
    private val dateFormat = newFormat(getString2(R.string.year_month_day))

    fun getBinding(): LayoutShareBadgesBinding {
        return binding
    }

    /**
     * 将徽章信息填入分享布局并截取为图片
     */
    fun renderBadge(badge: BadgeRecord, pet: BasePetRecord): Bitmap {
        binding.ivBadge.setImageDrawable(badge.icon)
        binding.tvBadgeName.setText(badge.title)
        val detailFormat = badge.subtitle
        val age = pet.petBadgeHolder.latestBadge()
        val petName = pet.name
        // The detail needs both a subtitle template and a latest award; if either is null the
        // detail view is set to an empty string.
        val detail = if (age != null && detailFormat != null) {
            val birthdayMillis = AgeConverter.birthdayToMillis(age.bdate.toInt())
            val birthdayString = dateFormat.format(birthdayMillis)
            // Third argument: the award's own text, or, when that is empty, the pet's walk steps
            // (roaming badges) or daily steps (stepping badges); other types pass an empty string.
            val max = if (BadgeConst.isZoomiesOrRoaming(age.inAppBadge())) {
                age.desc.ifEmpty { pet.petBadgeHolder.stepRecord.walkSteps.toString() }
            } else if (BadgeConst.isHotSteppingOrMasterMouse(age.inAppBadge())) {
                age.desc.ifEmpty { pet.petBadgeHolder.stepRecord.dailySteps.toString() }
            } else {
                ""
            }
            // The subtitle acts as a format template with three positional arguments: pet name,
            // formatted birthday, then the value chosen above.
            detailFormat.format(petName, birthdayString, max)
        } else {
            ""
        }
        binding.tvBadgeDetail.text = detail
        return binding.root.toBitmap()
    }

}
