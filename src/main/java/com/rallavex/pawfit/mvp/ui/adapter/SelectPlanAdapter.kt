/*
 * Binds each PricePlanData to a subscription card showing the pet avatar, device ID, price, an
 * optional struck-through original price and a yearly tip. A single selection is kept in
 * selectedPosition as an index into data, so header views are subtracted when binding. Tapping a
 * card's background runs handleItemClick, which updates the index, tells onPlanSelectedListener
 * and rebinds all cards; clearSelection reverses this and reports null. selectedPlan reads the
 * chosen plan back from data at that index.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.graphics.Paint
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.CurrencySymbol
import com.rallavex.pawfit.common.util.TextStyleBuilder
import com.rallavex.pawfit.databinding.LayoutSubscriptionPriceBinding
import com.rallavex.pawfit.ext.getCurrentLanguage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.model.jsonbean.PricePlanData
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord

/**
 * 用于选择逻辑的付费订阅选项的RecyclerView适配器
 */
@StabilityInferred(parameters = 0)
class SelectPlanAdapter(
    private val pet: BasePetRecord,
    private val deviceID: String
) : BaseVBindingQuickAdapter<PricePlanData, LayoutSubscriptionPriceBinding>() {

    companion object {
        const val NO_SELECTION = -1

        private fun SelectPlanAdapter.handleItemClick(position: Int, data: PricePlanData, view: View) =
            view.run {
                // Tapping the card that is already selected does nothing, so the listener is
                // called only when the choice changes.
                if (position != selectedPosition) {
                    selectedPosition = position
                    onPlanSelectedListener?.invoke(data)
                    notifyDataSetChanged()
                }
            }
    }

    /**
     * Either NO_SELECTION or an index into data; it is not adjusted when the list changes.
     */
    var selectedPosition: Int = NO_SELECTION  // -1表示没有选中任何项
    var onPlanSelectedListener: ((PricePlanData?) -> Unit)? = null

    // 获取当前选中的计划
    val selectedPlan: PricePlanData?
        get() = if (selectedPosition != NO_SELECTION && selectedPosition < data.size) {
            data[selectedPosition]
        } else null

    override fun convert(helper: BaseVBViewHolder<LayoutSubscriptionPriceBinding>, data: PricePlanData) {
        val binding = helper.binding
        // adapterPosition counts header views, so subtracting headerLayoutCount gives the data
        // index that selectedPosition and selectedPlan use; with one header, the first plan is at
        // adapter position 1 and index 0.
        val position = helper.adapterPosition - headerLayoutCount

        // 设置宠物头像
        binding.ivPetHeader.refreshFrom(pet, false, true)

        // 设置设备ID
        binding.tvDeviceId.text = getString2(R.string.title_pet_settings_tracker) + ": " + deviceID

        // 设置价格
        val price = CurrencySymbol.getSymbol(data.currency)
        // The price is built from two appended pieces, the currency symbol and data.priceText,
        // each followed by its own textSize call.
        binding.tvPrice.text = TextStyleBuilder()
            .append(price.toString())
            .textSize(28)
            .append(data.priceText)
            .textSize(40)
            .build()


        // A discount of 0 or 100 shows no original price; INVISIBLE keeps the space so every card
        // keeps the same layout.
        if (data.discount == 0.0 || data.discount == 100.0) {
            binding.tvOriginPrice.visibility = View.INVISIBLE
            binding.tvOriginPrice.text = ""
            binding.tvDiscount.visibility = View.INVISIBLE
        } else {
            binding.tvOriginPrice.visibility = View.VISIBLE
            // For example, price 2000 (cents) with discount 80 gives "25.00", appended after
            // price.
            binding.tvOriginPrice.text = price + "%.2f".format(data.price * 1.0 / data.discount)
            // OR-ing in the strike-through flag keeps the paint's other flags.
            binding.tvOriginPrice.paint.flags = binding.tvOriginPrice.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
            binding.tvDiscount.visibility = View.VISIBLE
        }

        //设置提示
        binding.tvYearTip.text = String.format(
            getString2(R.string.tip_cn_buy_for_year),
            getCurrentLanguage().bindText("FORMAT_PET_AGE", data.months / 12, 0),
            data.tipPrice
        )

        // 设置背景可选状态
        updateBackground(binding, position == selectedPosition)

        // 设置点击事件
        binding.ivBg.setOnClickListener {
            handleItemClick(position, data, it)
        }

    }

    /**
     * 清除选中状态，之前有选中项时通知监听器
     */
    fun clearSelection() {
        // The listener and rebind run only if something was selected, so clearing twice reports
        // null once.
        val previous = selectedPosition
        selectedPosition = NO_SELECTION
        if (previous != NO_SELECTION) {
            onPlanSelectedListener?.invoke(null)
            notifyDataSetChanged()
        }
    }

    /**
     * 更新背景状态
     */
    private fun updateBackground(binding: LayoutSubscriptionPriceBinding, selected: Boolean) {
        // Set on every bind, true or false, so a recycled card does not keep another plan's
        // highlight.
        binding.ivBg.isSelected = selected
    }

}
