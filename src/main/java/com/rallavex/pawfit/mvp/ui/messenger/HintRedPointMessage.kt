package com.rallavex.pawfit.mvp.ui.messenger

/**
 * Carries no data; asks the main screen to clear its profile red point.
 */
class HintRedPointMessage()
