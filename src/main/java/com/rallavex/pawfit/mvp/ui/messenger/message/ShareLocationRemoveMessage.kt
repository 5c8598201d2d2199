/*
 * A message that carries one immutable Long hostId, fixed when it is constructed.
 */
package com.rallavex.pawfit.mvp.ui.messenger.message

class ShareLocationRemoveMessage(val hostId:Long)
