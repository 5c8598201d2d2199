/*
 * Keeps a horizontal row of NeoFunctionSwitch buttons in step with the selected pets. Setting
 * selectedPet clears the local flags and calls refresh. refresh enables or disables the switches
 * by selection size, then updateSwitches sets each switch's status code from the pet record's
 * waiting, requesting and active state plus any flag set through setFlag. Clicks on the children
 * reach the listener registered with setOnFunItemClickListener, and clickFunction triggers them
 * from code. The init block is declared before switches so the inflated children exist when that
 * list is built.
 */
package com.rallavex.pawfit.mvp.ui.view.functionbutton

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.databinding.NeoViewExtensionFabBinding
import com.rallavex.pawfit.ext.gpsTime
import com.rallavex.pawfit.ext.isGpsWaiting
import com.rallavex.pawfit.ext.isLight
import com.rallavex.pawfit.ext.isLightWaiting
import com.rallavex.pawfit.ext.isSpeak
import com.rallavex.pawfit.ext.isSpeakerWaiting
import com.rallavex.pawfit.ext.isGps
import com.rallavex.pawfit.ext.isVoice
import com.rallavex.pawfit.ext.isVoiceWaiting
import com.rallavex.pawfit.ext.lightTime
import com.rallavex.pawfit.ext.speakTime
import com.rallavex.pawfit.ext.supportsHardwareVoice
import com.rallavex.pawfit.ext.voiceTime
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord

/**
 * @method clearFlags 清除所有flag
 */
class NeoExtensionFloatActionButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    companion object {
        const val TAG = "EFAButton"

        const val ANIMATION_DURATION = 200
    }

    var selectedPet: List<BasePetRecord>? = null
        set(value) {
            // Flags are cleared before refresh, so a requesting flag set for the previous
            // selection cannot mark the new pet's switch as requesting.
            field = value
            this.functionFlags.clear()
            this.refresh()
        }

    val binding: NeoViewExtensionFabBinding

    private var onFunItemClickListener: ((NeoFunctionSwitch) -> Unit)? = null

    /**
     * Only refresh sets this, to true when more than one pet is selected; while it is true, clicks
     * reach the listener even on dimmed or unclickable switches.
     */
    private var isMultiSelect: Boolean = false

    // 一个标记状态
    private val functionFlags: HashMap<Int, Boolean> = HashMap()

    init {
        binding = NeoViewExtensionFabBinding.inflate(LayoutInflater.from(context), this)
        orientation = HORIZONTAL
    }

    /**
     * Built once, from the children the init block inflated: a switch with functionId 0 starts at
     * status 4 and any other at status 1.
     */
    private var switches: MutableList<NeoFunctionSwitch> =
        mutableListOf<NeoFunctionSwitch>().apply {
            (0 until childCount).forEach { i ->
                (getChildAt(i) as? NeoFunctionSwitch)?.let {
                    if (it.functionId == 0) {
                        this@apply.add(it)
                        it.setStatus(4)
                    } else {
                        this@apply.add(it)
                        it.setStatus(1)
                    }
                    // A click reaches the listener only when the switch is fully opaque and
                    // clickable, or when multi-select is on.
                    it.onClick { _ ->
                        if ((it.alpha == 1.0f && it.canClick) || isMultiSelect) {
                            this@NeoExtensionFloatActionButton.onFunItemClickListener?.invoke(it)
                        }
                    }

                }
            }
        }

    fun setFlag(id: Int) {
        functionFlags[id] = true
    }

    /**
     * An id that was never set, or was removed by clearFlag or clearFlags, reads as false.
     */
    fun getFlag(id: Int): Boolean {
        if (functionFlags[id] == null) {
            return false
        }
        return functionFlags[id]!!
    }

    fun clickFunction(functionId: Int) {
        (0 until childCount).forEach { i ->
            (getChildAt(i) as? NeoFunctionSwitch)?.let {
                if (it.functionId == functionId) {
                    // Only a switch in status 1 is clicked; one already at 2, 4 or 8 is left
                    // alone, and a performed click still has to pass the listener check in
                    // switches.
                    if (it.getStatus() == 1) it.performClick()
                }
            }
        }
    }

    /**
     * refresh calls this for a multi-pet selection; like disableAll, it disables every switch in
     * the list.
     */
    fun disableSwitches() {
        switches.forEach {
            it.setButtonEnable(false)
        }
    }

    fun enableAll() {
        switches.forEach {
            it.setButtonEnable(true)
        }
    }

    fun disableAll() {
        switches.forEach {
            it.setButtonEnable(false)
        }
    }

    fun clearFlag(code: Int) {
        functionFlags.remove(code)
    }

    fun clearFlags() {
        functionFlags.clear()
    }

    /**
     * 刷新 进行点击前需要等待状态的按钮
     */
    fun refresh() {
        isMultiSelect = false
        // A null selection counts as zero pets, so every switch is disabled.
        when (selectedPet?.size ?: 0) {
            0 -> {
                this.disableAll()
            }
            1 -> {
                this.enableAll()
                selectedPet?.let { updateSwitches(it) }
            }
            else -> {
                isMultiSelect = true
                this.disableSwitches()
                selectedPet?.let { updateSwitches(it) }
            }
        }
    }

    private fun updateSwitches(selectPets: List<BasePetRecord>) {
        val count = selectPets.size
        // With several pets, only the tracker, light and speaker switches are reset to status 1;
        // fsVoice keeps its previous state.
        if (count > 1) {
            binding.fsLiveTracker.setStatus(1)
            binding.fsLight.setStatus(1)
            binding.fsSpeaker.setStatus(1)
        } else {
            val pet = selectPets.firstOrNull()
            // waiting 优先级最高
            val gpsStatusInWaiting = selectPets.any { it.isGpsWaiting }
            val gpsStatus = selectPets.any { it.isGps() }
            val gpsRequesting =
                selectPets.any { it.isGpsRequesting() } || getFlag(1)
            val gpsTime = selectPets.firstOrNull()?.gpsTime()
            // A missing time is shown as 0.
            binding.fsLiveTracker.time = if (gpsTime == null) 0L else gpsTime
            // Priority is waiting 8, then requesting 2, then active 4, else 1, so a pet that is
            // both GPS-waiting and in GPS mode gets 8. Flag 1 counts as requesting here, as flags
            // 3, 2 and 4 do for light, speaker and voice below.
            binding.fsLiveTracker.setStatus(
                if (gpsStatusInWaiting) 8 else if (gpsRequesting) 2 else if (gpsStatus) 4 else 1)

            val flash = selectPets.any { it.isLight() }
            val flashInWaiting = selectPets.any { it.isLightWaiting || it.isBleLightWaiting() }

            val requestingFlash =
                selectPets.any { it.isLightRequesting() } || getFlag(3)
            val lightTime = selectPets.firstOrNull()?.lightTime()
            binding.fsLight.time = if (lightTime == null) 0L else lightTime
            binding.fsLight.setStatus(
                if (flashInWaiting) 8 else if (requestingFlash) 2 else if (flash) 4 else 1)

            val voice = selectPets.any { it.isSpeak() }
            val voiceInWaiting =
                selectPets.any { it.isSpeakerWaiting || it.isBleSpeakerWaiting() }
            val voiceRequesting =
                selectPets.any { it.isSpeakerRequesting() } || getFlag(2)
            val voicePlayingVoice =
                selectPets.any { it.isVoice() }
            val voicePlayingVoiceInWaiting =
                selectPets.any { it.isVoiceWaiting }
            val voicePlayingRequesting =
                selectPets.any { it.isVoiceRequesting() } || getFlag(4)
            val speakTime = selectPets.firstOrNull()?.speakTime()
            // While voice playback is active, waiting or requesting, the speaker switch is
            // disabled and its time and status are left unchanged.
            if (voicePlayingVoice
                || voicePlayingVoiceInWaiting
                || voicePlayingRequesting
            ) {
                binding.fsSpeaker.setButtonEnable(false)
            } else {
                binding.fsSpeaker.setButtonEnable(true)
                binding.fsSpeaker.time = if (speakTime == null) 0L else speakTime
                binding.fsSpeaker.setStatus(
                    if (voiceInWaiting) 8 else if (voiceRequesting) 2 else if (voice) 4 else 1)
            }

            // 判断可见性
            if (pet?.supportsHardwareVoice() == true) {
                // Visibility depends only on the first pet supporting hardware voice; otherwise
                // the switch is hidden.
                binding.fsVoice.visibility = View.VISIBLE
                // This mirrors the speaker rule: speaker activity disables the voice switch, just
                // as voice activity disables the speaker switch.
                if (voice
                    || voiceInWaiting
                    || voiceRequesting
                ) {
                    binding.fsVoice.setButtonEnable(false)
                } else {
                    binding.fsVoice.setButtonEnable(true)
                    val voiceTime = selectPets.firstOrNull()?.voiceTime()
                    binding.fsVoice.time = if (voiceTime == null) 0L else voiceTime
                    binding.fsVoice.setStatus(
                        if (voicePlayingVoiceInWaiting) 8 else if (voicePlayingRequesting) 2 else if (voicePlayingVoice) 4 else 1)
                }
            } else {
                binding.fsVoice.visibility = View.GONE
            }
        }

    }

    /**
     * 设置点击事件
     */
    fun setOnFunItemClickListener(onFunItemClickListener: (NeoFunctionSwitch) -> Unit) {
        // Only one listener is kept; a new call replaces the previous one.
        this.onFunItemClickListener = onFunItemClickListener
    }
}
