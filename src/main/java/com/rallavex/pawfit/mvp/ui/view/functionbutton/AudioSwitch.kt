/*
 * Draws one audio slot as an icon and a name, choosing the icon, tint, text colour and a rotation
 * animation from the bound audio, its status and its enabled state. Setting audio, changing status
 * and changing the enabled state all lead to refreshView; the status and enabled paths skip the
 * redraw when the value does not change. The slot turns invisible when audio is null. Taps reach
 * onIconClickListener only while the slot is enabled. An ordinary audio must also be in the ready
 * state, while the entry with SpesialAudioData.addId accepts a tap in any status.
 */
package com.rallavex.pawfit.mvp.ui.view.functionbutton

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.RvItemAudioPlayerBinding
import com.rallavex.pawfit.ext.clearTint
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.setTint
import com.rallavex.pawfit.mvp.model.jsonbean.AudioData
import com.rallavex.pawfit.mvp.model.jsonbean.SpesialAudioData
import com.rallavex.pawfit.mvp.ui.view.IThemeExclude
import com.rallavex.pawfit.mvp.ui.view.IThemeView

/**
 * 进行状态
 * 就绪 默认状态
 * 播放中
 * 等待中
 * 默认当audio==null时，隐藏自身
 */
class AudioSwitch @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), IThemeExclude, IThemeView {
    /**
     * The setter redraws every time, even when the same audio is assigned again.
     */
    var audio: AudioData? = null
        set(value) {
            field = value
            refreshView()
        }
    var status: Int = STATUS_READY
        set(value) {
            // The new value is stored before the early return, so field and value always match
            // even when no redraw happens.
            val isSame = field == value
            field = value
            if (isSame) return
            refreshView()
        }

    private fun refreshView() {
        val record = audio
        val finalTint: Int?
        if (record == null) {
            binding.ivIcon.setImageResource(R.drawable.ic_alert_pending)
            // INVISIBLE rather than GONE keeps the empty slot's space in the layout, so the other
            // slots keep their positions.
            visibility = View.INVISIBLE
            finalTint = null
        } else {
            visibility = View.VISIBLE
            binding.tvAudioName.text = record.name
            if (isEnabled) {
                binding.tvAudioName.setTextColor(darkUtils.getTextPrimaryColor())
            } else {
                binding.tvAudioName.setTextColor(darkUtils.getTextDisabledColor())
            }
            // For the add entry, status plays no part in drawing. When enabled it shows the add
            // icon with the button text colour as tint; when disabled it shows the untinted
            // pending version.
            if (record.id == SpesialAudioData.addId) {
                if (isEnabled) {
                    finalTint = darkUtils.getButtonTextColor()
                    binding.ivIcon.setImageResource(R.drawable.ic_audio_add)
                } else {
                    finalTint = null
                    binding.ivIcon.setImageResource(R.drawable.ic_audio_add_pending)
                }
            } else {
                finalTint = null
                if (isEnabled) {
                    when (status) {
                        STATUS_READY -> {
                            binding.ivIcon.setImageResource(R.drawable.ic_voice_ready)
                        }
                        STATUS_PLAYING -> {
                            binding.ivIcon.setImageResource(R.drawable.ic_voice_playing)
                        }
                        STATUS_WAITING -> {
                            binding.ivIcon.setImageResource(R.drawable.ic_audio_waiting)
                        }
                    }
                } else {
                    binding.ivIcon.setImageResource(R.drawable.ic_voice_pending)
                }
            }
        }
        // The tint is cleared on every other path, so a tint set earlier for the add entry does
        // not stay on the icon after the audio or state changes.
        if (finalTint != null) {
            binding.ivIcon.setTint(finalTint)
        } else {
            binding.ivIcon.clearTint()
        }


        // Spinning is used only for an enabled ordinary audio in the waiting state: one full turn
        // every 2000 ms, repeated endlessly. Any other state cancels the spin.
        if (status == STATUS_WAITING && isEnabled && record?.id != SpesialAudioData.addId) {
            // An animator that is already running is kept, so repeated refreshes while waiting do
            // not restart the rotation from 0.
            if (rotationAnimator == null || rotationAnimator?.isRunning != true) {
                rotationAnimator =
                    ObjectAnimator.ofFloat(binding.ivIcon, "rotation", 0f, 360f).apply {
                        repeatCount = ObjectAnimator.INFINITE
                        duration = 2000 // 动画时长
                        interpolator = LinearInterpolator()
                        start() // 开始
                    }
            }
        } else {
            // Rotation is reset to 0 so the icon does not stay tilted at whatever angle the
            // cancelled animation had reached.
            binding.ivIcon.rotation = 0f
            rotationAnimator?.cancel()
            rotationAnimator = null
        }
    }

    var onIconClickListener: ((View) -> Unit)? = null
    val binding: RvItemAudioPlayerBinding =
        RvItemAudioPlayerBinding.inflate(LayoutInflater.from(context), this, true)
    private var rotationAnimator: ObjectAnimator? = null

    /**
     * Unlike refreshView, this leaves the icon's current rotation angle as it is.
     */
    fun cancelAnimation() {
        rotationAnimator?.cancel()
        rotationAnimator = null
    }

    /**
     * Kotlin runs initializers in the order they are declared, so this block must come after
     * binding and rotationAnimator, which refreshView uses.
     */
    init {
        refreshView()
        binding.ivIcon.onClick {
            val record = audio ?: return@onClick
            // A tap on an ordinary audio is ignored unless its status is READY, so the user cannot
            // start it again while it is playing or waiting.
            if (isEnabled) {
                if (record.id == SpesialAudioData.addId) {
                    onIconClickListener?.invoke(it)
                } else {
                    when (status) {
                        STATUS_READY -> {
                            onIconClickListener?.invoke(it)
                        }
                    }
                }
            }
        }
    }

    /**
     * Only visibility, the name and the text colour are updated here; the icon, tint and animation
     * stay as refreshView last left them, except that a null audio gets the pending icon.
     */
    override fun applyTheme(isInit: Boolean) {
        val record = audio
        if (record == null) {
            binding.ivIcon.setImageResource(R.drawable.ic_alert_pending)
            visibility = View.INVISIBLE
        } else {
            visibility = View.VISIBLE
            binding.tvAudioName.text = record.name
            binding.tvAudioName.setTextColor(if (isEnabled) darkUtils.getTextPrimaryColor() else darkUtils.getTextDisabledColor())
        }
    }

    /**
     * The old state is read before super.setEnabled changes it, so refreshView runs only when the
     * enabled state actually flips.
     */
    override fun setEnabled(enabled: Boolean) {
        val isSame = isEnabled == enabled
        super.setEnabled(enabled)
        if (isSame) return
        refreshView()
    }

    /**
     * STATUS_WAITING works out to 3, which keeps the three states distinct: 1 for ready, 2 for
     * playing and 3 for waiting.
     */
    companion object {
        /**
         * 就绪 默认状态
         */
        const val STATUS_READY = 1

        /**
         * 播放中
         */
        const val STATUS_PLAYING = 2

        /**
         * 等待中
         */
        const val STATUS_WAITING = STATUS_PLAYING +1
    }
}
