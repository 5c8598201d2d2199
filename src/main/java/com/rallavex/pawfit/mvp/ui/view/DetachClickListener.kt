package com.rallavex.pawfit.mvp.ui.view

import android.content.DialogInterface

/**
 * Dialog button listener that hands the click on to a Kotlin function.
 */
class DetachClickListener private constructor(
    private val delegate: (di: DialogInterface, i: Int) -> Unit
) : DialogInterface.OnClickListener {

    companion object {
        fun wrap(listener: (di: DialogInterface, i: Int) -> Unit): DetachClickListener {
            return DetachClickListener(listener)
        }
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        delegate.invoke(dialog, which)
    }
}
