/*
 * Carries a payment number and a nullable status string: createIntent stores both as extras under
 * an action that paymentFilter matches, and onReceive reads them into a Response for the listener
 * set via setOnPaymentResponse.
 */
package com.rallavex.pawfit.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * A payment's status (SUCCESS, FAIL ...).
 */
class PaymentRespBroadcast : BroadcastReceiver() {

    companion object {
        private const val ACTION = "com.payment.resp"
        private const val EXTRA_PAYMENT = "Payment"
        private const val EXTRA_STATUS = "Status"

        /**
         * The status is passed through as given, so a null status arrives at the listener as null.
         */
        @JvmStatic
        fun createIntent(payment: Long, status: String?): Intent {
            return Intent(ACTION).also {
                it.putExtra(EXTRA_PAYMENT, payment)
                it.putExtra(EXTRA_STATUS, status)
            }
        }

        @JvmStatic
        fun paymentFilter(): IntentFilter {
            return IntentFilter(ACTION)
        }
    }

    class Response(val payment: Long, val status: String?)

    /**
     * Holds a single listener; null clears it, and broadcasts then reach no one.
     */
    private var listener: ((Response) -> Unit)? = null

    fun setOnPaymentResponse(listener: ((Response) -> Unit)?) {
        this.listener = listener
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }
        // A missing Payment extra becomes -1, and a missing Status extra becomes null, since
        // getStringExtra takes no default.
        val response = Response(
            intent.getLongExtra(EXTRA_PAYMENT, -1L),
            intent.getStringExtra(EXTRA_STATUS)
        )
        listener?.invoke(response)
    }
}
