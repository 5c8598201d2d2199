/*
 * Immutable pairing of a breed string with an integer type.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

data class BreedAndType(
    val breed: String,
    val type: Int
)
