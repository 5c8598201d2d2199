/*
 * Hosts a vertical column of FunctionSwitch children and keeps their enabled state and status in
 * step with the currently selected pets. Assigning selectedPet clears all request flags and then
 * calls refreshButtons. With no pets that disables every switch; with one pet it enables all
 * switches and derives their statuses; with several pets it turns on multi-select mode. A single
 * pet's status comes from per-pet waiting, requesting and active checks, plus local request flags
 * set through setRequesting. Child clicks reach the listener from setOnFunItemClickListener only
 * when the rule in init allows them.
 */
package com.rallavex.pawfit.mvp.ui.view.functionbutton

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.databinding.ViewExtensionFabBinding
import com.rallavex.pawfit.ext.isLight
import com.rallavex.pawfit.ext.isGps
import com.rallavex.pawfit.ext.isSpeak
import com.rallavex.pawfit.ext.isGpsWaiting
import com.rallavex.pawfit.ext.isLightWaiting
import com.rallavex.pawfit.ext.isLocationWaiting
import com.rallavex.pawfit.ext.isSpeakerWaiting
import com.rallavex.pawfit.ext.isVoiceWaiting
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord

class ExtensionFloatActionButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    companion object {
        const val TAG = "EFAButton"
        const val ANIMATION_DURATION = 200
    }

    val binding = ViewExtensionFabBinding.inflate(LayoutInflater.from(context), this)

    private var selectedPets: List<BasePetRecord>? = null
    //设置选中的宠物
    var selectedPet: List<BasePetRecord>?
        get() = selectedPets
        set(value) {
            // The new list is stored before flags are cleared and buttons refreshed, so
            // refreshButtons reads the new selection and no request flag from the old selection
            // reaches updateStatuses.
            selectedPets = value
            clearRequestFlags()
            refreshButtons()
        }

    private var funItemClickListener: ((FunctionSwitch) -> Unit)? = null
    private val functionSwitches = mutableListOf<FunctionSwitch>()
    /**
     * Keyed by the id given to setRequesting; an id counts as requesting only while its entry
     * exists and is true, and a missing key reads as false.
     */
    private val requestFlags = hashMapOf<Int, Boolean>()
    /**
     * Set to true only by refreshButtons when more than one pet is selected; while true, every
     * child click goes through to the listener whatever its alpha or status.
     */
    private var multiSelect = false

    init {
        orientation = VERTICAL
        // Only direct children that are FunctionSwitch instances are collected, and any other
        // child is skipped; the switch with id 0 starts at STATUS_ALERT and every other starts at
        // STATUS_READY.
        for (index in 0 until childCount) {
            (getChildAt(index) as? FunctionSwitch)?.let { fs ->
                val initStatus = when (fs.functionId) {
                    0 -> {
                        functionSwitches.add(fs)
                        FunctionSwitch.STATUS_ALERT
                    }
                    else -> {
                        functionSwitches.add(fs)
                        FunctionSwitch.STATUS_READY
                    }
                }
                fs.status = initStatus
                fs.onClick {
                    // A click passes when the switch is fully opaque and canClick holds, or when
                    // it is the id-2 switch and enabled whatever its status, or when multi-select
                    // mode is on.
                    if ((fs.alpha == 1F && fs.canClick) || (fs.functionId == 2 && fs.isButtonEnabled) || multiSelect) {
                        funItemClickListener?.invoke(fs)
                    }
                }
            }
        }

    }

    private fun updateStatuses(selectPets: List<BasePetRecord>) {
        // With several pets the three switches are all forced to READY, so per-pet states are not
        // shown in multi-select.
        if (selectPets.size > 1) {
            binding.fsLiveTracker.status = FunctionSwitch.STATUS_READY
            binding.fsLight.status = FunctionSwitch.STATUS_READY
            binding.fsSpeaker.status = FunctionSwitch.STATUS_READY
        } else {
            val isLiveTrackerWaiting = selectPets.any { it.isGpsWaiting }
            val isLiveTrackerAlert = selectPets.any { it.isGps() }
            val isLiveTrackerRequesting =
                selectPets.any { it.isGpsRequesting } || isRequesting(1)
            // Precedence is waiting, then requesting, then alert, then ready: a pet that is both
            // waiting and active shows 8, not ALERT; the requesting value 2 equals STATUS_WAITING.
            binding.fsLiveTracker.status = when {
                isLiveTrackerWaiting -> 8
                isLiveTrackerRequesting -> 2
                isLiveTrackerAlert -> FunctionSwitch.STATUS_ALERT
                else -> FunctionSwitch.STATUS_READY
            }

            val isLightSyncWaiting = selectPets.any { it.isLightWaiting }
            val isLightPet = selectPets.any { it.isLight() }
            // Local flag 3 marks the light switch as requesting even when no pet reports it.
            val isLightSyncRequesting =
                selectPets.any { it.isLightRequesting } || isRequesting(3)
            binding.fsLight.status = when {
                isLightSyncWaiting -> 8
                isLightSyncRequesting -> 2
                isLightPet -> FunctionSwitch.STATUS_ALERT
                else -> FunctionSwitch.STATUS_READY
            }

            // The speaker counts as requesting if any pet reports speaker or voice requesting, or
            // if local flag 2 is set.
            val isVoiceRequesting = selectPets.any { it.isSpeakerRequesting   }
                    || selectPets.any { it.isVoiceRequesting } || isRequesting(2)
            val isVoiceSyncWaiting = selectPets.any { it.isSpeakerWaiting }
                    || selectPets.any { it.isVoiceWaiting }
            val isVoice = selectPets.any { it.isSpeak() }
            binding.fsSpeaker.status = when {
                isVoiceSyncWaiting -> 8
                isVoiceRequesting -> 2
                isVoice -> FunctionSwitch.STATUS_ALERT
                else -> FunctionSwitch.STATUS_READY
            }
        }
        // results are not used
        selectPets.any { it.isLocationWaiting }

        selectPets.any { it.isLocationRequesting }
    }

    fun disableAll() {
        functionSwitches.forEach { fs ->
            fs.setButtonEnable(false)
        }
    }

    fun enableAll() {
        functionSwitches.forEach { fs ->
            fs.setButtonEnable(true)
        }
    }

    /**
     * Only the switches with id 0 and 4 stay enabled when several pets are selected; every other
     * switch is disabled.
     */
    fun enableMultiSelectFunctions() {
        functionSwitches.forEach { fs ->
            when(fs.functionId) {
                0 -> fs.setButtonEnable(true)
                4 -> fs.setButtonEnable(true)
                else -> fs.setButtonEnable(false)
            }
        }
    }

    fun clearRequesting(id: Int) {
        requestFlags.remove(id)
    }

    fun setRequesting(id: Int) {
        requestFlags[id] = true
    }

    /**
     * Returns false both for ids never set and for ids removed by clearRequesting or
     * clearRequestFlags.
     */
    fun isRequesting(id: Int): Boolean {
        return requestFlags[id] ?: false
    }

    fun clearRequestFlags() {
        requestFlags.clear()
    }

    /**
     * Example: with two pets the size is 2, so multiSelect becomes true, switches 0 and 4 are
     * enabled, and the three switches get READY from updateStatuses. A null selection counts as
     * size 0 and disables all.
     */
    fun refreshButtons() {
        multiSelect = false
        with(selectedPets?.size ?: 0) {
            when {
                this == 0 -> disableAll()
                this == 1 -> {
                    enableAll()
                    selectedPets?.let { updateStatuses(it) }
                }
                else -> {
                    multiSelect = true
                    enableMultiSelectFunctions()
                    selectedPets?.let { updateStatuses(it) }
                }
            }
        }
    }

    fun setOnFunItemClickListener(listener: (FunctionSwitch) -> Unit) {
        funItemClickListener = listener
    }

}
