/*
 * Turns a paying customer bean and its billing items into Room records, with plans and payment
 * states nested under each billing item. convertCustomer drives the chain: each billing item is
 * converted, and then each of its plans and payments is converted in turn. Every billing item
 * record takes its uid from the UserRecord given to the constructor, not from the bean. A payment
 * status is built in two steps: plain fields are copied first, and then fields parsed from the
 * bean's JSON record string are laid over them.
 */
package com.rallavex.pawfit.mvp.model.convert

import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.mvp.model.jsonbean.BillingItem
import com.rallavex.pawfit.mvp.model.jsonbean.PayCustomer
import com.rallavex.pawfit.mvp.model.jsonbean.PaymentStatus
import com.rallavex.pawfit.mvp.model.jsonbean.PricePlanData
import com.rallavex.pawfit.mvp.model.room.record.BillingItemRecord
import com.rallavex.pawfit.mvp.model.room.record.PayCustomerRecord
import com.rallavex.pawfit.mvp.model.room.record.PaymentStatusRecord
import com.rallavex.pawfit.mvp.model.room.record.SubscriptionPlanRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord

class PayCustomerRecordConverter(private val user: UserRecord) {
    fun convertCustomer(customer: PayCustomer): PayCustomerRecord {
        return PayCustomerRecord().apply {
            uid = customer.uid
            cid = customer.cid
            // A null billing item list becomes an empty mutable list.
            billingItems = convertBillingItems(customer.billingItems).toMutableList()
        }
    }

    fun convertBillingItems(datas: List<BillingItem>?): List<BillingItemRecord> {
        if (datas == null) return emptyList()
        return datas.map { convertBillingItem(it) }
    }

    fun convertBillingItem(data: BillingItem): BillingItemRecord {
        return BillingItemRecord().apply {
            id = data.id
            // The uid always comes from the bound user, not from the billing item bean.
            uid = user.getId()
            identity = data.identity
            status = data.status
            currentPlan = data.currentPlan?.let { convertPricePlan(it)  }
            // Index 0 marks the current payment, and nextPayment below takes index 1, so the two
            // records stay distinguishable.
            currentPayment = data.currentPayment?.let { convertPaymentStatus(it) }?.apply {
                index = 0
            }
            nextPayment = data.nextPayment?.let { convertPaymentStatus(it) }?.apply {
                index = 1
            }
            nextPlan = data.nextPlan?.let { convertPricePlan(it)  }
        }
    }

    fun convertPaymentStatus(paymentStatus: PaymentStatus): PaymentStatusRecord {
        return createPaymentStatus(paymentStatus).apply {
            // The bean's record field is a JSON string, and it is parsed into PaymentStatus.Record
            // to supply the plan name, sum, currency and target.
            val record = GsonsHolder.getConvertor().fromJson<PaymentStatus.Record>(
                paymentStatus.record,
                object : TypeToken<PaymentStatus.Record>() {}.type
            )
            planName = record.planName
            sum = record.sum
            currency = record.currency
            target = record.target
        }
    }

    fun convertPricePlan(plan: PricePlanData): SubscriptionPlanRecord {
        return SubscriptionPlanRecord().apply {
            this.id = plan.id
            this.name = plan.name
            this.desc = plan.desc
            this.months = plan.months
            this.price = plan.price
            this.listPrice = plan.listPrice
            this.discount = plan.discount
            this.enable = plan.isEnable
            this.currency = plan.currency
            this.premium = plan.isPremium
            this.recurring = plan.isRecurring
            this.createTime = plan.createTime
            this.updateTime = plan.updateTime
            this.total = plan.total
        }
    }

    /**
     * Copies only the fields the bean holds directly, and convertPaymentStatus then adds the ones
     * held inside the JSON record.
     */
    private fun createPaymentStatus(paymentStatus: PaymentStatus): PaymentStatusRecord {
        return PaymentStatusRecord().apply {
            this.id = paymentStatus.id
            orderId = paymentStatus.orderId
            uid = paymentStatus.uid
            billingItemId = paymentStatus.billingItemId
            state = paymentStatus.state
            pricePlanId = paymentStatus.pricePlanId
            recurring = paymentStatus.isRecurring
            msg = paymentStatus.msg
            effectiveTime = paymentStatus.effectiveTime
            expirationTime = paymentStatus.expirationTime
            updateTime = paymentStatus.updateTime
            method= paymentStatus.method
            premiumUpgrade = paymentStatus.isPremiumUpgrade
        }
    }
}
