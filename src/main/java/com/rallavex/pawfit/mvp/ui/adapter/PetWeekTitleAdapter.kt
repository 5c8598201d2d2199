/*
 * Shows each Week as a title row, reusing the month title layout, with text from week.formatRange.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import com.rallavex.pawfit.databinding.RvItemMonthTitleBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.mvp.model.jsonbean.Week

class PetWeekTitleAdapter :
    BaseVBindingQuickAdapter<Week, RvItemMonthTitleBinding>() {

    /**
     * Passed to formatRange for every row. Defaults to the adapter's creation time; a new value
     * shows only when rows rebind.
     */
    var startTime = System.currentTimeMillis()

    override fun convert(
        helper: BaseVBindingQuickAdapter.BaseVBViewHolder<RvItemMonthTitleBinding>,
        week: Week
    ) {
        val binding = helper.binding
        binding.tvTitle.text = week.formatRange(startTime)
        binding.tvTitle.setTextColor(getDarkUtils().getTextPrimaryColor())
    }
}
