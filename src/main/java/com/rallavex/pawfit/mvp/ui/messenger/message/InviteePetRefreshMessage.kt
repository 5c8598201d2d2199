/*
 * A message that carries one immutable Long pid, and equality stays reference identity.
 */
package com.rallavex.pawfit.mvp.ui.messenger.message

class InviteePetRefreshMessage(val pid: Long)
