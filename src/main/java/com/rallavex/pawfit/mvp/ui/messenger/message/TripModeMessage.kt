package com.rallavex.pawfit.mvp.ui.messenger.message

/**
 * Fieldless; the trip display mode setting changed.
 */
class TripModeMessage()
