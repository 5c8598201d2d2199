package com.rallavex.pawfit.mvp.model.room.record

/**
 * What the user holds on the payment side, kept beside the user row: the billing items of the
 * user's trackers and the payment server's customer record.
 */
class UserFlavorsRecord {

    val billingItems: MutableList<BillingItemRecord> = ArrayList()

    var payCustomerRecord: PayCustomerRecord? = null
        private set

    fun setNewBillingItems(items: List<BillingItemRecord>) {
        if (items !== billingItems) {
            billingItems.clear()
            billingItems.addAll(items)
        }
    }

    /** Replaces the item with the same id, or adds it. */
    fun addOrReplaceBillingItem(item: BillingItemRecord) {
        val index = billingItems.indexOfFirst { it.id == item.id }
        if (index >= 0) {
            billingItems[index] = item
        } else {
            billingItems.add(item)
        }
    }

    fun setPayCustomerRecord(customer: PayCustomerRecord?) {
        payCustomerRecord = customer
    }

    /** The payment server's customer record is known. */
    fun hasPaymentRecord(): Boolean = payCustomerRecord != null
}
