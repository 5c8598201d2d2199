/*
 * A singleton message object, so every sender shares one stateless instance.
 */
package com.rallavex.pawfit.mvp.ui.messenger.message

object ShareLocationStatusRefreshMessage
