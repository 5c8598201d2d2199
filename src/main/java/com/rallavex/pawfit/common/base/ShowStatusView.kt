/*
 * View contract reporting a tagged action's success or failure, with an optional message.
 */
package com.rallavex.pawfit.common.base

interface ShowStatusView {
    fun showSuccess(tag: String, msg: String? = null)
    fun showFail(tag: String, msg: String? = null)
}
