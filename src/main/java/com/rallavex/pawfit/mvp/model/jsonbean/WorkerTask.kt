package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A job the time-out service watches until it is answered or its time is up.
 */
abstract class WorkerTask {

    /**
     * A task that can't be watched (it has no start) is dropped without being handled.
     */
    abstract fun isInvalid(): Boolean
}
