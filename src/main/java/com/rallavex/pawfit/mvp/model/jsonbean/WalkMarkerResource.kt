/*
 * Immutable holder for a walk marker's origin and thumb strings.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

class WalkMarkerResource(
    val origin: String,
    val thumb: String,
) {
}
