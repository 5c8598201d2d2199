package com.rallavex.pawfit.mvp.model.exceptions

/**
 * Wraps a business error together with the object it concerns (for example the pet), so the
 * message shown for it can name that object.
 */
class WrapperThrowable(val error: Throwable, val obj: Any?) : Throwable(error.message, error)
