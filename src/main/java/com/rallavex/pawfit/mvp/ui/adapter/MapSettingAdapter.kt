/*
 * Lists map options in a dialog and shows a check on the row whose value equals selectedPosition.
 * Tapping another row passes its value to onSelectListener and then stores it, which redraws all
 * rows.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.view.View

import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.databinding.ItemDialogMapSettingsBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.mvp.model.jsonbean.MapSettingData

class MapSettingAdapter : BaseVBindingQuickAdapter<MapSettingData, ItemDialogMapSettingsBinding>() {

    var onSelectListener: ((Int) -> Unit)? = null
    /**
     * Holds an item value, not an adapter position; -1 marks no row unless some item has the value
     * -1.
     */
    var selectedPosition: Int = -1
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun convert(
        helper: BaseVBViewHolder<ItemDialogMapSettingsBinding>,
        item: MapSettingData
    ) {
        helper.binding.ivMap.setImageDrawable(item.icon)
        helper.binding.tvMapName.setText(item.name)
        helper.binding.tvMapName.setTextColor(getDarkUtils().getTextPrimaryColor())
        helper.binding.ivSelected.visibility = if (selectedPosition == item.value) View.VISIBLE else View.INVISIBLE
        helper.binding.root.onClick {
            // Tapping the row that is already selected neither calls the listener nor redraws the
            // list.
            if (selectedPosition == item.value) {
                return@onClick
            }
            onSelectListener?.invoke(item.value)
            selectedPosition = item.value
        }
    }
}
