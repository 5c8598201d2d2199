/*
 * Three walk pet categories, each carrying its own name as value.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

enum class WalkPetCategory(
    /**
     * 型別
     */
    val value: String) {
    SELF("SELF"),
    FAMILY("FAMILY"),
    OTHERS("OTHERS")
}
