/*
 * Shows a pet's audio clips as a group of AudioSwitch slots and keeps their states in step with
 * the pet record. Assigning pet clears the per-id request marks and calls bindAudios. bindAudios
 * fills the slots from the pet's audio list, resets each slot to ready and finishes with
 * updateSwitches. updateSwitches works out the status of the slot that matches the pet's last
 * playing audio, then locks the other slots while any slot is busy. Icon taps from every switch
 * are passed on to onFunItemClickListener together with this button.
 */
package com.rallavex.pawfit.mvp.ui.view.functionbutton

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.view.isGone
import com.rallavex.pawfit.databinding.ViewAudioButtonBinding
import com.rallavex.pawfit.ext.isVoice
import com.rallavex.pawfit.ext.isVoiceWaiting
import com.rallavex.pawfit.mvp.model.jsonbean.AudioData
import com.rallavex.pawfit.mvp.model.jsonbean.SpesialAudioData
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.ui.view.IThemeExclude
import com.rallavex.pawfit.mvp.ui.view.IThemeView

class AudioFunctionButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), IThemeView, IThemeExclude {
    /**
     * 语音请求队列
     */
    private val requestingAudios = HashMap<Long, Boolean>()
    /**
     * The setter clears the request map before binding, so marks left by the previous pet cannot
     * turn a slot of the new pet to waiting.
     */
    var pet: BasePetRecord? = null
        set(value) {
            requestingAudios.clear()
            field = value
            bindAudios()
        }
    var onFunItemClickListener: ((AudioFunctionButton, AudioSwitch) -> Unit)? =
        null

    val binding: ViewAudioButtonBinding =
        ViewAudioButtonBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * This is first read in init, after binding has been inflated, so the six views are already
     * available at that point.
     */
    val switches: Array<AudioSwitch> by lazy {
        arrayOf(
            binding.audioSwitch0,
            binding.audioSwitch1,
            binding.audioSwitch2,
            binding.audioSwitch3,
            binding.audioSwitch4,
            binding.audioSwitch5
        )
    }

    init {
        for (audioSwitch in switches) {
            // Every switch gets its own callback, so the outer listener learns which switch was
            // tapped.
            audioSwitch.onIconClickListener = {
                onFunItemClickListener?.invoke(this, audioSwitch)
            }
        }
    }

    fun updateSwitches() {
        val p = pet ?: return
        for (i in 0 until 5) {
            val audioSwitch = switches[i]
            val audio = audioSwitch.audio
            // Only the slot whose audio id equals lastPlayingAudioId gets a recomputed status; the
            // other slots keep whatever they had, which is READY straight after bindAudios.
            if (audio == null || audio.id != p.lastPlayingAudioId) {
                continue
            }
            val isRequest = p.isVoiceRequesting || isRequesting(audio.id)
            // 音频等待播放，优先级更高
            val isWaitAudios = p.isVoiceWaiting
            // 音频播放中状态
            val isPlays = p.isVoice()
            // Waiting takes priority over playing. For example, if an id is marked as requesting
            // while isVoice() is also true, the result is STATUS_WAITING (3), not STATUS_PLAYING.
            audioSwitch.status =  when {
                isRequest || isWaitAudios -> {
                    AudioSwitch.STATUS_WAITING
                }
                isPlays -> {
                    AudioSwitch.STATUS_PLAYING
                }
                else -> {
                    AudioSwitch.STATUS_READY
                }
            }
        }

        // The first bound slot that is not ready becomes the only enabled one, so no other clip
        // can be started while it is busy; when every slot is ready, all of them are enabled. Each
        // change to enabled makes the switch redraw itself.
        val disabledSwitch = switches.firstOrNull {
            it.audio != null && it.status != AudioSwitch.STATUS_READY
        }
        for (button in switches) {
            button.isEnabled = disabledSwitch == null || disabledSwitch == button
        }

    }

    override fun applyTheme(isInit: Boolean) {
        // With no pet bound there is nothing to theme, so the switches are left as they are.
        if (this.pet == null) {
            return
        }
        for (i in 0 until 5) {
            switches.getOrNull(i)?.applyTheme(isInit)
        }
    }

    fun stopAllAnimations() {
        for (f in switches) {
            f.cancelAnimation()
        }
    }

    /**
     * This is true while any audio id is still marked, because unmarkRequesting removes entries
     * instead of setting them to false.
     */
    fun hasRequestingAudio() = requestingAudios.values.contains(true)

    fun isRequesting(id: Long) = requestingAudios[id] == true

    fun markRequesting(id: Long) {
        requestingAudios[id] = true
    }

    fun unmarkRequesting(id: Long) {
        requestingAudios.remove(id)
    }

    fun bindAudios() {
        val p = pet ?: return
        val tid = p.tid
        val audios = p.newAudios ?: emptyList()
        val items = ArrayList<AudioData>()
        items.addAll(audios)
        // An extra SpesialAudioData entry is added only when there are fewer than five audios, the
        // pet has a tracker and the pet is not an invitee. For example, three audios give four
        // items, and the fifth slot gets null and hides itself.
        if (audios.size < 5 &&
            p.hasTracker() &&
            !p.isInviteePet
        ) {
            items.add(SpesialAudioData.createAudioData(tid))
        }
        for (i in 0 until 5) {
            switches[i].audio = items.getOrNull(i)
            // Statuses are reset here so that updateSwitches starts from READY for every slot
            // before it raises the status of the matching one.
            switches[i].status = AudioSwitch.STATUS_READY
        }
        // The second row is hidden when there are three items or fewer. For example, two audios
        // plus the extra entry give three items, so the row stays hidden.
        binding.llLine2.isGone = items.size <= 3
        updateSwitches()
    }

}
