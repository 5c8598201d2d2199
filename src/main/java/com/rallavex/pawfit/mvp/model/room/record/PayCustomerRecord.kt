package com.rallavex.pawfit.mvp.model.room.record

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * The payment server's customer id of a user (table `pay_customer`). The customer's billing items
 * are kept beside it, not in the table.
 */
@Entity(tableName = "pay_customer")
class PayCustomerRecord {
    @PrimaryKey
    var uid: Long = 0
    var cid: String? = null

    @Ignore
    var billingItems: MutableList<BillingItemRecord> = ArrayList()
}
