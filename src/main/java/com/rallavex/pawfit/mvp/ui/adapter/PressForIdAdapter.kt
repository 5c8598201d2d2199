/*
 * Shows a list of sound choices, each row with an icon, a title and a check mark, and enforces the
 * selection rules when a row is tapped. Rows are matched by their displayed title against the
 * default beep and no-sound strings. Those two rows are exclusive choices, while the other rows
 * toggle and together form a multi-selection. Every tap rewrites the selected flags in the shared
 * data list, calls the change listener and redraws the list. getAudioSwitch and setAudioSwitch
 * convert between that list and an AudioSwitch through the current language object.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.RvItemPressForIdBinding
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.model.jsonbean.AudioSwitch
import com.rallavex.pawfit.mvp.model.jsonbean.PressForIdItem
import com.rallavex.pawfit.mvp.ui.translate.LanguageBuilder

/**
 * When showSilent is false, the last row (the no-sound entry) is hidden, so it cannot be tapped.
 */
class PressForIdAdapter(
    data: MutableList<PressForIdItem>,
    private val showSilent: Boolean = true
) : BaseVBindingQuickAdapter<PressForIdItem, RvItemPressForIdBinding>(data) {

    /**
     * Called after each selection change caused by a tap; set through setOnSelectChangeListener.
     */
    private var listener: (() -> Unit)? = null

    /**
     * Lazy, so LanguageBuilder.currentLanguage() runs only on the first getAudioSwitch or setAudioSwitch
     * call.
     */
    private val languageLazy = lazy { LanguageBuilder.currentLanguage() }

    private val language get() = languageLazy.value

    /**
     * When false, taps on every row are ignored, but rows still render.
     */
    var isSelectable = true

    private fun isItemChecked(position: Int): Boolean {
        return position < data.size - 1 && data.getOrNull(position)?.selected == true
    }

    /**
     * The hidden row is set to GONE and also gets zero width and height, so it takes no space in
     * the list. A visible row is fixed at 50dp high and full width.
     */
    private fun setRowVisible(root: View, visible: Boolean) {

        val lp = (root.layoutParams as RecyclerView.LayoutParams)
        if (visible) {
            lp.height = appDpToPx(50f)
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            root.visibility = View.VISIBLE
        } else {
            root.visibility = View.GONE
            lp.height = 0
            lp.width = 0
        }
        root.layoutParams = lp
    }

    override fun convert(
        helper: BaseVBViewHolder<RvItemPressForIdBinding>,
        item: PressForIdItem
    ) {
        val binding = helper.binding
        val enable = item.enable

        // Disabled rows get a plain card color instead of the ripple, and their tap handler
        // returns early.
        binding.root.background = if (enable) getDarkUtils().getRippleBackground() else ColorDrawable(getDarkUtils().getCardColor())

        binding.vDecLine.setBackgroundColor(getDarkUtils().getDecLineColor())

        binding.tvAudioName.setTextColor(
            if (enable) getDarkUtils().getTextPrimaryColor() else getDarkUtils().getTextDisabledColor()
        )

        binding.ivAudioIcon.setImageResource(item.icon)
        binding.tvAudioName.text = item.title

        // Special rows are found by comparing the displayed title to localized strings, not by
        // position.
        val isDefaultBeep =
            binding.tvAudioName.text == getString2(R.string.default_beep)

        val isNoSound =
            binding.tvAudioName.text == getString2(R.string.No_sound)

        // A selected but disabled row shows no check mark.
        binding.ivSelected.visibility = if (item.selected && enable) View.VISIBLE else View.INVISIBLE

        // The last item is "no sound", the one before it is the default beep
        binding.root.onClick {
            if (!isSelectable) return@onClick
            if (!enable) return@onClick
            // The exclusive choices set only one flag by index. For example, with 5 rows, no sound
            // keeps only index 4 selected and default beep keeps only index 3.
            if (isNoSound) {
                data.forEachIndexed { index, pressForIdItem ->
                    pressForIdItem.selected = index == data.size - 1
                }
                listener?.invoke()
                notifyDataSetChanged()
            } else if (isDefaultBeep){
                data.forEachIndexed { index, pressForIdItem ->
                    pressForIdItem.selected = index == data.size - 2
                }
                listener?.invoke()
                notifyDataSetChanged()
            } else {
                // Unchecking a row can fall back to the default beep. Checking an ordinary row
                // clears both the default beep and no sound.
                item.selected = !item.selected
                val isATLEAST: Boolean
                if (!item.selected) {
                    // Index size-2 is left out of the search, so the default beep's own flag does
                    // not count. For example, with rows A, B, beep and silent, and only A
                    // selected, unchecking A finds nothing and selects beep.
                    isATLEAST = data.filterIndexed { index, _ -> index != data.size - 2 }.firstOrNull{ it.selected } == null
                    if (isATLEAST){
                        data[data.size -2].selected = true
                    }
                    notifyDataSetChanged()
                }else {
                    data[data.size -1].selected = false
                    data[data.size -2].selected = false
                    notifyDataSetChanged()
                }
                // Set directly so the tapped row's check mark changes at once; enable is already
                // known to be true here.
                binding.ivSelected.visibility = if (item.selected) View.VISIBLE else View.INVISIBLE

                listener?.invoke()
            }
        }

        // Only the final position depends on showSilent; every other row is shown.
        if (helper.adapterPosition == data.size - 1) {
            if (showSilent) {
                setRowVisible(binding.root, true)
            } else {
                setRowVisible(binding.root, false)
            }
        } else {
            setRowVisible(binding.root, true)
        }
    }

    /**
     * Hands the current flags, including any taps so far, to the language object, which builds the
     * AudioSwitch.
     */
    fun getAudioSwitch(): AudioSwitch = language.toAudioSwitch(data)

    fun setOnSelectChangeListener(listener: () -> Unit) {
        this.listener = listener
    }

    /**
     * The language object writes the AudioSwitch into the shared data list. No redraw is requested
     * here, so a caller that needs the rows updated must refresh the adapter.
     */
    fun setAudioSwitch(value: AudioSwitch) {
        language.applyAudioSwitch(data, value)
    }

}
