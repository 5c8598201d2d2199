/*
 * Carries one private pid, and data-class equality compares that pid.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

data class BindSuccessMsg(
        private val pid: Long
) {
}
