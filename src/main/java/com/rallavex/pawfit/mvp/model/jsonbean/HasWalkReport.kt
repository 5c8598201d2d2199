/*
 * Wraps a single immutable boolean value.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

data class HasWalkReport(
    val value: Boolean
)
