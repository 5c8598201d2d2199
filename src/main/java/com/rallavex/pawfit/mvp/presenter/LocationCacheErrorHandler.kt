/*
 * Error callback for a location cache query: it shows the failure on the presenter's view only
 * when showError is true, and otherwise drops it.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.pawfit.ext.getErrorMessage

class LocationCacheErrorHandler(
    private val showError: Boolean,
    private val presenter: TrackerLocationPresenter
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        if (showError) {
            presenter.view.showFail("queryLocationCacheFail", error.getErrorMessage())
        }
    }
}
