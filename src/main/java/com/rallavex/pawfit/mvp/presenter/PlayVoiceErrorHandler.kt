package com.rallavex.pawfit.mvp.presenter

private class PlayVoiceErrorHandler(
    private val callback: () -> Unit
) : (Throwable?) -> Unit {

    /**
     * A null error is ignored. Any other error runs the callback, which does not receive it.
     */
    override fun invoke(error: Throwable?) {
        if (error != null) {
            callback()
        }
    }
}
