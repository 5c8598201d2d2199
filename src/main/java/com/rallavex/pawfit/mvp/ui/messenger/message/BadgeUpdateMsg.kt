/*
 * A message that holds one immutable Long pid, fixed at construction.
 */
package com.rallavex.pawfit.mvp.ui.messenger.message

class BadgeUpdateMsg(val pid: Long)
