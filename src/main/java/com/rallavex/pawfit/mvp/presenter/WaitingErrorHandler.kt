package com.rallavex.pawfit.mvp.presenter

/**
 * Stateless singleton, so one instance can serve every caller that needs an ErrorCallback.
 */
object WaitingErrorHandler: ErrorCallback {

    override fun invoke(e: Throwable?) {
        // Errors are deliberately ignored
    }
}
