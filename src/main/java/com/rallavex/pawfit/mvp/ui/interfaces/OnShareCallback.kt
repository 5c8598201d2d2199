package com.rallavex.pawfit.mvp.ui.interfaces

/**
 * A page told that a share capture of it starts; by default it scrolls back into place first.
 */
interface OnShareCallback {
    fun resetScrollPosition()

    fun onShareStart() {
        resetScrollPosition()
    }
}
