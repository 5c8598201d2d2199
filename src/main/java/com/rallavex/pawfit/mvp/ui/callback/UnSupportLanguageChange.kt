package com.rallavex.pawfit.mvp.ui.callback

/**
 * Marker: the screen finishes instead of recreating itself when the app language changes.
 */
interface UnSupportLanguageChange
