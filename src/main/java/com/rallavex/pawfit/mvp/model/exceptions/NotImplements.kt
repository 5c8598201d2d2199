package com.rallavex.pawfit.mvp.model.exceptions

/**
 * Thrown by a data source method that this source does not serve (the other source of the
 * repository does).
 */
class NotImplements(message: String) : UnsupportedOperationException(message) {
    companion object {
        @JvmStatic
        fun create(): NotImplements = NotImplements("Not implemented by this data source")
    }
}
