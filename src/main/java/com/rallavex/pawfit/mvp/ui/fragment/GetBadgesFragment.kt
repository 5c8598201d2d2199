/*
 * Shows a badge a pet has just earned, optionally with a new step record. newInstance packs the
 * pet id, badge and optional step count into the arguments. initView reads them back, looks the
 * pet up in the current user's record and closes the host activity if the badge or pet is missing.
 * Otherwise bindBadge fills the views with the badge hidden at scale zero, and
 * playAnimationAfterDelay then grows it to full size.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.rallavex.base.ext.setOnMultiClick
import com.rallavex.pawfit.common.base.BaseViewBindingFragment
import com.rallavex.pawfit.databinding.FragmentGetBadgesBinding
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.mvp.model.room.record.BadgeRecord
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.ui.activity.GetBadgesActivity
import com.rallavex.pawfit.mvp.ui.view.HeaderImageView
import com.rallavex.pawfit.mvp.ui.view.MyScaleInterpolator

class GetBadgesFragment : BaseViewBindingFragment<FragmentGetBadgesBinding>() {

    companion object {
        private const val TAG = "GetBadgesFragment"
        private const val BADGE_ARG = "Badge"
        private const val PID_ARG = "Pid"
        private const val STEPS_ARG = "Steps"

        fun newInstance(
            pid: Long,
            getBadgeRecord: BadgeRecord,
            steps: Long?,
        ): GetBadgesFragment {
            return GetBadgesFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(BADGE_ARG, getBadgeRecord)
                    putLong(PID_ARG, pid)
                    // A null step count is not stored at all, so bindBadge reads the -1 default
                    // and leaves the new-record views hidden.
                    steps?.let {
                        putLong(STEPS_ARG, it)
                    }
                }
            }
        }
    }

    private fun closeActivity() {
        // Skips the back handling once detached; if the host is not a GetBadgesActivity, this does
        // nothing.
        if (isAdded) {
            (activity as? GetBadgesActivity)?.handleBackPress()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindBadge(pet: BasePetRecord, badge: BadgeRecord) {
        binding.tbTitle.initStyle()
        // Starting at zero keeps the badge invisible until the delayed animation scales it up.
        binding.ivBadge.scaleX = 0f
        binding.ivBadge.scaleY = 0f
        binding.cvButton.setOnMultiClick {
            closeActivity()
        }
        binding.ivPetHeader.refreshFrom(pet)
        binding.ivBadge.setImageDrawable(badge.icon)
        binding.tvBadgeName.text = badge.title
        binding.tvDetail.text = badge.displayName
        // A stored value of -1 is treated the same as no steps.
        val steps = arguments?.getLong(STEPS_ARG, -1L)?.takeIf { it != -1L }
        steps?.let {
            binding.tvNewRecord.visibility = View.VISIBLE
            binding.tvNewRecordSteps.visibility = View.VISIBLE
            binding.tvNewRecordSteps.text = "$steps"
        }
    }

    @Suppress("SpellCheckingInspection")
    private fun playAnimationAfterDelay() {
        val updateListener =
            ValueAnimator.AnimatorUpdateListener { valueAnimator ->
                val f = valueAnimator.animatedValue as Float
                binding.ivBadge.scaleX = f
                binding.ivBadge.scaleY = f
            }

        // Runs from 0 to 1 over 2500 ms after a 300 ms delay, applying each value to both scale
        // axes so the badge grows evenly.
        val testAnim = ValueAnimator.ofFloat(0f, 1f)

        //根据系数更改动画效果
        testAnim.interpolator = MyScaleInterpolator(0.4f)
        testAnim.duration = 2500
        testAnim.addUpdateListener(updateListener)
        testAnim.startDelay = 300
        testAnim.start()
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {

        val badge = arguments?.getParcelable<BadgeRecord>(BADGE_ARG)
        // A missing pid becomes -1 before the pet lookup; binding goes ahead only if the lookup
        // returns a pet.
        val pid = arguments?.getLong(PID_ARG, -1L) ?: -1L
        val pet = getCurrentUserRecord().getBasePetById(pid)
        if (badge == null || pet == null) {
            closeActivity()
            return
        }
        bindBadge(pet, badge)
        lifecycleScope.launchWhenCreated {
            playAnimationAfterDelay()
        }
    }
}
