/*
 * A message that holds one immutable account String supplied when constructed.
 */
package com.rallavex.pawfit.mvp.ui.messenger.message

class ResetPwdMsg(val account: String)
