package com.rallavex.pawfit.mvp.ui.messenger.message

/**
 * id is the tracker id whose steps changed.
 */
class StepUpdateMessage(val id: Long)
