/*
 * Derives expiry dates, display text, colours and flags for a billing item from its current and
 * next plan and payment pairs. Most getters try the next payment first when a next plan exists,
 * then fall back to the current plan and payment, and treat a zero effectiveTime or expirationTime
 * as not set. statusColor, formatStatus and isActive2 share one rule: a non-recurring ACTIVE item
 * is judged by expireTime and its day count from now, with seven days as the warning boundary.
 * Status and state strings are matched after uppercasing with the default locale, and text comes
 * from string resources through getString2.
 */
package com.rallavex.pawfit.ext

import android.graphics.Color

import com.rallavex.pawfit.R
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.BillingItemRecord
import com.rallavex.pawfit.mvp.model.room.record.PaymentRecord
import com.rallavex.pawfit.mvp.model.room.record.PaymentStatusRecord
import com.rallavex.pawfit.mvp.model.room.record.SubscriptionPlanRecord

import java.util.Calendar
import java.util.Locale
import kotlin.math.abs
import kotlin.math.min

/**
 * 当前支付有效时，当前支付的到期时间
 */
val BillingItemRecord.currentExpireTime: Long?
    get() {
        // currentPlan is only checked for presence, so a payment without a plan gives null.
        currentPlan ?: return null
        val payment = currentPayment ?: return null
        // Needs both a set effectiveTime and an active payment, so an expired payment gives null
        // rather than a past date.
        return if (payment.effectiveTime != 0L && payment.isActive) {
            payment.expirationTime
        } else {
            null
        }
    }

/**
 * Unlike currentExpireTime, the active state is not checked, so an expired payment still reports
 * its start time.
 */
val BillingItemRecord.currentEffectiveTime: Long?
    get() {
        currentPlan ?: return null
        val payment = currentPayment ?: return null
        return if (payment.effectiveTime != 0L) {
            payment.effectiveTime
        } else {
            null
        }
    }

/**
 * Prefers the next payment's end time, so an item renewed ahead of time reports the later date. It
 * falls back to the current pair when the next payment is missing, has no expirationTime or is
 * inactive.
 */
val BillingItemRecord.expireTime: Long?
    get() {
        val nextPlan = nextPlan
        if (nextPlan != null) {
            val payment = nextPayment
            // For the next payment the zero check is on expirationTime, while the current branch
            // below checks effectiveTime.
            if (payment != null && payment.expirationTime != 0L && payment.isActive) {
                return payment.expirationTime
            }
        }
        currentPlan ?: return null
        val payment = currentPayment ?: return null
        return if (payment.effectiveTime != 0L && payment.isActive) {
            payment.expirationTime
        } else {
            null
        }
    }

/**
 * 到期时间，如果到期了则是上次一次到期时间。
 */
val BillingItemRecord.expireTimeIgnoringActive: Long?
    get() {
        // Same order as expireTime with the isActive checks removed, so a payment in any state
        // counts once its time is set.
        val nextPlan = nextPlan
        if (nextPlan != null) {
            val payment = nextPayment
            if (payment != null && payment.expirationTime != 0L) {
                return payment.expirationTime
            }
        }
        currentPlan ?: return null
        val payment = currentPayment ?: return null
        return if (payment.effectiveTime != 0L) {
            payment.expirationTime
        } else {
            null
        }
    }

/**
 * Sits between expireTime and expireTimeIgnoringActive: a payment counts only when it is active or
 * expired, and any other payment is skipped in favour of the next fallback.
 */
val BillingItemRecord.expireTimeOfActiveOrExpired: Long?
    get() {
        val nextPlan = nextPlan
        if (nextPlan != null) {
            val payment = nextPayment
            if (payment != null && payment.expirationTime != 0L) {
                if (payment.isActive || payment.isExpired) {
                    return payment.expirationTime
                }
            }
        }
        currentPlan ?: return null
        val payment = currentPayment ?: return null
        return if (payment.effectiveTime != 0L) {
            if (payment.isActive || payment.isExpired) {
                payment.expirationTime
            } else {
                null
            }
        } else {
            null
        }
    }

/**
 * Status is compared case-sensitively here, while isNew and the formatters uppercase it first.
 */
val BillingItemRecord.needToPay: Boolean
    get() = this.status == "OVERDUE" || this.status == "NEW"

/**
 * The next payment wins whenever it exists, whatever its state or times.
 */
val BillingItemRecord.latestPayment
    get() = nextPayment ?: currentPayment

/**
 * Uses the same selection as expireTimeOfActiveOrExpired but returns the payment record. validPlan
 * repeats the same conditions, so the payment and the plan always come from the same pair.
 */
val BillingItemRecord.validPayment: PaymentStatusRecord?
    get() {
        val nextPlan = nextPlan
        if (nextPlan != null) {
            val nextPayment = nextPayment
            if (nextPayment != null) {
                if (nextPayment.expirationTime != 0L) {
                    if (nextPayment.isActive || nextPayment.isExpired) {
                        return nextPayment
                    }
                }
            }
        }
        currentPlan ?: return null
        val currentPayment = currentPayment ?: return null
        return if (currentPayment.effectiveTime != 0L) {
            if (currentPayment.isActive || currentPayment.isExpired) {
                currentPayment
            } else {
                null
            }
        } else {
            null
        }
    }

val BillingItemRecord.validPlan: SubscriptionPlanRecord?
    get() {
        val nextPlan = nextPlan
        if (nextPlan != null) {
            val nextPayment = nextPayment
            if (nextPayment != null) {
                if (nextPayment.expirationTime != 0L) {
                    if (nextPayment.isActive || nextPayment.isExpired) {
                        return nextPlan
                    }
                }
            }
        }
        val currentPlan = currentPlan ?: return null
        val currentPayment = currentPayment ?: return null
        return if (currentPayment.effectiveTime != 0L) {
            if (currentPayment.isActive || currentPayment.isExpired) {
                currentPlan
            } else {
                null
            }
        } else {
            null
        }
    }

/**
 * 存在下一个订阅计划时，返回下一个计划的结束时间（基于下一个计划的生效时间 + 时长计算）；
 * 否则返回 null
 */
val BillingItemRecord.nextPlanExpireTime: Long?
    get() {
        val nextPlan = nextPlan
        if (nextPlan != null) {
            val nextPayment = nextPayment
            if (nextPayment != null) {
                if (nextPayment.effectiveTime != 0L) {
                    // Calendar.add keeps the day within the target month. For example, an
                    // effectiveTime on the 31st with months = 1 lands on the last day of a shorter
                    // following month.
                    return calendarFromMillis(nextPayment.effectiveTime)
                        .apply {
                            add(Calendar.MONTH, nextPlan.months)
                        }
                        .timeInMillis
                }
            }
        }
        return null
    }

/**
 * Searches the current user's pets by this item's identity; the result may be null.
 */
fun BillingItemRecord.findBillingPet(): BasePetRecord? {
    return getCurrentUserRecord().findPetByIdentity(identity)
}

/**
 * The current plan's name comes first, then the next plan's.
 */
val BillingItemRecord.planName: String?
    get() = currentPlan?.name ?: nextPlan?.name

/**
 * The base name comes from the payment record and only the Premium/Basic suffix from this plan,
 * giving text such as "Monthly (Premium)".
 */
fun SubscriptionPlanRecord.planDisplayName(paymentStatusRecord: PaymentStatusRecord): String {
    return paymentStatusRecord.planName + " (" +
            (if (this.isPremium) R.string.Premium
            else R.string.Basic).getString2() + ")"
}

/**
 * 是否可以展示订阅：存在当前支付记录
 */
val BillingItemRecord.isShowable: Boolean
    get() = currentPayment != null

/**
 * 仅算当前和下一个的支付记录数
 */
val BillingItemRecord.paymentCount: Int
    get() {
        // Ranges from 0 to 2; for example, a current payment with no next payment gives 1.
        return (if (nextPayment == null) 0 else 1) + if (currentPayment == null) 0 else 1
    }

/**
 * Known states map to string resources. Any other state is lowercased and its first letter
 * titlecased, so "ON_HOLD" becomes "On_hold", and a null state returns null.
 */
fun PaymentRecord.formatPaymentState(): String? {
    return when (state?.uppercase(Locale.getDefault())) {
        "PENDING" -> R.string.Pending.getString2()
        "CANCEL" -> R.string.Cancelled.getString2()
        "FAIL" -> R.string.Failed.getString2()
        "REFUND" -> R.string.Refunded.getString2()
        "EXPIRED" -> R.string.Expired.getString2()
        "SUCCESS" -> R.string.completed.getString2()
        else -> state?.lowercase(Locale.getDefault())
            ?.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
    }
}

/**
 * For a non-recurring ACTIVE item, an expireTime already in the past returns #fe5050 at once.
 * Otherwise day is dayDiff + 1: above 7 gives #9bff87, 1 to 7 gives #fffa7d, and 0 or less gives
 * #fe5050. Unknown or null statuses also get #fe5050.
 */
fun BillingItemRecord.statusColor(format: String): Int {
    return when (status?.uppercase(Locale.getDefault())) {
        "NEW" -> Color.parseColor("#5deaff")
        "ACTIVE" -> if (isPaymentRecurring) {
            Color.parseColor("#9bff87")
        } else {
            val time = this.expireTime
            if (time != null) {
                if (time < System.currentTimeMillis()) {
                    return Color.parseColor("#fe5050")
                }
                // Adding one shifts the thresholds, so a dayDiff of 7 gives day 8, which takes the
                // first branch.
                val day = calendarFromMillis(time).dayDiff(now()) + 1
                if (day > 7) {
                    Color.parseColor("#9bff87")
                } else if (day > 0) {
                    Color.parseColor("#fffa7d")
                } else {
                    Color.parseColor("#fe5050")
                }
            } else {
                Color.parseColor("#9bff87")
            }
        }

        else -> Color.parseColor("#fe5050")
    }
}

/**
 * Uses the same day thresholds as statusColor: above 7 shows Active, and 1 to 7 fills
 * Expiring_Days with the count, so day 3 inserts "3". Other statuses are title-cased from the raw
 * text, and a null status becomes an empty string.
 */
fun BillingItemRecord.formatStatus(): String {
    return when (this.status?.uppercase(Locale.getDefault()) ?: "") {
        "NEW" -> R.string.New.getString2()
        "RESTRICTED" -> R.string.Restricted.getString2()
        "EXPIRED" -> R.string.Expired.getString2()
        "FAILURE" -> R.string.Failure.getString2()
        "ACTIVE" -> if (isPaymentRecurring) {
            R.string.Active.getString2()
        } else {
            val time = this.expireTime
            if (time != null) {
                if (time < System.currentTimeMillis()) {
                    return R.string.Expired.getString2()
                }
                val day = calendarFromMillis(time).dayDiff(now()) + 1
                if (day > 7) {
                    R.string.Active.getString2()
                } else if (day > 0) {
                    String.format(R.string.Expiring_Days.getString2(), abs(day).toString())
                } else {
                    R.string.Expired.getString2()
                }
            } else {
                R.string.Active.getString2()
            }
        }

        else -> (this.status ?: "").lowercase(Locale.getDefault())
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
    }
}

fun SubscriptionPlanRecord.formatPlanYears(): String {
    val years = min(months / 12, 1)
    return getCurrentLanguage().bindText("FORMAT_PET_AGE", years, 0).toString()
}

/**
 * True for a recurring ACTIVE item. A non-recurring ACTIVE item is true when expireTime is absent,
 * or when it is not past and dayDiff + 1 is positive. Every other status, including null, is
 * false.
 */
val BillingItemRecord.isActive2: Boolean
    get() {
        return when (this.status?.uppercase(Locale.getDefault())) {
            "ACTIVE" -> if (isPaymentRecurring) {
                true
            } else {
                val time = this.expireTime
                if (time != null) {
                    if (time < System.currentTimeMillis()) {
                        return false
                    }
                    return calendarFromMillis(time).dayDiff(now()) + 1 > 0
                }
                true
            }

            else -> false
        }
    }

/**
 * Checks the current pair, then the next. A pair counts only if its payment is active and its plan
 * has at least FOREVER_MONTHS months.
 */
fun BillingItemRecord.hasForeverSubscription(): Boolean {
    return if (currentPlan != null && currentPayment?.isActive == true && currentPlan?.isForeverPlan == true) {
        true
    } else if (nextPlan != null && nextPayment?.isActive == true && nextPlan?.isForeverPlan == true) {
        true
    } else false

}

val PaymentRecord.isForeverPayment: Boolean
    get() = months >= FOREVER_MONTHS

val SubscriptionPlanRecord.isForeverPlan: Boolean
    get() = months >= FOREVER_MONTHS

val BillingItemRecord.isNew: Boolean
    get() {
        return status?.uppercase(Locale.getDefault()) == "NEW"
    }

/**
 * Only the current payment's flag counts; a null current payment means not recurring.
 */
val BillingItemRecord.isPaymentRecurring: Boolean
    get() = currentPayment?.isRecurring == true

/**
 * Any state other than SUCCESS or PENDING, including null, gets #ff4242.
 */
fun PaymentStatusRecord.paymentStateColor(isNext: Boolean): Int {
    return when (state?.uppercase(Locale.getDefault())) {
        "SUCCESS" -> Color.parseColor("#03ae8c")
        "PENDING" -> Color.parseColor("#ffd71d")
        else -> Color.parseColor("#ff4242")
    }
}

/**
 * Same mapping as formatPaymentState except SUCCESS, which reads TobeActived for the next payment
 * and Active otherwise.
 */
fun PaymentStatusRecord.paymentStateText(isNext: Boolean): String? {
    return when (state?.uppercase(Locale.getDefault())) {
        "PENDING" -> R.string.Pending.getString2()
        "CANCEL" -> R.string.Cancelled.getString2()
        "FAIL" -> R.string.Failed.getString2()
        "REFUND" -> R.string.Refunded.getString2()
        "EXPIRED" -> R.string.Expired.getString2()
        "SUCCESS" -> if (isNext) {
            R.string.TobeActived.getString2()
        } else {
            R.string.Active.getString2()
        }

        else -> state?.lowercase(Locale.getDefault())
            ?.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
    }
}

/**
 * isForeverPlan and isForeverPayment treat a plan or payment with at least this many months as
 * forever.
 */
private const val FOREVER_MONTHS = 999
