/*
 * A data class message with one Boolean success, and instances are equal when values match.
 */
package com.rallavex.pawfit.mvp.ui.messenger.message

data class WechatPayMessage(val success: Boolean)
