/*
 * Two numeric payment error codes, each named after its value.
 */
package com.rallavex.pawfit.constant

object PaymentErrorCodeConstant {

    const val CODE_130 = 130

    const val CODE_131 = 131
}
