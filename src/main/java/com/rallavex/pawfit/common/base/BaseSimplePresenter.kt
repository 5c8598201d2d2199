package com.rallavex.pawfit.common.base

/**
 * A presenter bound to a BaseSimpleView. A presenter that holds subscriptions releases them in
 * dispose; one that holds none has nothing to release.
 */
interface BaseSimplePresenter {
    /**
     * Starts the presenter's work for its view; a presenter with nothing to load at start has
     * nothing to run.
     */
    fun start() {
    }

    fun dispose() {
    }
}
