/*
 * A message that carries a single immutable Long tid set at construction.
 */
package com.rallavex.pawfit.mvp.ui.messenger.message

class PowerModeUpdateMsg(val tid:Long)
