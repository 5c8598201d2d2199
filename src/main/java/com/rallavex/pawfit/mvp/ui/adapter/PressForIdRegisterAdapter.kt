/*
 * Binds a list of PressForIdItem rows, each showing an icon, a title and a selection check mark,
 * and lets the user toggle them. The row whose title matches the localized None string acts as a
 * reset: clicking it clears every item's selected flag and redraws the list. Clicking any other
 * row flips only that row's flag. Either kind of click then runs the change listener, and
 * buildAudioSwitch turns the current selections into an AudioSwitch.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.model.jsonbean.AudioSwitch
import com.rallavex.pawfit.mvp.model.jsonbean.PressForIdItem
import com.rallavex.pawfit.mvp.ui.translate.LanguageBuilder

class PressForIdRegisterAdapter(data: MutableList<PressForIdItem>) :
    BaseQuickAdapter<PressForIdItem, PressForIdRegisterAdapter.ViewHolder>(
        R.layout.rv_item_press_for_id_in_register, data
    ) {

    /**
     * Optional; when it is unset, clicks still change selections but nothing is notified.
     */
    private var changeListener: (() -> Unit)? = null

    override fun convert(helper: ViewHolder, item: PressForIdItem) {
        helper.bindItem(item)
    }

    /**
     * Read by position through the current language, so the list must be the one
     * buildPressForIdItems made, in its order.
     */
    fun buildAudioSwitch(): AudioSwitch {
        return LanguageBuilder.currentLanguage().toAudioSwitch(data)
    }

    fun setChangeListener(listener: () -> Unit) {
        changeListener = listener
    }

    inner class ViewHolder(private val rootView: View) : BaseViewHolder(rootView) {

        fun bindItem(item: PressForIdItem) = rootView.run {
            findViewById<ImageView>(R.id.iv_audio_icon).apply {
                setImageResource(item.icon)
            }
            findViewById<TextView>(R.id.tv_audio_name).apply {
                text = item.title
            }
            // The reset row is found by comparing the text just set with the localized None
            // string, so its title must match exactly; that row's check mark is always hidden.
            val isNone = findViewById<TextView>(R.id.tv_audio_name).text == getString2(R.string.None)
            if (isNone) {
                findViewById<ImageView>(R.id.iv_selected).visibility = View.INVISIBLE
            } else {
                findViewById<ImageView>(R.id.iv_selected).visibility = if (item.selected) View.VISIBLE else View.INVISIBLE
            }

            onClick {
                if (isNone) {
                    data.forEach {
                        it.selected = false
                    }
                    changeListener?.invoke()
                    // The other rows were unchecked only in data, so a full refresh is needed to
                    // hide their check marks.
                    notifyDataSetChanged()
                } else {
                    item.selected = !item.selected
                    // Only this row's check mark is updated in place; the list is not rebound.
                    findViewById<ImageView>(R.id.iv_selected).visibility = if (item.selected) View.VISIBLE else View.INVISIBLE
                    changeListener?.invoke()
                }
            }
        }
    }
}
