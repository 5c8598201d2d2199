package com.rallavex.pawfit.mvp.ui.callback

/**
 * A content fragment that saves when its host's Save button is clicked.
 */
interface OnSaveClickListener {
    fun onSaveClick()
}
