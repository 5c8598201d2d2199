/*
 * Shows a list of SafeZoneRecord rows, each with a tick the user can toggle, plus an add-zone
 * footer that appears only while fewer than 10 zones are listed. Ticked records are tracked by sid
 * in selectedIds, which convert reads and the tick handler changes. Each data-changing override
 * (addData, remove, setNewData) calls updateFooter afterwards, so the footer follows the row
 * count. Tapping a row opens SafeZoneActivity for that zone instead of ticking it.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.graphics.drawable.GradientDrawable
import androidx.compose.runtime.internal.StabilityInferred
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.constant.SafeZoneConstants
import com.rallavex.pawfit.databinding.FooterAddSafeZoneBinding
import com.rallavex.pawfit.databinding.RvItemSafeZoneListInRegisterBinding
import com.rallavex.pawfit.ext.clearTint
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.ext.inflateWith
import com.rallavex.pawfit.ext.setTint
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord
import com.rallavex.pawfit.mvp.ui.activity.SafeZoneActivity

@StabilityInferred(parameters = 0)
class SafeZoneListRegisterAdapter :
    BaseVBindingQuickAdapter<SafeZoneRecord, RvItemSafeZoneListInRegisterBinding>() {

    companion object {
        /**
         * Draws the tick from selectedIds alone, so it is called both when binding and right after
         * a toggle. In dark mode only the unticked icon is tinted with the arrow color; every
         * other case clears the tint so a recycled view does not keep the previous row's tint.
         */
        private fun SafeZoneListRegisterAdapter.updateSelectionIcon(
            record: SafeZoneRecord,
            binding: RvItemSafeZoneListInRegisterBinding
        ) {
            val isSelected = selectedIds.contains(record.sid)
            binding.ivSelected.setImageResource(if (isSelected) R.drawable.ic_wifi_select else R.drawable.ic_tick_off)
            if (darkUtils.isDark() && !isSelected) {
                binding.ivSelected.setTint(darkUtils.getArrowColor())
            } else {
                binding.ivSelected.clearTint()
            }
        }
    }

    private val safeZoneConstants = SafeZoneConstants()

    /**
     * Holds sids, not positions, so ticks stay with their zone when rows are added or removed;
     * being a set, ticking the same zone twice keeps a single entry.
     */
    var selectedIds: MutableSet<Long> = mutableSetOf()
    private var footerClickListener: (() -> Unit)? = null

    /**
     * Inflated once on first use and then kept, so the click listener is attached a single time
     * and the same view is re-added whenever the footer comes back.
     */
    private val footerBinding: FooterAddSafeZoneBinding by lazy {
        recyclerView.inflateWith(FooterAddSafeZoneBinding::inflate).apply {
            root.onClick {
                footerClickListener?.invoke()
            }
        }
    }

    fun setOnAddZoneClickListener(listener: () -> Unit) {
        footerClickListener = listener
    }

    override fun addData(item: SafeZoneRecord) {
        super.addData(item)
        updateFooter()
    }

    override fun convert(
        helper: BaseVBViewHolder<RvItemSafeZoneListInRegisterBinding>,
        item: SafeZoneRecord
    ) {
        helper.binding.run {
            tvSafeZoneName.apply {
                text = item.name
                setTextColor(darkUtils.getTextPrimaryColor())
            }

            vDecLine.setBackgroundColor(darkUtils.getDecLineColor())

            // The icon and its colored circle are both looked up by item.icon; when a map has no
            // entry for it, that part of the view is left as it was.
            safeZoneConstants.iconMap[item.icon]?.let {
                ivSafeIcon.setImageDrawable(it)
            }
            safeZoneConstants.colorMap[item.icon]?.let {
                // If the drawable is not a GradientDrawable, the safe cast yields null and the
                // background is cleared.
                ivSafeIcon.background = (getDrawableRes(R.drawable.bg_colorful_circle) as? GradientDrawable)?.apply {
                    setColor(it)
                }
            }

            updateSelectionIcon(item, this)

            // Flips membership of this sid and redraws only this row's tick, without notifying the
            // adapter.
            ivSelected.onClick {
                if (selectedIds.contains(item.sid)) {
                    selectedIds.remove(item.sid)
                    updateSelectionIcon(item, this)
                } else {
                    selectedIds.add(item.sid)
                    updateSelectionIcon(item, this)
                }
            }

            root.onClick {
                root.context.run {
                    startActivity(SafeZoneActivity.newIntent(this, item.sid, true, null, 1))
                }
            }
        }
    }

    override fun remove(position: Int) {
        super.remove(position)
        updateFooter()
    }

    override fun setNewData(data: List<SafeZoneRecord>?) {
        // A null list becomes empty, which leaves 0 rows and so shows the footer.
        super.setNewData(data ?: mutableListOf())
        updateFooter()
    }

    /**
     * 配置footer，根据当前数据数量决定是否显示footer
     * 安全区数量最多为10个
     */
    private fun updateFooter() {
        // For example, 9 zones plus addData gives 10, so the footer is removed; removing one drops
        // the count to 9 and re-adds it. The footerLayoutCount checks stop the footer from being
        // added twice or removed when it is absent.
        if (footerLayoutCount == 1 && data.size >= 10) {
            removeAllFooterView()
        } else if (footerLayoutCount == 0 && data.size < 10) {
            addFooterView(footerBinding.root)
            applyFooterTheme()
        }
    }

    /**
     * Public so callers can reapply the icon and text color after a theme change; updateFooter
     * also calls it each time the footer is added.
     */
    fun applyFooterTheme() {
        footerBinding.ivAddSafetyZone.setImageResource(
            darkUtils.pickRes(
                R.drawable.ic_add_pet,
                R.drawable.ic_add_pet_dark
            )
        )
        footerBinding.tvAddZone.setTextColor(darkUtils.getTextPrimaryColor())
    }
}
