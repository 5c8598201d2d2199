/*
 * Parcelable value holding a plan's total price, currency code, expiry time and plan name, built
 * by the companion factories from a payment status record, a price plan, or a plan plus an upgrade
 * price. The display getters derive a two-decimal price string and a currency symbol from the
 * stored fields each time they are read.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcelable
import com.rallavex.pawfit.common.util.CurrencySymbol
import com.rallavex.pawfit.ext.formatLocale
import com.rallavex.pawfit.mvp.model.room.record.PaymentStatusRecord
import kotlinx.parcelize.Parcelize

@Parcelize
data class PaymentInfo(
    val sumPrice: Double,
    val currency: String,
    val expireTime: Long,
    val planName: String
) : Parcelable {

    /**
     * Recomputed on every read with two decimals, so a sumPrice of 19.9 is shown as 19.90.
     */
    val formattedSumPrice: String
        get() = formatLocale("%.2f", sumPrice)

    val currencySymbol: String
        get() = CurrencySymbol.getSymbol(currency)

    companion object {
        const val EMPTY_GIFT_CODE_CONTENT = "EMPTY_GIFT_CODE_CONTENT"

        private val EMPTY = PaymentInfo(
            0.0,
            "USD",
            0L,
            planName = EMPTY_GIFT_CODE_CONTENT
        )

        @JvmStatic
        fun fromPaymentStatusRecord(payment: PaymentStatusRecord?): PaymentInfo {
            // A null record yields the shared EMPTY instance; a non-null record keeps a zero
            // price, since only its currency, expiry and plan name are copied.
            return if (payment == null) {
                empty()
            } else {
                PaymentInfo(
                    0.0,
                    payment.currency,
                    payment.expirationTime,
                    payment.planName
                )
            }
        }

        // The plan price is divided by 100, so a stored 1999 becomes 19.99.
        @JvmStatic
        fun fromPricePlan(plan: PricePlanData) = PaymentInfo(
            plan.price.toDouble() / 100,
            plan.currency,
            plan.expireTime,
            plan.name
        )

        @JvmStatic
        fun fromPlanAndPrice(plan: PricePlanData, price: UpgradePremiumPrice) = PaymentInfo(
            price.getPriceAmount(),
            plan.currency,
            plan.expireTime,
            plan.name
        )

        @JvmStatic
        fun empty(): PaymentInfo {
            return EMPTY
        }
    }
}
