/*
 * Parcelable, Gson-mapped price quote for upgrading to premium, holding a price, the remaining
 * days and the remaining credit, read through getters.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class UpgradePremiumPrice(
    @SerializedName("price")
    private val price: Double,
    @SerializedName("remainingDays")
    private val remainingDays: Int,
    @SerializedName("remainingCredit")
    private val remainingCredit: Double
) : Parcelable {

    fun getPriceAmount(): Double {
        return price
    }

    fun getRemainingCreditAmount(): Double {
        return remainingCredit
    }

    fun getRemainingDaysCount(): Int {
        return remainingDays
    }
}
