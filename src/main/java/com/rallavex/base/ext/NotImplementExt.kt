package com.rallavex.base.ext

/**
 * For members a data source does not offer: calling one is a programming error.
 */
fun notImplement(): Nothing = throw UnsupportedOperationException("not implemented")
