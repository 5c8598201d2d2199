/*
 * Shows each Month as a title row with its full localized name, padded by a space on each side.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.RvItemMonthTitleBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getStringArray
import com.rallavex.pawfit.mvp.model.jsonbean.Month

class PetMonthTitleAdapter :
    BaseVBindingQuickAdapter<Month, RvItemMonthTitleBinding>() {

    /**
     * Loaded on first bind. month.month is used directly as a zero-based index, so it must lie
     * within the array.
     */
    private val monthTitles: Array<String> by lazy {
        getStringArray(R.array.months_full)
    }

    override fun convert(
        helper: BaseVBindingQuickAdapter.BaseVBViewHolder<RvItemMonthTitleBinding>,
        month: Month
    ) {
        val binding = helper.binding
        binding.tvTitle.text = " ${monthTitles[month.month]} "
        binding.tvTitle.setTextColor(getDarkUtils().getTextPrimaryColor())
    }
}
