/*
 * A message that carries one immutable Long tid, fixed when constructed.
 */
package com.rallavex.pawfit.mvp.ui.messenger.message

class ShutdownOptionsStatusChangeMsg(val tid: Long)
