/*
 * Throwable carrying a message and wrapping the given error as its cause.
 */
package com.rallavex.base.utils

class ReportError(err: Throwable, msg: String?) : Throwable(msg, err)
