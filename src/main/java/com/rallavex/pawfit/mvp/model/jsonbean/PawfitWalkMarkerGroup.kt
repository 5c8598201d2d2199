/*
 * Walk marker categories, each carrying its own name as its value.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

enum class PawfitWalkMarkerGroup(val value: String) {
    MEDIA("MEDIA"),
    ACTIVITY("ACTIVITY"),
    REACTION("REACTION"),

}
