/*
 * Immutable data class carrying only a String tag for a success.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

data class TagSuccess(val tag: String)
