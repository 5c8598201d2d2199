/*
 * An EventMsg implementation that carries one Boolean success flag, fixed at construction.
 */
package com.rallavex.pawfit.mvp.ui.messenger.message

class RefreshPetMsg(val success: Boolean): EventMsg
