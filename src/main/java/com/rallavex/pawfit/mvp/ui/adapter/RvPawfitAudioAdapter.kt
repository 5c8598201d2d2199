package com.rallavex.pawfit.mvp.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.mvp.model.jsonbean.AudioData
import java.util.Locale

/**
 * The voice clips of a tracker, one row each: icon, name and, with [showDuration], the clip
 * length (m:ss). Clicks and long clicks report the clip and its position in the list; the list of
 * an invitee's pet sets neither and is read only.
 */
class RvPawfitAudioAdapter(private val showDuration: Boolean = true) :
    BaseQuickAdapter<AudioData, BaseViewHolder>(R.layout.rv_item_pawfit_audio) {

    private var onAudioClick: ((AudioData, Int) -> Unit)? = null

    private var onAudioLongClick: ((AudioData, Int) -> Boolean)? = null

    fun setOnAudioClickListener(listener: (AudioData, Int) -> Unit) {
        onAudioClick = listener
    }

    fun setOnAudioLongClickListener(listener: (AudioData, Int) -> Boolean) {
        onAudioLongClick = listener
    }

    override fun convert(helper: BaseViewHolder, item: AudioData) {
        val darkUtils = getDarkUtils()
        helper.getView<ImageView>(R.id.iv_icon).setImageResource(R.drawable.ic_voice_pending)
        helper.getView<TextView>(R.id.tv_audio_name).apply {
            text = item.name
            setTextColor(darkUtils.getTextPrimaryColor())
        }
        helper.getView<TextView>(R.id.tv_audio_duration).apply {
            visibility = if (showDuration) View.VISIBLE else View.GONE
            text = formatDuration(item.millis)
            setTextColor(darkUtils.getTextSecondaryColor())
        }
        helper.getView<View>(R.id.v_dec_line).setBackgroundColor(darkUtils.getDecLineColor())
        val position = helper.adapterPosition - headerLayoutCount
        helper.itemView.setOnClickListener {
            onAudioClick?.invoke(item, position)
        }
        helper.itemView.setOnLongClickListener {
            onAudioLongClick?.invoke(item, position) ?: false
        }
    }

    companion object {
        /**
         * Milliseconds as m:ss, rounded down to whole seconds: 65_400 gives "1:05".
         */
        fun formatDuration(millis: Long): String {
            val seconds = millis.coerceAtLeast(0) / 1000
            return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60)
        }
    }
}
