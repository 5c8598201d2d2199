/*
 * Pairs an identify string with a bind flag; empty is a shared instance with a blank identify and
 * hasBind false.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import kotlin.jvm.JvmStatic

data class BindingData(
    val identify: String,
    val hasBind: Boolean
) {
    val isIdentifyEmpty get() = identify.isEmpty()
    companion object {
        @JvmStatic
        val empty = BindingData("", false)
    }
}
