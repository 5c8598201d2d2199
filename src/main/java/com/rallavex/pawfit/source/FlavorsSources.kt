package com.rallavex.pawfit.source

import com.rallavex.pawfit.mvp.model.source.payment.PaymentDataRepository

/**
 * The data sources that differ between the app's flavors, handed out by the container.
 */
class FlavorsSources(val paymentDataRepository: PaymentDataRepository)
