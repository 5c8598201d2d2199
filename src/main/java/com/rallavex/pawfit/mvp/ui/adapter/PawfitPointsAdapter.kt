/*
 * Shows a pet's badge point entries, one row per PetBadgeRecord, with name, points gained and
 * date, coloured from getDarkUtils on each bind.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.AgeConverter
import com.rallavex.pawfit.databinding.ItemPawfitPointsBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.newFormat
import com.rallavex.pawfit.mvp.model.room.record.PetBadgeRecord

class PawfitPointsAdapter :
    BaseVBindingQuickAdapter<PetBadgeRecord, ItemPawfitPointsBinding>() {


    /**
     * Built once per adapter from the localized year-month-day pattern and reused for every row.
     */
    private val dateFormat = newFormat(getString2(R.string.year_month_day))

    override fun convert(
        helper: BaseVBindingQuickAdapter.BaseVBViewHolder<ItemPawfitPointsBinding>,
        item: PetBadgeRecord
    ) {
        val binding = helper.binding
        binding.tvPointsName.text = item.name
        binding.tvPointsName.setTextColor(getDarkUtils().getTextPrimaryColor())
        // Points get a leading plus sign: 15 becomes "+15".
        binding.tvPoints.text = "+${item.points}"
        binding.tvPointsDate.setTextColor(getDarkUtils().getTextAlpha60Color())
        binding.vDecLine.setBackgroundColor(getDarkUtils().getDecLineColor())
        // bdate is converted to Int and turned into millis through AgeConverter before formatting.
        binding.tvPointsDate.text =
            dateFormat.format(AgeConverter.birthdayToMillis(item.bdate.toInt()))
    }
}
