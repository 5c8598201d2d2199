/*
 * Shows a pet's badges in a three-column grid. A badge the pet has not earned is greyed out and
 * shows its base points. An earned badge is in colour and shows the earned points, an award count
 * and, for step badges, a step label. Earned state, count and latest award all come from the pet's
 * petBadgeHolder, and taps report the badge and whether it is earned through onBadgeClickListener.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.constant.BadgeConst
import com.rallavex.pawfit.databinding.ItemBadgesBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.setGrey
import com.rallavex.pawfit.mvp.model.jsonbean.BadgeGroup
import com.rallavex.pawfit.mvp.model.room.record.BadgeRecord
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord

class BadgeAdapter(
    private val pet: BasePetRecord,
    private val badgeGroup: BadgeGroup
) :
    BaseVBindingQuickAdapter<BadgeRecord, ItemBadgesBinding>() {

    var onBadgeClickListener: ((badge: BadgeRecord, isObtained: Boolean) -> Unit)? = null

    override fun convert(
        helper: BaseVBindingQuickAdapter.BaseVBViewHolder<ItemBadgesBinding>,
        item: BadgeRecord
    ) {
        // A null result means the pet holds no award of this badge; otherwise the same value
        // becomes the points text further down.
        val petBadge = pet.petBadgeHolder.firstPoints(item)
        helper.binding.ivBadge.setGrey(petBadge == null)
        // The step label starts hidden and is shown again only in the two step-badge branches, so
        // a recycled view never carries over a previous badge's steps.
        helper.binding.tvBadgeSteps.visibility = View.GONE
        helper.binding.tvBadgeSteps.setTextColor(darkUtils.getTextPrimaryColor())
        helper.binding.tvBadgeName.setTextColor(darkUtils.getTextPrimaryColor())

        if (petBadge == null) {
            helper.binding.tvPt.text = String.format("+%d pts", item.points)
            helper.binding.ivBadge.setGrey(true)
            helper.binding.tvPt.setBackgroundResource(R.drawable.shape_badge_inactive)
            helper.binding.cvBadgeCount.visibility = View.GONE
        } else {
            val badgeCount = pet.petBadgeHolder.countBadges(item)
            // The count chip appears only from two awards upward; a single award shows no
            // multiplier, and three awards show "X3".
            if (badgeCount <= 1) {
                helper.binding.cvBadgeCount.visibility = View.GONE
            } else {
                helper.binding.cvBadgeCount.visibility = View.VISIBLE
                helper.binding.tvBadgeCount.text = String.format("X%d", badgeCount)
            }

            if (BadgeConst.isZoomiesOrRoaming(item.inAppBadge)) {
                helper.binding.tvBadgeSteps.visibility = View.VISIBLE
                val rule = pet.petBadgeHolder.latestBadgeFor(item)
                // Uses the text of the pet's latest award of this badge when it is not empty,
                // otherwise the badge's own step target.
                val steps =
                    rule?.desc?.ifEmpty { item.steps.toString() }
                        ?: item.steps.toString()
                helper.binding.tvBadgeSteps.text =
                    String.format(getString2(R.string.content_pet_steps), steps)
            } else if (BadgeConst.isHotSteppingOrMasterMouse(item.inAppBadge)) {
                val rule = pet.petBadgeHolder.latestBadgeFor(item)
                val steps =
                    rule?.desc?.ifEmpty { item.steps.toString() }
                        ?: item.steps.toString()
                helper.binding.tvBadgeSteps.visibility = View.VISIBLE
                helper.binding.tvBadgeSteps.text =
                    String.format(getString2(R.string.content_pet_steps), steps)
            }

            helper.binding.tvPt.text = String.format("+%d pts", petBadge)
            helper.binding.ivBadge.setGrey(false)
            helper.binding.tvPt.setBackgroundResource(R.drawable.shape_badge_active)
        }

        // The listener is rebound on every bind, so it captures this item and its earned state
        // rather than a recycled view's old badge.
        helper.binding.root.onClick {
            onBadgeClickListener?.invoke(item, petBadge != null)
        }

        helper.binding.ivBadge.setImageDrawable(item.icon)
        helper.binding.tvBadgeName.text = item.title
    }

    override fun createBinding(from: LayoutInflater, parent: ViewGroup): ItemBadgesBinding {
        val binding = super.createBinding(from, parent)
        // Three badges per row.
        binding.root.layoutParams =
            RecyclerView.LayoutParams(parent.measuredWidth / 3, ViewGroup.LayoutParams.MATCH_PARENT)
        return binding
    }
}
