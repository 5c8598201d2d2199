/*
 * A bare Throwable marker with no message, cause or data.
 */
package com.rallavex.pawfit.mvp.model.exceptions

class EmptyException : Throwable()
