/*
 * Lists temperature units as rows and marks the one equal to currentTempUnit as selected; tapping
 * a row makes it current and redraws every row.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import com.rallavex.pawfit.databinding.ItemLangBinding
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.ui.translate.unit.temperature.TemperatureUnit

class TemperatureUnitAdapter :
    BaseVBindingQuickAdapter<TemperatureUnit, ItemLangBinding>() {

    /**
     * Must be assigned before the first bind, or reading it in convert throws.
     */
    lateinit var currentTempUnit: TemperatureUnit

    override fun convert(
        helper: BaseVBindingQuickAdapter.BaseVBViewHolder<ItemLangBinding>,
        item: TemperatureUnit
    ) {
        helper.binding.apply {
            itemLang.title = (getString2(item.nameResource))
            itemLang.setTextEnable(true)
            itemLang.setItemSelcted(item == currentTempUnit)
            root.setOnClickListener {
                currentTempUnit = item
                notifyDataSetChanged()
            }
        }
    }

}
