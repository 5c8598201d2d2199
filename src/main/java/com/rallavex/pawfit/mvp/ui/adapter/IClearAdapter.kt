package com.rallavex.pawfit.mvp.ui.adapter

/**
 * An adapter whose rows register clean-up callbacks; [clear] runs and drops them all.
 */
interface IClearAdapter {
    fun getCallbacks(): HashSet<() -> Unit>

    fun clear()
}
