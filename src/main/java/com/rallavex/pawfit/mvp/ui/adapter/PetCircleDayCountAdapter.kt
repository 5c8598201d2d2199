/*
 * Renders one card per Day for a single pet's steps, taking the pet and per-day figures from the
 * ActivityStatistics given at construction. Each bind looks up the day's entry and shows its first
 * dailyPaces value as the step count. From that it derives a capped percentage of the pet's goal
 * for the progress bar and label.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.RvItemPetCircleDayCountBinding
import com.rallavex.pawfit.ext.formatMillis
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.newFormat
import com.rallavex.pawfit.mvp.model.jsonbean.ActivityStatistics
import com.rallavex.pawfit.mvp.model.jsonbean.Day

class PetCircleDayCountAdapter(private val activityStatistics: ActivityStatistics) :
    BaseVBindingQuickAdapter<Day, RvItemPetCircleDayCountBinding>() {

    private val dateFormat = newFormat(getString2(R.string.month_day))


    override fun convert(
        helper: BaseVBindingQuickAdapter.BaseVBViewHolder<RvItemPetCircleDayCountBinding>,
        day: Day
    ) {
        val binding = helper.binding
        // May be null when the day has no entry; steps then show "0" and progress 0.
        val itemStatistics = activityStatistics.getDayGoal(day)
        val pet = activityStatistics.pet
        // pid -2 stands for the empty placeholder pet
        if (pet.pid == -2L) {
            binding.ivPetHeader.imageView.setImageResource(R.drawable.ic_activity_empty_pet_header)
        } else {
            binding.ivPetHeader.refreshFrom(pet, isOnline = true)
        }
        // The header is faded more in dark mode (0.15) than in light mode (0.25).
        if (getDarkUtils().isDark()) {
            binding.ivPetHeader.alpha = 0.15f
        } else {
            binding.ivPetHeader.alpha = 0.25f
        }
        binding.tvStepsCount.text = itemStatistics?.dailyPaces?.get(0)?.toString() ?: "0"
        binding.tvDate.text = dateFormat.formatMillis(day.startTime)

        val stepCount = itemStatistics?.dailyPaces?.get(0) ?: 0
        val petGoal = activityStatistics.pet.goal
        // Integer percent of the goal, capped at 100. A goal of 0 gives 0 instead of dividing. For
        // example, 4500 steps with a 6000 goal gives 75, so the bar shows 0.75; 9000 steps gives
        // 150, capped to 100.
        val progress = (if (petGoal == 0) 0 else stepCount.times(100).div(petGoal)).coerceAtMost(100)
        binding.vProgress.setProgressValue((progress.toFloat() / 100f).coerceAtMost(1f))
        binding.tvCompleteProgress.text =
            String.format(getString2(R.string.COMPLETE_PROGRESS), progress)

        binding.tvDate.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvTotalSteps.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvCompleteProgress.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvStepsCount.setTextColor(getDarkUtils().getTextPrimaryColor())
    }
}
