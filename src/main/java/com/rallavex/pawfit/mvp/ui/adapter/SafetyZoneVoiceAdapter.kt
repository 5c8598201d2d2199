/*
 * Lists AudioData voices with one selected entry, marked by a visible tick on the row whose id
 * equals selectedId. Tapping a row sets selectedId, whose setter rebinds every row, and then
 * passes the id to selectListener.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.databinding.ItemSafetyZoneVoiceBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.mvp.model.jsonbean.AudioData

@StabilityInferred(parameters = 0)
class SafetyZoneVoiceAdapter : BaseVBindingQuickAdapter<AudioData, ItemSafetyZoneVoiceBinding>() {

    /**
     * 当前选中的语音id
     */
    var selectedId: Long = 0L
        set(value) {
            // Any assignment, even of the same id, triggers a full rebind so the previous row's
            // tick gets hidden.
            field = value
            notifyDataSetChanged()
        }

    var selectListener: ((Long) -> Unit)? = null

    override fun convert(
        helper: BaseVBViewHolder<ItemSafetyZoneVoiceBinding>,
        item: AudioData
    ) {
        helper.binding.run {
            tvVoiceName.apply {
                text = item.name
                setTextColor(darkUtils.getTextPrimaryColor())
            }
            clItem.background = darkUtils.getRippleBackground()
            // INVISIBLE rather than GONE keeps the tick's space, so rows do not shift when the
            // selection changes.
            ivSelected.visibility = if (item.id == selectedId) View.VISIBLE else View.INVISIBLE
            root.onClick {
                // The listener fires on every tap, including a tap on the row that is already
                // selected.
                selectedId = item.id
                selectListener?.invoke(item.id)
            }
        }
    }
}
