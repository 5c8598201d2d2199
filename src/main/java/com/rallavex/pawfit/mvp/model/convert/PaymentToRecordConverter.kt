/*
 * Converts payment beans into Room payment records and stamps each one with the target string
 * given to the constructor. Plain fields are copied directly. Currency, plan, sum, premium, months
 * and an optional card display are read from the bean's record, a JSON object of string values.
 */
package com.rallavex.pawfit.mvp.model.convert

import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.mvp.model.jsonbean.BillCardDisplay
import com.rallavex.pawfit.mvp.model.jsonbean.PaymentData
import com.rallavex.pawfit.mvp.model.room.record.PaymentRecord

class PaymentToRecordConverter(private val target: String) {
    fun convertPayments(datas: List<PaymentData>?): List<PaymentRecord> {
        if (datas == null) return emptyList()
        return datas.map { convertPayment(it) }
    }

    fun convertPayment(paymentData: PaymentData): PaymentRecord {
        return PaymentRecord().apply {
            id = paymentData.id
            orderId = paymentData.orderId
            uid = paymentData.uid
            billingItemId = paymentData.billingItemId
            state = paymentData.state
            pricePlanId = paymentData.pricePlanId
            recurring = paymentData.isRecurring
            updateTime = paymentData.updateTime
            createTime = paymentData.createTime
            effectiveTime = paymentData.effectiveTime
            expirationTime = paymentData.expirationTime
            msg = paymentData.msg
            // The qualified this selects the converter's target rather than the record's own
            // property of the same name.
            target = this@PaymentToRecordConverter.target
            method = paymentData.method
            val map: HashMap<String, String> = GsonsHolder.getConvertor().fromJson(
                paymentData.record,
                object : TypeToken<HashMap<String, String>>() {}.type
            )
            currency = map["currency"]
            plan = map["plan"]
            sum = map["sum"]?.toInt() ?: 0
            // A missing key turns into the string "null", so premium is true only for a
            // case-insensitive "true".
            premium = (map["premium"]).toString().equals("true", true)
            // A missing or non-numeric months value becomes 0. For example, "12" gives 12 and "x"
            // gives 0.
            months = map["months"]?.toIntOrNull() ?: 0
            if (map.containsKey("paymentMethod")){
                // paymentMethod holds nested JSON. If it parses, its recurring flag replaces the
                // one copied above. If parsing fails, runCatching swallows the error and the
                // earlier values stay.
                runCatching {
                    val it = GsonsHolder.getConvertor().fromJson<BillCardDisplay>(
                        map["paymentMethod"].orEmpty(),
                        object : TypeToken<BillCardDisplay>() {}.type
                    )
                    recurring = it.isRecurring
                    type = it.type
                    cardNumber = it.cardNumber
                    upgradeFromMonths = it.upgradeFromMonths
                }
            }
        }
    }
}
