/*
 * Pairs a tag with a function that produces the name anew on each call.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

class BadgeGroup(
    val tag : String,
    val getName : () -> String
)
