package com.rallavex.pawfit.mvp.ui.messenger.message

/**
 * Marker for the messages a [com.rallavex.pawfit.mvp.ui.messenger.BaseMessenger] carries.
 */
interface EventMsg
