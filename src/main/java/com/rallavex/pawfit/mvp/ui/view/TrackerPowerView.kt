/*
 * Shows a tracker's battery state: a level drawn by vPower, a charging mark, a tinted power icon
 * and a blinking warning when the battery is empty. setPet resets the icon and draws once right
 * away. It then starts a main-thread loop that waits the delay returned by updatePower and
 * redraws. So updatePower both paints the views and sets the pace: 100 ms while a TR3-or-above
 * tracker charges, 600 ms while an empty battery blinks, and 1000 ms otherwise. dispose or a new
 * setPet cancels the loop.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.ViewTrackerPowerBinding
import com.rallavex.pawfit.ext.clearTint
import com.rallavex.pawfit.ext.deviceModel
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.isTR3OrAbove
import com.rallavex.pawfit.ext.setTint
import com.rallavex.pawfit.mvp.model.jsonbean.DeviceModel
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class TrackerPowerView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
): ConstraintLayout(context, attr, defStyle){
    private var pet: BasePetRecord? = null

    private var ready = true

    private var scope: CoroutineScope? = null

    /**
     * Phase of the empty-battery warning. It flips on each 600 ms pass to make the warning blink,
     * and is reset to true whenever blinking stops so the warning shows steadily.
     */
    private var blinkOn = true

    /**
     * Animation counter that is drawn as the level while charging, in place of the real power.
     */
    private var chargeFrame = 0

    /**
     * Once true, a new charging period continues from the last frame instead of starting from
     * zero.
     */
    private var counterInitialized = false

    /**
     * Parsed on first use, only when a tint is needed.
     */
    private val colorRedLazy = lazy {
        Color.parseColor("#df4141")
    }

    private val colorOfflineDarkLazy = lazy {
        Color.parseColor("#5A5A5A")
    }

    companion object {
        const val TAG = "TrackerPowerView"
    }


    private val binding = ViewTrackerPowerBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    private fun cancelScope(){
        scope?.cancel()
        scope = null
    }

    private fun setNotPowerVisible(notPower: Boolean){
        // The warning shows only when it is needed and the blink is in its on phase.
        binding.ivNotPower.visibility = if (blinkOn && notPower) View.VISIBLE else View.GONE
    }

    private suspend fun updateAfterDelay(isSelected: Boolean){
        val delayTime = updatePower(isSelected)
        delay(delayTime)
    }


    private fun updatePower(isSelected: Boolean): Long {
        val pet = pet ?: run {
            binding.root.visibility = View.GONE
            return 1000L
        }
        if (!pet.hasTracker()){
            binding.root.visibility = View.GONE
            return 1000L
        }
        val extras = pet.notNullTrackerExtras
        binding.root.visibility = View.VISIBLE

        val is103 = pet.isTR3OrAbove()
        val isOnline = extras.isOnline
        val isCharging = extras.isCharging
        // A TR3 that is not charging with power at or below 10 counts as power saving even when
        // isPowerSavingMode is false. For example, power 8 gives true.
        val isPowerSaving = if (DeviceModel.isTr3(pet.deviceModel()) && !isCharging && extras.power <= 10){
            true
        } else {
            pet.isPowerSavingMode
        }
        val isLongBatteryLife = pet.isLongBatteryLifeMode

        binding.icCharing.visibility = if(isCharging) View.VISIBLE else View.GONE

        val level = if (isCharging){
            if (!counterInitialized){
                chargeFrame = 0
            }
            // TR3-or-above frames run 2, 4, … 100, then 102 % 101 gives 1, so the next cycle runs
            // on odd values, one step per 100 ms pass. Other models cycle 1, 2, 3, 0, one step per
            // pass.
            if (is103) {
                chargeFrame += 2
                chargeFrame %= 101
            } else {
                chargeFrame ++
                chargeFrame %= 4
            }
            counterInitialized = true
            chargeFrame
        } else {
            counterInitialized = true
            extras.power
        }
        binding.vPower.update(
            level,
            is103,
            isOnline,
            isCharging,
            isPowerSaving,
            isLongBatteryLife
        )

        if (is103 && isCharging){ // 103 充电
            if (!extras.isOnline && getDarkUtils().isDark()){
                binding.icPowerIcon.setTint(colorOfflineDarkLazy.value)
            } else {
                binding.icPowerIcon.clearTint()
            }
            setNotPowerVisible(false)
            return 100L
        }

        // A powerLevel of 0 tints the icon red. The warning blinks every 600 ms only when the card
        // is selected and the tracker is online; otherwise it stays steadily on.
        if (extras.powerLevel == 0) {
            binding.icPowerIcon.setTint(colorRedLazy.value)
            if (isSelected && isOnline){
                blinkOn = !blinkOn
                setNotPowerVisible(true)
                return 600L
            } else {
                blinkOn = true
                setNotPowerVisible(true)
            }
        } else {
            if (!extras.isOnline && getDarkUtils().isDark()){
                binding.icPowerIcon.setTint(colorOfflineDarkLazy.value)
            } else {
                binding.icPowerIcon.clearTint()
            }
            blinkOn = true
            setNotPowerVisible(false)
        }
        return 1000L
    }


    fun dispose(){
        cancelScope()
        pet = null
    }

    /**
     * The loop captures isSelected, so setPet must be called again to change it. The icon and tint
     * are reset here because updatePower only tints and never picks the image.
     */
    fun setPet(pet: BasePetRecord, isSelected: Boolean) {
        cancelScope()
        this.pet = pet
        ready = true
        binding.icPowerIcon.setImageResource(getDarkUtils().selectRes(R.drawable.ic_card_power,
            R.drawable.ic_card_power_dark))
        binding.icPowerIcon.clearTint()
        // The first draw happens at once, so the view is right before the loop starts. The loop
        // waits this same delay before its first redraw to keep the spacing even.
        val delayTime = updatePower(isSelected)
        scope = CoroutineScope(Job() + Dispatchers.Main)
        scope?.launch {
            if (isActive){
                delay(delayTime)
            }
            while (isActive){
                updateAfterDelay(isSelected)
            }
        }
    }
}
