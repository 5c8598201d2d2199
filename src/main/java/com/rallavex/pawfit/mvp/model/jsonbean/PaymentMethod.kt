package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * 支付方式
 */
object PaymentMethod {

    //paypal 支付
    const val PAYPAL = "PAYPAL"

    //银行卡支付
    const val BARCLAYCARD = "BARCLAYCARD"

    //使用 Braintree的SDK支持的支付方式
    const val BRAINTREE = "BRAINTREE"
}
