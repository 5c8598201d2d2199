/*
 * A data class message that carries a Long friendId, and equality compares friendId values.
 */
package com.rallavex.pawfit.mvp.ui.messenger.message

data class FriendAgreeMessage(val friendId:Long)
