/*
 * Message carrying a pet id and a shortcut function id.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

data class ShortCutActionMsg(
    val pid: Long,
    val functionId: Int
) {
}
