package com.rallavex.pawfit.mvp.ui.messenger.message

/**
 * Posted when the app comes to the front (true) or goes to the back (false).
 */
class FrontEndChangeMessage(val isFrontEnd: Boolean)
