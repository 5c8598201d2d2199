package com.rallavex.pawfit.mvp.ui.messenger.message

/**
 * Fieldless marker: a pet was bound or unbound.
 */
class BindPetMsg() : EventMsg
