/*
 * Binds each pet record to a row showing its name, a colour dot and up to three countdowns: live
 * tracking, bell and lights. Each countdown appears only while its mode is active. A countdown at
 * or under a minute is drawn red, and a longer one is drawn black. refreshPets sorts incoming
 * records by remaining tracking time and then uses hasSamePetIds to choose between redrawing the
 * current rows and replacing the list. One live-tracker row is kept in a public property.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.rallavex.pawfit.R
import com.rallavex.pawfit.constant.ColorsConstants
import com.rallavex.pawfit.databinding.LvItemTrackerStatusBinding
import com.rallavex.pawfit.ext.toSecondText
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.ext.gpsTime
import com.rallavex.pawfit.ext.isLight
import com.rallavex.pawfit.ext.isGps
import com.rallavex.pawfit.ext.isSpeak
import com.rallavex.pawfit.ext.lightTime
import com.rallavex.pawfit.ext.setTint
import com.rallavex.pawfit.ext.speakTime
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord

class RvPetTrackerStatusAdapter(
    private val ctx: Context
) : BaseVBindingQuickAdapter<BasePetRecord, LvItemTrackerStatusBinding>() {

    // First live-tracker row with more than a minute remaining, kept while it stays visible
    var liveTrackerViewProperty: View? = null

    /**
     * Setting the mode notifies every row as changed, so each bound row runs convert again.
     */
    var displayMode: Int = 1
        set(value) {
            field = value
            notifyItemRangeChanged(0, itemCount)
        }


    override fun convert(
        helper: BaseVBViewHolder<LvItemTrackerStatusBinding>,
        pet: BasePetRecord
    ) {
        // Tints and text colours are reset first because rows are recycled, and a previous bind
        // may have left other colours on these views.
        val binding = helper.binding
        val tintBlack = getColor2(R.color.colorTextPrimaryBlack)
        val tintRed = getColor2(R.color.colorTextPrimaryRed)
        binding.ivLiveTracker.setTint(tintBlack)
        binding.ivLight.setTint(tintBlack)
        binding.ivBell.setTint(tintBlack)
        binding.tvPetName.setTextColor(tintBlack)
        binding.tvLiveTrackerTime.setTextColor(tintRed)
        binding.tvBellTime.setTextColor(tintRed)
        binding.tvLightsTime.setTextColor(tintRed)

        binding.tvPetName.text = pet.name
        binding.tvPetName.setTextColor(tintBlack)
        (getDrawableRes(R.drawable.bg_pet_dot) as GradientDrawable).apply {
            setColor(ColorsConstants.colorFor(pet.getColorIndex()))
            binding.vPetTrackerPoint.background = this
        }
        binding.llLiveTracker.keepScreenOn = true
        when {
            pet.isGps() -> {
                // A row is stored only while more than 60 seconds remain. It replaces the stored
                // row only when none is stored or the stored one is no longer visible, so an
                // earlier visible row keeps its place.
                if (pet.gpsTime() > 60) {
                    if (liveTrackerViewProperty == null || liveTrackerViewProperty?.isVisible == false) {
                        liveTrackerViewProperty = binding.llLiveTracker
                    }
                }
                binding.llLiveTracker.isVisible = true
                binding.tvLiveTrackerTime.text = pet.gpsTime().toSecondText()
                // The boundary is inclusive: 60 seconds left is red and 61 is black. The bell and
                // lights blocks below use the same rule.
                binding.tvLiveTrackerTime.setTextColor(
                    if (pet.gpsTime() <= 60) {
                        getColor2(R.color.colorTextPrimaryRed)
                    } else {
                        getColor2(R.color.colorTextPrimaryBlack)
                    }
                )
            }
            else -> {
                binding.llLiveTracker.isVisible = false
            }
        }
        when {
            pet.isSpeak() -> {
                binding.llBell.isVisible = true
                binding.tvBellTime.text = pet.speakTime().toSecondText()
                binding.tvBellTime.setTextColor(
                    if (pet.speakTime() <= 60) {
                        getColor2(R.color.colorTextPrimaryRed)
                    } else {
                        getColor2(R.color.colorTextPrimaryBlack)
                    }
                )
            }
            else -> {
                binding.llBell.isVisible = false
            }
        }
        when {
            pet.isLight() -> {
                binding.llLights.isVisible = true
                binding.tvLightsTime.text = pet.lightTime().toSecondText()
                binding.tvLightsTime.setTextColor(
                    if (pet.lightTime() <= 60) {
                        getColor2(R.color.colorTextPrimaryRed)
                    } else {
                        tintBlack
                    }
                )
            }
            else -> {
                binding.llLights.isVisible = false
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseVBViewHolder<LvItemTrackerStatusBinding> {
        return super.onCreateViewHolder(parent, viewType)
    }

    fun refreshPets(pets: List<BasePetRecord>) {
        // Descending order puts the longest tracking time first, so times 30, 300 and 90 become
        // 300, 90 and 30.
        pets.sortedByDescending { it.gpsTime() }.toMutableList().let {
            // If the sorted ids match the current rows in the same order, the rows are only
            // redrawn and the stored list stays as it is. Otherwise setNewData takes the sorted
            // list.
            if (hasSamePetIds(it)) {
                notifyItemRangeChanged(0, this.itemCount)
            } else {
                setNewData(it)
            }
        }
    }

    /**
     * The comparison depends on order, because ids are matched index by index. The same pets in a
     * different order count as different, and two empty lists count as the same.
     */
    fun hasSamePetIds(other: List<BasePetRecord>): Boolean {
        return if (data.size != other.size) {
            false
        } else {
            if (data.isEmpty()) {
                true
            } else {
                for (i in data.indices) {
                    if (data[i].pid != other[i].pid) {
                        return false
                    }
                }
                true
            }
        }
    }

}
