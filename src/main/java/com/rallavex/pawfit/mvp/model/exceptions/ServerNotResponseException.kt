/*
 * A bare Throwable with no message or cause, told apart only by its type.
 */
package com.rallavex.pawfit.mvp.model.exceptions

class ServerNotResponseException : Throwable()
