package com.rallavex.pawfit.mvp.ui.callback

import com.rallavex.pawfit.mvp.model.jsonbean.ActivityStatistics

/**
 * The parent of the day, week and month count pages; the pages read the statistics through it.
 */
interface ActivityStatisticsProvider {
    fun provideActivityStatistics(): ActivityStatistics
}
