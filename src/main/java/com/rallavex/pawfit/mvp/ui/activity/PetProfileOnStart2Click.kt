/*
 * A shared click handler object whose invoke ignores the view it is given and does nothing.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.view.View

internal object PetProfileOnStart2Click : (View) -> Unit {
    override fun invoke(view: View) {}
}
