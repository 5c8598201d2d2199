/*
 * Immutable data class pairing a String tag with a Throwable.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

data class TagThrowable(val tag: String, val throwable: Throwable)
