package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * What the WeChat payment request needs: the payment, its prepay id, the partner and the key.
 */
class WechatPrePay(
    var payment: Long = 0,
    var prepayId: String? = null,
    var partnerId: String? = null,
    var merchantkey: String? = null
)
