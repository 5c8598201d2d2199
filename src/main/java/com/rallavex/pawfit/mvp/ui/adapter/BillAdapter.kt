/*
 * Renders each payment record as a bill card. convert() tints every label with the current theme
 * colors and fills in the order number, plan, dates, device, amount and payment method. It shows a
 * completion icon only for successful payments. Both date formats are built once per adapter from
 * string resources, and the purchase-time format picks its 12- or 24-hour pattern when the adapter
 * is created. buildPaymentText() turns the record's payment flags into the method label.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.annotation.SuppressLint
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.CurrencySymbol
import com.rallavex.pawfit.common.util.TextStyleBuilder
import com.rallavex.pawfit.databinding.RvItemBillOrderBinding
import com.rallavex.pawfit.ext.formatPaymentState
import com.rallavex.pawfit.ext.capitalize
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getString
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.is12HourFormat
import com.rallavex.pawfit.ext.newFormat
import com.rallavex.pawfit.mvp.model.room.record.PaymentRecord
import java.util.Locale

@SuppressLint("SimpleDateFormat")
class BillAdapter : BaseVBindingQuickAdapter<PaymentRecord, RvItemBillOrderBinding>() {

    private val yearMonthDayFormat = newFormat(getString(R.string.year_month_day))
    /**
     * The 12- or 24-hour choice is made once at construction, so a change to the system setting
     * shows only in a newly created adapter.
     */
    private val dateTimeFormat = newFormat(getString(
        if (is12HourFormat()) {
            R.string.year_month_day_hour_min_a
        } else {
            R.string.year_month_day_hour_min
        }
    ))

    /**
     * Checks the flags in the order wechat, pay, gift code, and the first match wins, so a record
     * flagged as both wechat and pay shows the wechat label. A gift code returns at once without
     * the recurring suffix. A record matching none of the flags can still get the suffix alone.
     */
    private fun buildPaymentText(payment: PaymentRecord): CharSequence {
        val builder = TextStyleBuilder()
        if (payment.isWechat) {
            builder.append(getString(R.string.wechat_pay))
        } else if (payment.isPay) {
            builder.append(payment.method.lowercase(Locale.getDefault()).capitalize())
        } else if (payment.isNewGiftCode) {
            builder.append(getString(R.string.gift_code))
            return builder.build()
        }
        if (payment.isRecurring) {
            builder.append("(${getString(R.string.auto_renewal_title)})")
        }
        return builder.build()
    }

    override fun convert(
        helper: BaseVBViewHolder<RvItemBillOrderBinding>,
        item: PaymentRecord
    ) {
        val binding = helper.binding
        binding.clRoot.setBackgroundColor(darkUtils.getCardColor())
        binding.tvOrderNumber.setTextColor(darkUtils.getTextPrimaryColor())
        val colorText = darkUtils.getTextPrimaryColor()
        binding.tvOrderStatus.setTextColor(colorText)
        binding.tvSubscriptionPlan.setTextColor(colorText)
        binding.tvContentSubscriptionPlan.setTextColor(colorText)
        binding.tvPurchaseTime.setTextColor(colorText)
        binding.tvContentPurchaseTime.setTextColor(colorText)
        binding.tvPurchaseTime.setTextColor(colorText)
        binding.tvContentPurchaseTime.setTextColor(colorText)
        binding.tvEffectiveDate.setTextColor(colorText)
        binding.tvContentEffectiveDate.setTextColor(colorText)
        binding.tvExpirationDate.setTextColor(colorText)
        binding.tvContentExpirationDate.setTextColor(colorText)
        binding.tvTotalSum.setTextColor(colorText)
        binding.tvContentTotalSum.setTextColor(colorText)
        binding.tvDeviceId.setTextColor(colorText)
        binding.tvContentDeviceId.setTextColor(colorText)
        binding.tvPaymentMethod.setTextColor(colorText)
        binding.tvContentPaymentMethod.setTextColor(colorText)
        // A null order id leaves just the label followed by a space.
        binding.tvOrderNumber.text = "${getString(R.string.order_number)} ${item.orderId ?: ""}"
        binding.tvContentSubscriptionPlan.text = item.plan
        binding.tvContentPurchaseTime.text = dateTimeFormat.format(item.createTime)
        binding.tvContentEffectiveDate.text = yearMonthDayFormat.format(item.effectiveTime)
        binding.tvContentExpirationDate.text =
            yearMonthDayFormat.format(item.expirationTime)
        binding.tvContentDeviceId.text = item.target
        // sum is in hundredths, so 1999 becomes 19.99 after dividing by 100 and formatting to two
        // decimals in the default locale. It is prefixed with the symbol looked up for the
        // currency, or for an empty code when currency is null.
        binding.tvContentTotalSum.text = "${
            CurrencySymbol.getSymbol(
                item.currency
                    ?: ""
            )
        }${"%.2f".format(item.sum / 100F)}"
        binding.tvContentPaymentMethod.text = buildPaymentText(item)
        binding.tvDeviceId.text = "${getString2(R.string.device_ID)}:"
        // Only the exact state "SUCCESS" gets the completion icon. Any other state clears the
        // image, so a reused row does not keep an earlier icon.
        if (item.state == "SUCCESS") {
            binding.ivComplete.setImageResource(R.drawable.ic_pay_complete)
        } else {
            binding.ivComplete.setImageBitmap(
                null
            )
        }
        binding.tvOrderStatus.text = item.formatPaymentState()
    }
}
